/*
 * Rebuilds a barcode Address from a Parcel. readHeader yields the end position, and a loop reads
 * tagged fields up to it, dispatching on each field id. After finishHeader, the int under id 2 and
 * the string array under id 3 go to the constructor.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.Address;

import common.parcel.ParcelReader;

public final class AddressCreator
  implements Parcelable.Creator
{
  public AddressCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    int field2 = 0;
    String[] field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // Ids other than 2 and 3 go to skipField. If id 3 is absent, the array stays null rather
      // than empty, and an absent id 2 leaves 0.
      if (fieldId != 2)
      {
        if (fieldId != 3) {
          ParcelReader.skipField(parcel, header);
        } else {
          field3 = ParcelReader.createStringArray(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new Address(field2, field3);
  }
  
  public final Object[] newArray(int size)
  {
    return new Address[size];
  }
}
