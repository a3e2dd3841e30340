package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Keyboard;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardResponse extends BaseResponse {
	/**
	 * Read from the JSON key keyboards. Null when absent, empty for an empty array.
	 */
	private ArrayList<Keyboard> keyboards;

	public ArrayList<Keyboard> getKeyboards() {
		return keyboards;
	}

	public void setKeyboards(ArrayList<Keyboard> keyboards) {
		this.keyboards = keyboards;
	}
}
