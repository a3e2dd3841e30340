package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.Payment;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to the payment calls: the payment lines so far with the sales, payments and due totals,
 * plus any key states. Lists stay null and totals 0 when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaResponse extends BaseResponse {
	private ArrayList<Payment> payments;
	private double totalSales;
	private double totalPayments;
	private double totalDue;
	private ArrayList<KeyState> keyStates;

	public ArrayList<Payment> getPayments() {
		return payments;
	}

	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}

	public double getTotalSales() {
		return totalSales;
	}

	public void setTotalSales(double totalSales) {
		this.totalSales = totalSales;
	}

	public double getTotalPayments() {
		return totalPayments;
	}

	public void setTotalPayments(double totalPayments) {
		this.totalPayments = totalPayments;
	}

	public double getTotalDue() {
		return totalDue;
	}

	public void setTotalDue(double totalDue) {
		this.totalDue = totalDue;
	}

	public ArrayList<KeyState> getKeyStates() {
		return keyStates;
	}

	public void setKeyStates(ArrayList<KeyState> keyStates) {
		this.keyStates = keyStates;
	}
}
