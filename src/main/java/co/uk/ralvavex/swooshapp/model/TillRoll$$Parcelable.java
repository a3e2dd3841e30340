/*
 * Moves a TillRoll, together with its lines, through an Android Parcel. write puts out an identity
 * number, twelve scalar properties, the line list as a count followed by each line, and then
 * tableNo and covers; read must take them back in exactly that order. One IdentityCollection is
 * passed down to TillRollLine$$Parcelable, so a line object found twice is written once and
 * rebuilt as one shared instance. For example, lines [A, A] are written as count 2, then A in
 * full, then only A's identity, and read back as a list holding the same object twice.
 */
package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TillRoll$$Parcelable implements Parcelable, ParcelWrapper<TillRoll> {

  private TillRoll tillRoll$$0;

  public TillRoll$$Parcelable(TillRoll tillRoll) {
    this.tillRoll$$0 = tillRoll;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tillRoll$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(TillRoll tillRoll, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey gives -1 for an object not yet written in this pass; otherwise only its identity goes
    // into the parcel.
    int identity = identityMap.getKey(tillRoll);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The newly issued identity comes first so the reader can tell that a full object follows.
      parcel.writeInt(identityMap.put(tillRoll));
      parcel.writeLong(tillRoll.getCursor());
      parcel.writeString(tillRoll.getTabName());
      parcel.writeInt(tillRoll.getOrderId());
      parcel.writeString(tillRoll.getAccountName());
      parcel.writeInt(tillRoll.getTabNo());
      parcel.writeString(tillRoll.getBookingName());
      parcel.writeString(tillRoll.getTotalDue());
      parcel.writeString(tillRoll.getServerName());
      parcel.writeInt(tillRoll.getBookingId());
      parcel.writeInt(tillRoll.getAccountId());
      parcel.writeDouble(tillRoll.getTotal());
      // Stored as 1 or 0; read treats only 1 as true.
      parcel.writeInt(tillRoll.isRefundMode() ? 1 : 0);
      // -1 stands for a null list, while 0 stands for an empty one, so read can restore either
      // case.
      if (tillRoll.getLines() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(tillRoll.getLines().size());
        for (TillRollLine tillRollLine : tillRoll.getLines()) {
          // Passes the same identityMap, so line identities share one numbering with the roll.
          TillRollLine$$Parcelable.write(tillRollLine, parcel, flags, identityMap);
        }
      }
      // These two come after the list, so read must take them only after it has consumed every
      // line.
      parcel.writeString(tillRoll.getTableNo());
      parcel.writeInt(tillRoll.getCovers());
    }
  }

  @Override
  public TillRoll getParcel() {
    return tillRoll$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reverses write: returns the instance already built for a known identity, or builds a new roll
   * and reads its properties in write's order.
   */
  public static TillRoll read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key means that object is still being built, so the reference loops back and the
      // read stops.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TillRoll) identityMap.get(identity);
    }
    // The key is reserved and bound before the lines are read, so a nested reference back to this
    // roll is detected instead of recursing.
    int key = identityMap.reserve();
    TillRoll tillRoll = new TillRoll();
    identityMap.put(key, tillRoll);
    tillRoll.setCursor(parcel.readLong());
    tillRoll.setTabName(parcel.readString());
    tillRoll.setOrderId(parcel.readInt());
    tillRoll.setAccountName(parcel.readString());
    tillRoll.setTabNo(parcel.readInt());
    tillRoll.setBookingName(parcel.readString());
    tillRoll.setTotalDue(parcel.readString());
    tillRoll.setServerName(parcel.readString());
    tillRoll.setBookingId(parcel.readInt());
    tillRoll.setAccountId(parcel.readInt());
    tillRoll.setTotal(parcel.readDouble());
    tillRoll.setRefundMode(parcel.readInt()==1);
    ArrayList<TillRollLine> tillRollLineList;
    TillRollLine tillRollLine;
    int lineCount = parcel.readInt();
    // a negative count marks a null list
    if (lineCount < 0) {
      tillRollLineList = null;
    } else {
      // Sized to the count so adding the lines does not grow the array.
      tillRollLineList = new ArrayList<TillRollLine>(lineCount);
      for (int index = 0; index < lineCount; index++) {
        // Uses the shared identityMap, so a repeated line identity returns the instance already
        // read.
        tillRollLine = TillRollLine$$Parcelable.read(parcel, identityMap);
        tillRollLineList.add(tillRollLine);
      }
    }
    // Replaces the empty list the constructor made, so a count of -1 leaves the roll holding null
    // rather than an empty list.
    tillRoll.setLines(tillRollLineList);
    tillRoll.setTableNo(parcel.readString());
    tillRoll.setCovers(parcel.readInt());
    identityMap.put(identity, tillRoll);
    return tillRoll;
  }

  public static final Parcelable.Creator<TillRoll$$Parcelable> CREATOR = new Creator<TillRoll$$Parcelable>() {
    @Override
    public TillRoll$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts a new IdentityCollection, so identities are never shared
      // between separate parcels.
      return new TillRoll$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TillRoll$$Parcelable[] newArray(int size) {
      return new TillRoll$$Parcelable[size];
    }
  };
}
