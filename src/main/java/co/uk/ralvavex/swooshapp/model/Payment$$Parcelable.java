package co.uk.ralvavex.swooshapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries a Payment across an Android Parcel. write and read must handle the same fields in the
 * same order and types, so a new field must be added to both.
 */
public class Payment$$Parcelable implements Parcelable, ParcelWrapper<Payment> {

  private Payment payment$$0;

  public Payment$$Parcelable(Payment payment) {
    this.payment$$0 = payment;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(payment$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Payment payment, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this object has not been written yet in this pass. A repeat is sent as its key
    // alone, so shared instances stay shared.
    int identity = identityMap.getKey(payment);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(payment));
      parcel.writeString(payment.getDesc());
      parcel.writeDouble(payment.getValue());
    }
  }

  @Override
  public Payment getParcel() {
    return payment$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Payment read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Payment) identityMap.get(identity);
    }
    // The key is reserved before the fields are read, so a reference back to this object while it
    // is still being built hits the loop check above.
    int key = identityMap.reserve();
    Payment payment = new Payment();
    identityMap.put(key, payment);
    payment.setDesc(parcel.readString());
    payment.setValue(parcel.readDouble());
    identityMap.put(identity, payment);
    return payment;
  }

  public static final Parcelable.Creator<Payment$$Parcelable> CREATOR = new Creator<Payment$$Parcelable>() {
    @Override
    public Payment$$Parcelable createFromParcel(Parcel parcel) {
      return new Payment$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Payment$$Parcelable[] newArray(int size) {
      return new Payment$$Parcelable[size];
    }
  };
}
