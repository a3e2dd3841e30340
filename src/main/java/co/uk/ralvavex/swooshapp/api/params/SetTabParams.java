/*
 * Bundles tabNo, tabName, the tabNew, tabTransfer and tabSelected flags and a covers count with
 * the base device id and elevate code, as plain properties.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class SetTabParams extends BaseParams {
    /**
     * Primitive fields take their defaults on a new instance: tabNo and covers start at zero and
     * each flag at false, while tabName starts null.
     */
    private int tabNo;
    private String tabName;
    private boolean tabNew;
    private boolean tabTransfer;
    private boolean tabSelected;
    private int covers;

    public int getTabNo() {
        return tabNo;
    }

    public void setTabNo(int tabNo) {
        this.tabNo = tabNo;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public boolean isTabNew() {
        return tabNew;
    }

    public void setTabNew(boolean tabNew) {
        this.tabNew = tabNew;
    }

    public boolean isTabTransfer() {
        return tabTransfer;
    }

    public void setTabTransfer(boolean tabTransfer) {
        this.tabTransfer = tabTransfer;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    public int getCovers() {
        return covers;
    }

    public void setCovers(int covers) {
        this.covers = covers;
    }
}
