package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Order;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/order_list. orders stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderListResponse extends BaseResponse {
	private ArrayList<Order> orders;

	public ArrayList<Order> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<Order> orders) {
		this.orders = orders;
	}
}
