/*
 * An order receipt, mapped from JSON by Jackson and made parcelable by Parceler through its bean
 * accessors, holding header values and an ordered list of TillRollLine items. The list starts
 * empty but can later be replaced by null through setLines, for example when TillRoll$$Parcelable
 * reads a count of -1. getGratuityItem is the only method with logic: it searches the lines for an
 * item type. The other methods get, set or print the fields.
 */
package co.uk.ralvavex.swooshapp.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.parceler.Parcel;

/**
 * BEAN serialization makes Parceler use the getters and setters, which TillRoll$$Parcelable calls.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Parcel(Parcel.Serialization.BEAN)
public class TillRoll {
    private int orderId;
    private String serverName;
    private int tabNo;
    private String tabName;
    private String tableNo;
    private int covers;
    private int accountId;
    private String accountName;
    private int bookingId;
    private String bookingName;
    private boolean refundMode;
    /**
     * Kept apart from totalDue; nothing here works one out from the other.
     */
    private double total;
    private String totalDue;
    private long cursor;
    /**
     * Order matters: getGratuityItem returns the first match in this order.
     */
    private ArrayList<TillRollLine> lines;

    /**
     * Starts with an empty list, so a fresh roll can be scanned or added to at once.
     */
    public TillRoll() {
        lines = new ArrayList<TillRollLine>();
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public int getCovers() {
        return covers;
    }

    public void setCovers(int covers) {
        this.covers = covers;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingName() {
        return bookingName;
    }

    public void setBookingName(String bookingName) {
        this.bookingName = bookingName;
    }

    public boolean isRefundMode() {
        return refundMode;
    }

    public void setRefundMode(boolean refundMode) {
        this.refundMode = refundMode;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getTotalDue() {
        return totalDue;
    }

    public void setTotalDue(String totalDue) {
        this.totalDue = totalDue;
    }

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the list itself rather than a copy, so a change made by a caller changes this roll.
     */
    public ArrayList<TillRollLine> getLines() {
        return lines;
    }

    /**
     * Keeps the given reference, and accepts null.
     */
    public void setLines(ArrayList<TillRollLine> lines) {
        this.lines = lines;
    }

    /**
     * Goes through the lines in order and returns the first whose itemType equals Code.GRATUITIES
     * (7), or null when none matches or the list is empty. For item types [1, 7, 7] it returns the
     * second line. If lines has been set to null, the loop throws NullPointerException.
     */
    public TillRollLine getGratuityItem() {
        for (TillRollLine line: lines) {
            if (line.getItemType() == TillRollLine.Code.GRATUITIES) {
                return line;
            }
        }
        return null;
    }

    /**
     * Prints all fifteen fields, with each line printed by TillRollLine.toString through the
     * list's own toString; serverName is the only string not wrapped in quotes.
     */
    @Override
    public String toString() {
        return "TillRoll{" +
                "orderId=" + orderId +
                ", serverName=" + serverName +
                ", tabNo=" + tabNo +
                ", tabName='" + tabName + '\'' +
                ", tableNo='" + tableNo + '\'' +
                ", covers=" + covers +
                ", accountId=" + accountId +
                ", accountName='" + accountName + '\'' +
                ", bookingId=" + bookingId +
                ", bookingName='" + bookingName + '\'' +
                ", refundMode=" + refundMode +
                ", total=" + total +
                ", totalDue='" + totalDue + '\'' +
                ", cursor=" + cursor +
                ", lines=" + lines +
                '}';
    }

}
