/*
 * Wraps the list of key states decoded from a reply, with the inherited next action; unknown JSON
 * keys are ignored.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyStateResponse extends BaseResponse {
	private ArrayList<KeyState> keyStates;

	/**
	 * Returns null when the reply had no key states.
	 */
	public ArrayList<KeyState> getKeyStates() {
		return keyStates;
	}

	public void setKeyStates(ArrayList<KeyState> keyStates) {
		this.keyStates = keyStates;
	}
}
