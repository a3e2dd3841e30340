/*
 * A single receipt line, with item ids, type, quantity, description, price and flags, mapped from
 * JSON by Jackson and made parcelable by Parceler through its bean accessors. A copy constructor
 * duplicates another line field by field. The nested Code class lists named int values for
 * itemType; TillRoll.getGratuityItem compares against one of them.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.parceler.Parcel;

/**
 * BEAN serialization makes Parceler use the getters and setters, which TillRollLine$$Parcelable
 * calls.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Parcel(Parcel.Serialization.BEAN)
public class TillRollLine {

    /**
     * Needed by Jackson and by TillRollLine$$Parcelable.read, which create the line empty and then
     * fill it through setters.
     */
    public TillRollLine() {
    }

    /**
     * Copies all eleven fields, so later setter calls on either object do not affect the other;
     * the String fields refer to the same objects, which cannot change. A null argument throws
     * NullPointerException.
     */
    public TillRollLine(TillRollLine line) {
        itemId = line.itemId;
        itemType = line.itemType;
        parentId = line.parentId;
        qty = line.qty;
        desc = line.desc;
        price = line.price;
        priceLevel = line.priceLevel;
        compliment = line.compliment;
        stored = line.stored;
        fc = line.fc;
        bc = line.bc;
    }

    private long itemId;
    /**
     * A plain int rather than an enum, so it can hold values not named in Code; callers compare it
     * against the Code constants.
     */
    private int itemType;
    private long parentId;
    private int qty;
    private String desc;
    /**
     * A float, while TillRoll.total is a double.
     */
    private float price;
    private int priceLevel;
    private boolean compliment;
    private boolean stored;
    private String fc;
    private String bc;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public boolean isCompliment() {
        return compliment;
    }

    public void setCompliment(boolean compliment) {
        this.compliment = compliment;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public String getFc() {
        return fc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public String getBc() {
        return bc;
    }

    public void setBc(String bc) {
        this.bc = bc;
    }

    /**
     * Constants are plain ints and not in numeric order, so a new code must not reuse an existing
     * value; for example, getGratuityItem matches only GRATUITIES, which is 7.
     */
    public static class Code {
        public static final int PLUSALE = 1;
        public static final int MODSALE = 2;
        public static final int GRATUITIES = 7;
        public static final int SERVICE_AMT = 5;
        public static final int SERVICE_PERC = 6;
        public static final int COMPS = 80;
        public static final int DISC_AMT = 78;
        public static final int DISC_PERC = 79;
        public static final int FREEMSG = 77;
        public static final int BOOKING_NAME = 136;
        public static final int LOYALTY_SWIPE = 135;
        public static final int LOYALTY_NAME = 137;
        public static final int LOYALTY_DISCOUNT = 145;
        public static final int LOYALTY_AUTO_DISCOUNT = 147;
        public static final int COMO = 144;
        public static final int COMO_PAYMENT = 146;
        public static final int PRIORITY_GROUP = 86;
        public static final int PRIORITY_ALLTOGETHER = 87;
        public static final int DEPOSIT_REDEEMED = 122;
        public static final int DEPOSIT_REFUNDED = 123;
        public static final int DEPOSIT_NUM_REDEEMED = 119;
        public static final int LOYALTY_MESSAGE = 138;
        public static final int REFUND_REASON = 71;
        /**
         * The highest value listed here.
         */
        public static final int GENERIC  = 500;
    }

    /**
     * Prints nine of the eleven fields; fc and bc are left out.
     */
    @Override
    public String toString() {
        return "TillRollLine{" +
                "itemId=" + itemId +
                ", itemType=" + itemType +
                ", parentId=" + parentId +
                ", qty=" + qty +
                ", desc='" + desc + '\'' +
                ", price=" + price +
                ", priceLevel=" + priceLevel +
                ", compliment=" + compliment +
                ", stored=" + stored +
                '}';
    }
}
