/*
 * Adds a single table number, tableNo, to the base device id and elevate code.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class TableNoParams extends BaseParams {
    private int tableNo;

    public int getTableNo() {
        return tableNo;
    }

    public void setTableNo(int tableNo) {
        this.tableNo = tableNo;
    }
}
