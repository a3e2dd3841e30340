/*
 * Carries a list of keyboard defaults and a single sizing object from one reply, plus the
 * inherited next action.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyboardDefault;
import co.uk.ralvavex.swooshapp.model.KeyboardSizing;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardDefaultResponse extends BaseResponse {
	private ArrayList<KeyboardDefault> keyboardDefaults;
	private KeyboardSizing keyboardSizing;

	/**
	 * Either field stays null when its key is absent from the JSON, since nothing initialises
	 * them; there is no empty-list fallback as in FetchBillResponse.
	 */
	public ArrayList<KeyboardDefault> getKeyboardDefaults() {
		return keyboardDefaults;
	}

	public void setKeyboardDefaults(ArrayList<KeyboardDefault> keyboardDefaults) {
		this.keyboardDefaults = keyboardDefaults;
	}

	public KeyboardSizing getKeyboardSizing() {
		return keyboardSizing;
	}

	public void setKeyboardSizing(KeyboardSizing keyboardSizing) {
		this.keyboardSizing = keyboardSizing;
	}

}
