package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Reason;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/void_refund_reason. reasons stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoidRefundReasonResponse extends BaseResponse {
	private ArrayList<Reason> reasons;

	public ArrayList<Reason> getReasons() {
		return reasons;
	}

	public void setReasons(ArrayList<Reason> reasons) {
		this.reasons = reasons;
	}
}
