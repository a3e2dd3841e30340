/*
 * Wraps a list of tills from a reply, plus the inherited next action; the JSON key is "tillList",
 * taken from the setter name.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Till;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TillResponse extends BaseResponse {
	private ArrayList<Till> tillList;

	public ArrayList<Till> getTillList() {
		return tillList;
	}

	public void setTillList(ArrayList<Till> tillList) {
		this.tillList = tillList;
	}
}
