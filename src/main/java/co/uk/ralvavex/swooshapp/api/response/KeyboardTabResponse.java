/*
 * Wraps the list of keyboard tabs decoded from a reply, plus the inherited next action.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyboardTab;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardTabResponse extends BaseResponse {
	private ArrayList<KeyboardTab> keyboardTabs;

	/**
	 * Returns null if the JSON had no keyboardTabs key.
	 */
	public ArrayList<KeyboardTab> getKeyboardTabs() {
		return keyboardTabs;
	}

	public void setKeyboardTabs(ArrayList<KeyboardTab> keyboardTabs) {
		this.keyboardTabs = keyboardTabs;
	}
}
