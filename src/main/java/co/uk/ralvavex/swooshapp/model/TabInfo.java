/*
 * A tab record mapped from JSON by Jackson and made parcelable by Parceler, which generates
 * TabInfo$$Parcelable to copy it through its getters and setters. The constructors only fill id,
 * name and training and clear the three status booleans; every other field starts at the Java
 * default.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.parceler.Parcel;

/**
 * BEAN serialization makes Parceler move the data through getter and setter pairs rather than
 * through fields.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Parcel(Parcel.Serialization.BEAN)
public class TabInfo {

    private int id;
    private String name;
    private long orderId;
    private double orderValue;
    private long bookingId;
    private boolean training;
    private boolean isNamedTab;
    private boolean held;
    private boolean isMyTab;


    /**
     * Used by Jackson and by TabInfo$$Parcelable.read to create an empty tab before filling it
     * with setters.
     */
    public TabInfo() {
        training = false;
        held = false;
        isMyTab = false;
    }

    public TabInfo(int id, String name) {
        training = false;
        held = false;
        isMyTab = false;
        this.id = id;
        this.name = name;
    }

    /**
     * Same as the two-argument form, except that training comes from the caller instead of being
     * cleared.
     */
    public TabInfo(int id, String name, boolean training) {
        held = false;
        isMyTab = false;
        this.id = id;
        this.name = name;
        this.training = training;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(double orderValue) {
        this.orderValue = orderValue;
    }

    public long getBookingId() {
        return bookingId;
    }

    public void setBookingId(long bookingId) {
        this.bookingId = bookingId;
    }

    public boolean isTraining() {
        return training;
    }

    public void setTraining(boolean training) {
        this.training = training;
    }

    public boolean isNamedTab() {
        return isNamedTab;
    }

    public void setIsNamedTab(boolean namedTab) {
        isNamedTab = namedTab;
    }

    public boolean isMyTab() {
        return isMyTab;
    }

    public void setIsMyTab(boolean myTab) {
        isMyTab = myTab;
    }

    public boolean isHeld() {
        return held;
    }

    public void setHeld(boolean held) {
        this.held = held;
    }
}
