package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries a Till across an Android Parcel. write and read must handle the same fields in the
 * same order and types, so a new field must be added to both.
 */
public class Till$$Parcelable implements Parcelable, ParcelWrapper<Till> {

  private Till till$$0;

  public Till$$Parcelable(Till till) {
    this.till$$0 = till;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(till$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Till till, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this object has not been written yet in this pass. A repeat is sent as its key
    // alone, so shared instances stay shared.
    int identity = identityMap.getKey(till);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(till));
      parcel.writeInt(till.getTillNo());
      parcel.writeString(till.getTillName());
    }
  }

  @Override
  public Till getParcel() {
    return till$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Till read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Till) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this object while it
    // is still being built hits the loop check above.
    int key = identityMap.reserve();
    Till till = new Till();
    identityMap.put(key, till);
    till.setTillNo(parcel.readInt());
    till.setTillName(parcel.readString());
    identityMap.put(identity, till);
    return till;
  }

  public static final Parcelable.Creator<Till$$Parcelable> CREATOR = new Creator<Till$$Parcelable>() {
    @Override
    public Till$$Parcelable createFromParcel(Parcel parcel) {
      return new Till$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Till$$Parcelable[] newArray(int size) {
      return new Till$$Parcelable[size];
    }
  };
}
