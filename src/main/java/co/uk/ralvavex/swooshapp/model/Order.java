package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One closed order in the previous receipts list. endTime is in seconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

    private int orderId;
    private int endTime;
    private int tillNo;
    private String server;
    private String tabEvent;
    /**
     * Text, since a table need not be a number. "0" means no table.
     */
    private String table;
    private double total;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getTillNo() {
        return tillNo;
    }

    public void setTillNo(int tillNo) {
        this.tillNo = tillNo;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTabEvent() {
        return tabEvent;
    }

    public void setTabEvent(String tabEvent) {
        this.tabEvent = tabEvent;
    }

    /**
     * Never null: a missing table reads as "0", the value for no table.
     */
    public String getTable() {
        if (table == null) {
            return "0";
        }
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * The value sorted on for a column of the receipts list, in the order of its cells: 0 order
     * number, 1 end time, 2 till, 3 server, 4 tab or event, 5 table, 6 total. The total is taken in
     * pence, e.g. 12.5 gives 1250. Text columns give the number they start with, or 0 when they do
     * not start with a digit. Any other column gives 0.
     */
    public int getByIndex(int index) {
        switch (index) {
            case 0:
                return orderId;
            case 1:
                return endTime;
            case 2:
                return tillNo;
            case 3:
                return leadingNumber(server);
            case 4:
                return leadingNumber(tabEvent);
            case 5:
                return leadingNumber(getTable());
            case 6:
                return (int) Math.round(total * 100);
            default:
                return 0;
        }
    }

    /**
     * The whole number at the start of text, e.g. 12 for "12A". Stops before a value would pass
     * 99999999, so the comparator's subtraction cannot overflow.
     */
    private static int leadingNumber(String text) {
        if (text == null) {
            return 0;
        }
        String trimmed = text.trim();
        int value = 0;
        for (int i = 0; i < trimmed.length() && i < 8; i++) {
            char c = trimmed.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
