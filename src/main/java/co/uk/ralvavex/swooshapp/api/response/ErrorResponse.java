/*
 * Carries only a next action from an error reply; it does not extend BaseResponse, so it is a
 * separate type despite the matching field.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.NextAction;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
	private NextAction nextAction;

	public NextAction getNextAction() {
		return nextAction;
	}

	public void setNextAction(NextAction nextAction) {
		this.nextAction = nextAction;
	}
}
