package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries an AskListItem across an Android Parcel. write and read must handle the same fields in the
 * same order and types, so a new field must be added to both.
 */
public class AskListItem$$Parcelable implements Parcelable, ParcelWrapper<AskListItem> {

  private AskListItem askListItem$$0;

  public AskListItem$$Parcelable(AskListItem askListItem) {
    this.askListItem$$0 = askListItem;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(askListItem$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(AskListItem askListItem, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this object has not been written yet in this pass. A repeat is sent as its key
    // alone, so shared instances stay shared.
    int identity = identityMap.getKey(askListItem);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(askListItem));
      parcel.writeLong(askListItem.getId());
      parcel.writeString(askListItem.getDesc());
    }
  }

  @Override
  public AskListItem getParcel() {
    return askListItem$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static AskListItem read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AskListItem) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this object while it
    // is still being built hits the loop check above.
    int key = identityMap.reserve();
    AskListItem askListItem = new AskListItem();
    identityMap.put(key, askListItem);
    askListItem.setId(parcel.readLong());
    askListItem.setDesc(parcel.readString());
    identityMap.put(identity, askListItem);
    return askListItem;
  }

  public static final Parcelable.Creator<AskListItem$$Parcelable> CREATOR = new Creator<AskListItem$$Parcelable>() {
    @Override
    public AskListItem$$Parcelable createFromParcel(Parcel parcel) {
      return new AskListItem$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public AskListItem$$Parcelable[] newArray(int size) {
      return new AskListItem$$Parcelable[size];
    }
  };
}
