package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Printer;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/printer. printers stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrinterResponse extends BaseResponse {
	private ArrayList<Printer> printers;

	public ArrayList<Printer> getPrinters() {
		return printers;
	}

	public void setPrinters(ArrayList<Printer> printers) {
		this.printers = printers;
	}
}
