package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.PrintGroup;

import java.util.LinkedList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/print_group: the groups to choose from and the id of the one now selected. A
 * missing selectedId reads as 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintGroupsResponse extends BaseResponse {
	private LinkedList<PrintGroup> printGroups;
	private int selectedId;

	public LinkedList<PrintGroup> getPrintGroups() {
		return printGroups;
	}

	public void setPrintGroups(LinkedList<PrintGroup> printGroups) {
		this.printGroups = printGroups;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}
}
