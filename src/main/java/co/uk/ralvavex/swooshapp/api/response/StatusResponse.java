package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/status. status stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse extends BaseResponse {
	private Status status;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
