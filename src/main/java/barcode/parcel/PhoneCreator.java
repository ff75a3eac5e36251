/*
 * Rebuilds a Phone from a Parcel: an int under id 2 and a string under id 3, read within the
 * header's bounds and passed to the constructor in that order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.Phone;

import common.parcel.ParcelReader;

public final class PhoneCreator
  implements Parcelable.Creator
{
  public PhoneCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    int field2 = 0;
    String field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // Any other id goes to skipField. With neither id present, the result is Phone(0, null).
      if (fieldId != 2)
      {
        if (fieldId != 3) {
          ParcelReader.skipField(parcel, header);
        } else {
          field3 = ParcelReader.createString(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new Phone(field2, field3);
  }
  
  public final Object[] newArray(int size)
  {
    return new Phone[size];
  }
}
