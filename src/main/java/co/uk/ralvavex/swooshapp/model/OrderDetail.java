/*
 * Holds one detail entry decoded from JSON by Jackson, which fills each field through its setter
 * and skips any property this class does not declare, so extra fields in a reply do not fail the
 * read. Getters return the stored values with no checks and no derived state.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry in an order's detail list: what was done to an item, when, on which till and by whom.
 * time is in seconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail {

    /**
     * Properties absent from the reply leave the ints at 0, the double at 0.0 and the strings at
     * null, since Jackson calls setters only for properties present.
     */
    private int time;
    private int tillNo;
    private String serverName;
    private int quantity;
    private String description;
    private String action;
    private double value;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTillNo() {
        return tillNo;
    }

    public void setTillNo(int tillNo) {
        this.tillNo = tillNo;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
