package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries a Printer across an Android Parcel. write and read must handle the same fields in the
 * same order and types, so a new field must be added to both.
 */
public class Printer$$Parcelable implements Parcelable, ParcelWrapper<Printer> {

  private Printer printer$$0;

  public Printer$$Parcelable(Printer printer) {
    this.printer$$0 = printer;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(printer$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Printer printer, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this object has not been written yet in this pass. A repeat is sent as its key
    // alone, so shared instances stay shared.
    int identity = identityMap.getKey(printer);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(printer));
      parcel.writeInt(printer.getPrinterId());
      parcel.writeString(printer.getName());
      parcel.writeInt(printer.isMpos() ? 1 : 0);
    }
  }

  @Override
  public Printer getParcel() {
    return printer$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Printer read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Printer) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this object while it
    // is still being built hits the loop check above.
    int key = identityMap.reserve();
    Printer printer = new Printer();
    identityMap.put(key, printer);
    printer.setPrinterId(parcel.readInt());
    printer.setName(parcel.readString());
    printer.setMpos(parcel.readInt()==1);
    identityMap.put(identity, printer);
    return printer;
  }

  public static final Parcelable.Creator<Printer$$Parcelable> CREATOR = new Creator<Printer$$Parcelable>() {
    @Override
    public Printer$$Parcelable createFromParcel(Parcel parcel) {
      return new Printer$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Printer$$Parcelable[] newArray(int size) {
      return new Printer$$Parcelable[size];
    }
  };
}
