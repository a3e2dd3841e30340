/*
 * Pairs an itemId with a qty; it implements Parcelable so it can be passed in Intents or Bundles,
 * and the Jackson annotation makes JSON reading skip unknown properties.
 */
package co.uk.ralvavex.swooshapp.api.params;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XferLine implements Parcelable {
    private long itemId;
    private int qty;

    /**
     * Leaves itemId and qty at zero and lets Jackson create an instance before calling the
     * setters.
     */
    public XferLine() {
        super();
    }

    public XferLine(long itemId, int qty) {
        this.itemId = itemId;
        this.qty = qty;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, long then int; changing one
     * order without the other corrupts both values.
     */
    protected XferLine(Parcel in) {
        itemId = in.readLong();
        qty = in.readInt();
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    @Override
    public String toString() {
        return "XferLine{" +
                "itemId=" + itemId +
                ", qty=" + qty +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeInt(qty);
    }

    public static final Creator<XferLine> CREATOR = new Creator<XferLine>() {
        @Override
        public XferLine createFromParcel(Parcel in) {
            return new XferLine(in);
        }

        @Override
        public XferLine[] newArray(int size) {
            return new XferLine[size];
        }
    };
}
