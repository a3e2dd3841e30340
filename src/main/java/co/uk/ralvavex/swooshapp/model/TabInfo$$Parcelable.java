/*
 * Wraps a TabInfo so Android can pass it in a Parcel. write puts out an identity number and then
 * seven properties in a fixed order, and read must take them back in exactly that order. An
 * IdentityCollection shared through one write or one read lets an object that appears twice be
 * sent once and rebuilt as a single instance.
 */
package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TabInfo$$Parcelable implements Parcelable, ParcelWrapper<TabInfo> {

  private TabInfo tabInfo$$0;

  public TabInfo$$Parcelable(TabInfo tabInfo) {
    this.tabInfo$$0 = tabInfo;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(tabInfo$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(TabInfo tabInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey gives -1 for an object not yet written in this pass; any other value means only its
    // identity number needs to go out.
    int identity = identityMap.getKey(tabInfo);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put records the object and returns its new identity, which is written before the fields so
      // the reader knows a full object follows.
      parcel.writeInt(identityMap.put(tabInfo));
      parcel.writeLong(tabInfo.getOrderId());
      // Booleans travel as int 1 or 0; read treats only 1 as true.
      parcel.writeInt(tabInfo.isHeld() ? 1 : 0);
      parcel.writeString(tabInfo.getName());
      parcel.writeInt(tabInfo.isTraining() ? 1 : 0);
      parcel.writeInt(tabInfo.getId());
      parcel.writeDouble(tabInfo.getOrderValue());
      parcel.writeLong(tabInfo.getBookingId());
    }
  }

  @Override
  public TabInfo getParcel() {
    return tabInfo$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reverses write: reads the identity, then either returns the instance already built or reads
   * the seven properties in write's order.
   */
  public static TabInfo read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key means the object is still being built, so a reference back to it cannot be
      // resolved and the read stops.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TabInfo) identityMap.get(identity);
    }
    // The key is reserved and bound to the new object before its fields are read, so a nested
    // reference to it during the read is detected.
    int key = identityMap.reserve();
    TabInfo tabInfo = new TabInfo();
    identityMap.put(key, tabInfo);
    tabInfo.setOrderId(parcel.readLong());
    tabInfo.setHeld(parcel.readInt()==1);
    tabInfo.setName(parcel.readString());
    tabInfo.setTraining(parcel.readInt()==1);
    tabInfo.setId(parcel.readInt());
    tabInfo.setOrderValue(parcel.readDouble());
    tabInfo.setBookingId(parcel.readLong());
    // Also bound under the identity from the parcel, so a later occurrence of the same number in
    // this read returns this instance.
    identityMap.put(identity, tabInfo);
    return tabInfo;
  }

  /**
   * Android finds this creator by its name, and each top-level read starts a new
   * IdentityCollection.
   */
  public static final Parcelable.Creator<TabInfo$$Parcelable> CREATOR = new Creator<TabInfo$$Parcelable>() {
    @Override
    public TabInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new TabInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TabInfo$$Parcelable[] newArray(int size) {
      return new TabInfo$$Parcelable[size];
    }
  };
}
