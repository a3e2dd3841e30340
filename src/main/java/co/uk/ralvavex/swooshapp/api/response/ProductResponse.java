package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Product;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductResponse extends BaseResponse {
	/**
	 * Read from the JSON key products. Null when absent, empty for an empty array.
	 */
	private ArrayList<Product> products;

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}
}
