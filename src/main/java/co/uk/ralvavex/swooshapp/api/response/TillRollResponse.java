/*
 * Wraps a single till roll from a reply together with the inherited next action; the field is null
 * if its key is absent.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.TillRoll;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TillRollResponse extends BaseResponse {
	private TillRoll tillRoll;

	public TillRoll getTillRoll() {
		return tillRoll;
	}

	public void setTillRoll(TillRoll tillRoll) {
		this.tillRoll = tillRoll;
	}
}
