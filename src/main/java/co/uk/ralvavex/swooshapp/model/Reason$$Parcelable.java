package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries a Reason across an Android Parcel. write and read must handle the same fields in the
 * same order and types, so a new field must be added to both.
 */
public class Reason$$Parcelable implements Parcelable, ParcelWrapper<Reason> {

  private Reason reason$$0;

  public Reason$$Parcelable(Reason reason) {
    this.reason$$0 = reason;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(reason$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Reason reason, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this object has not been written yet in this pass. A repeat is sent as its key
    // alone, so shared instances stay shared.
    int identity = identityMap.getKey(reason);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(reason));
      parcel.writeString(reason.getDesc());
    }
  }

  @Override
  public Reason getParcel() {
    return reason$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Reason read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Reason) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this object while it
    // is still being built hits the loop check above.
    int key = identityMap.reserve();
    Reason reason = new Reason();
    identityMap.put(key, reason);
    reason.setDesc(parcel.readString());
    identityMap.put(identity, reason);
    return reason;
  }

  public static final Parcelable.Creator<Reason$$Parcelable> CREATOR = new Creator<Reason$$Parcelable>() {
    @Override
    public Reason$$Parcelable createFromParcel(Parcel parcel) {
      return new Reason$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Reason$$Parcelable[] newArray(int size) {
      return new Reason$$Parcelable[size];
    }
  };
}
