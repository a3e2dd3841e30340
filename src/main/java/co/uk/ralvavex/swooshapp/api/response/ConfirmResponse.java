package co.uk.ralvavex.swooshapp.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to pay/confirm: the change to give and the amount tendered. Both are 0 when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmResponse extends BaseResponse {
	private double change;
	private double tendered;

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public double getTendered() {
		return tendered;
	}

	public void setTendered(double tendered) {
		this.tendered = tendered;
	}
}
