/*
 * Moves a single TillRollLine through an Android Parcel. write puts out an identity number
 * followed by eleven properties in a fixed order, and read must take them back in that order.
 * TillRoll$$Parcelable calls both methods with its own IdentityCollection, so a line shared inside
 * one roll is sent once; the creator starts a new collection when a line is parceled by itself.
 */
package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TillRollLine$$Parcelable implements Parcelable, ParcelWrapper<TillRollLine> {

  private TillRollLine tillRollLine$$0;

  public TillRollLine$$Parcelable(TillRollLine tillRollLine) {
    this.tillRollLine$$0 = tillRollLine;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tillRollLine$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(TillRollLine tillRollLine, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this line has not been written in the current pass; any other key means only its
    // identity is needed.
    int identity = identityMap.getKey(tillRollLine);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The identity comes before the fields so that read knows a full line follows.
      parcel.writeInt(identityMap.put(tillRollLine));
      parcel.writeLong(tillRollLine.getItemId());
      parcel.writeString(tillRollLine.getBc());
      // The raw int goes out as it is, so a value outside the Code constants survives the round
      // trip.
      parcel.writeInt(tillRollLine.getItemType());
      parcel.writeFloat(tillRollLine.getPrice());
      parcel.writeInt(tillRollLine.getQty());
      // Booleans are written as 1 or 0; read treats only 1 as true.
      parcel.writeInt(tillRollLine.isStored() ? 1 : 0);
      parcel.writeInt(tillRollLine.isCompliment() ? 1 : 0);
      parcel.writeInt(tillRollLine.getPriceLevel());
      parcel.writeString(tillRollLine.getFc());
      parcel.writeLong(tillRollLine.getParentId());
      // Last item for this line; TillRoll$$Parcelable continues with the next line or the roll's
      // trailing fields right after it.
      parcel.writeString(tillRollLine.getDesc());
    }
  }

  @Override
  public TillRollLine getParcel() {
    return tillRollLine$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reverses write: an identity already seen returns that instance; otherwise a new line is built
   * and its eleven properties are read in write's order.
   */
  public static TillRollLine read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key means the object is not finished yet, so the reference cannot be resolved
      // and the read stops.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TillRollLine) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this line during the
    // read is detected.
    int key = identityMap.reserve();
    TillRollLine tillRollLine = new TillRollLine();
    identityMap.put(key, tillRollLine);
    tillRollLine.setItemId(parcel.readLong());
    tillRollLine.setBc(parcel.readString());
    tillRollLine.setItemType(parcel.readInt());
    tillRollLine.setPrice(parcel.readFloat());
    tillRollLine.setQty(parcel.readInt());
    tillRollLine.setStored(parcel.readInt()==1);
    tillRollLine.setCompliment(parcel.readInt()==1);
    tillRollLine.setPriceLevel(parcel.readInt());
    tillRollLine.setFc(parcel.readString());
    tillRollLine.setParentId(parcel.readLong());
    tillRollLine.setDesc(parcel.readString());
    // Bound under the parcel's identity as well, so a later occurrence of that number returns this
    // same instance.
    identityMap.put(identity, tillRollLine);
    return tillRollLine;
  }

  public static final Parcelable.Creator<TillRollLine$$Parcelable> CREATOR = new Creator<TillRollLine$$Parcelable>() {
    @Override
    public TillRollLine$$Parcelable createFromParcel(Parcel parcel) {
      // A new IdentityCollection for each top-level read keeps identities from separate parcels
      // apart.
      return new TillRollLine$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TillRollLine$$Parcelable[] newArray(int size) {
      return new TillRollLine$$Parcelable[size];
    }
  };
}
