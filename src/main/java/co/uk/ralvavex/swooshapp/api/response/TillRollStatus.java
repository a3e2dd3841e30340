/*
 * Holds a next action, a till roll and key states from one reply. It lacks the server field of
 * ServerResponse and does not extend BaseResponse, so it declares its own next action.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TillRollStatus {
	private NextAction nextAction;
	private TillRoll tillRoll;
	/**
	 * Null, not empty, when the reply has no keyStates key.
	 */
	private ArrayList<KeyState> keyStates;

	public NextAction getNextAction() {
		return nextAction;
	}

	public void setNextAction(NextAction nextAction) {
		this.nextAction = nextAction;
	}

	public TillRoll getTillRoll() {
		return tillRoll;
	}

	public void setTillRoll(TillRoll tillRoll) {
		this.tillRoll = tillRoll;
	}

	public ArrayList<KeyState> getKeyStates() {
		return keyStates;
	}

	public void setKeyStates(ArrayList<KeyState> keyStates) {
		this.keyStates = keyStates;
	}
}
