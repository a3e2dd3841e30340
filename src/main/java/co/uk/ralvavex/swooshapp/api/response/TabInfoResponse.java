package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.TabInfo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to info/tab: the tabs now open. tabInfos stays null when the JSON omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TabInfoResponse extends BaseResponse {
	private ArrayList<TabInfo> tabInfos;

	public ArrayList<TabInfo> getTabInfos() {
		return tabInfos;
	}

	public void setTabInfos(ArrayList<TabInfo> tabInfos) {
		this.tabInfos = tabInfos;
	}
}
