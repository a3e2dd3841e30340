/*
 * Gathers a next action, key states, a server and a till roll from one JSON reply. It declares its
 * own next-action field instead of extending BaseResponse, so code that accepts a BaseResponse
 * cannot take it. Any field whose key is absent from the reply stays null.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NextActionResponse {
	private NextAction nextAction;
	private ArrayList<KeyState> keyStates;
	private Server server;
	private TillRoll tillRoll;

	public NextAction getNextAction() {
		return nextAction;
	}

	public void setNextAction(NextAction nextAction) {
		this.nextAction = nextAction;
	}

	/**
	 * Null rather than an empty list when the reply has no keyStates key.
	 */
	public ArrayList<KeyState> getKeyStates() {
		return keyStates;
	}

	public void setKeyStates(ArrayList<KeyState> keyStates) {
		this.keyStates = keyStates;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public TillRoll getTillRoll() {
		return tillRoll;
	}

	public void setTillRoll(TillRoll tillRoll) {
		this.tillRoll = tillRoll;
	}
}
