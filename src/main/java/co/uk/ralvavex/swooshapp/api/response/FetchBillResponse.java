/*
 * Holds a bill's lines and its logo string decoded from JSON, plus the inherited next action.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.FetchBillLine;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FetchBillResponse extends BaseResponse {
	private ArrayList<FetchBillLine> billLines;
	private String billLogo;

	/**
	 * Creates an empty list on first read, so callers never get null; the list returned is the
	 * stored one, so lines added to it stay in this object.
	 */
	public ArrayList<FetchBillLine> getBillLines() {
		if (this.billLines == null) {
			this.billLines = new ArrayList<FetchBillLine>();
		}
		return billLines;
	}

	/**
	 * A null argument is swapped for an empty list, so the getter's non-null rule still holds.
	 */
	public void setBillLines(ArrayList<FetchBillLine> billLines) {
		this.billLines = (billLines == null) ? new ArrayList<FetchBillLine>()
				: billLines;
	}

	public String getBillLogo() {
		return billLogo;
	}

	public void setBillLogo(String billLogo) {
		this.billLogo = billLogo;
	}
}
