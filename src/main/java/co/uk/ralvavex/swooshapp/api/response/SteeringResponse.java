/*
 * Carries steering groups and key states decoded from one reply, plus the inherited next action;
 * unknown keys are ignored.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.SteeringGroup;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SteeringResponse extends BaseResponse {
	/**
	 * Both lists are null, not empty, when their keys are missing, so callers must check before
	 * iterating.
	 */
	private ArrayList<SteeringGroup> steeringGroups;
	private ArrayList<KeyState> keyStates;

	public ArrayList<SteeringGroup> getSteeringGroups() {
		return steeringGroups;
	}

	public void setSteeringGroups(ArrayList<SteeringGroup> steeringGroups) {
		this.steeringGroups = steeringGroups;
	}

	public ArrayList<KeyState> getKeyStates() {
		return keyStates;
	}

	public void setKeyStates(ArrayList<KeyState> keyStates) {
		this.keyStates = keyStates;
	}
}
