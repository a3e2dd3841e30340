package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.OrderDetail;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/order_detail. details stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetailResponse extends BaseResponse {
	private ArrayList<OrderDetail> details;

	public ArrayList<OrderDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<OrderDetail> details) {
		this.details = details;
	}
}
