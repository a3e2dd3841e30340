/*
 * Holds the same four values as NextActionResponse (server, till roll, next action and key states)
 * decoded from one JSON reply; fields whose keys are absent stay null.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse {
	private Server server;
	private TillRoll tillRoll;
	/**
	 * Declared here rather than inherited, because this class does not extend BaseResponse and so
	 * is not one.
	 */
	private NextAction nextAction;
	private ArrayList<KeyState> keyStates;

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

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
