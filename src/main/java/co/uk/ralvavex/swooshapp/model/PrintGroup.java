package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A print group the user can pick; groupId is what is sent back when one is chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintGroup {

    private int groupId;
    private String groupDesc;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }
}
