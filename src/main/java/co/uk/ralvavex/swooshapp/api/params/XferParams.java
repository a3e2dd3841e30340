/*
 * Combines a list of XferLine entries with tabNo, tabName, the tabNew and tabSelected flags and
 * two separate counts, covers and destCovers, on top of the base device id and elevate code.
 */
package co.uk.ralvavex.swooshapp.api.params;

import java.util.ArrayList;

public class XferParams extends BaseParams {
    /**
     * Holds the list reference passed to setLines, so later changes to that list show through
     * here; a new instance holds null, not an empty list.
     */
    private ArrayList<XferLine> lines;
    private int tabNo;
    private String tabName;
    private boolean tabNew;
    private boolean tabSelected;
    private int destCovers;
    private int covers;

    public ArrayList<XferLine> getLines() {
        return lines;
    }

    public void setLines(ArrayList<XferLine> lines) {
        this.lines = lines;
    }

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

    public int getDestCovers() {
        return destCovers;
    }

    public void setDestCovers(int destCovers) {
        this.destCovers = destCovers;
    }
}
