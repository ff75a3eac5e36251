/*
 * Rebuilds a DriverLicense from a Parcel whose fields are all strings, under ids 2 through 15. A
 * loop bounded by the header's end position reads each field header, copies the string for a known
 * id and skips the rest. After finishHeader, the fourteen values go to the constructor in id
 * order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.DriverLicense;

import common.parcel.ParcelReader;

public final class DriverLicenseCreator
  implements Parcelable.Creator
{
  public DriverLicenseCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    // There is one local per id from 2 to 15. Any id not present leaves its local null, so a
    // parcel holding only id 5 produces a DriverLicense with exactly one non-null string.
    String field2 = null;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    String field6 = null;
    String field7 = null;
    String field8 = null;
    String field9 = null;
    String field10 = null;
    String field11 = null;
    String field12 = null;
    String field13 = null;
    String field14 = null;
    String field15 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      // A repeated id keeps the last string read, and id 1 or any id above 15 is skipped.
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
        break;
      case 15: 
        field15 = ParcelReader.createString(parcel, header);
        break;
      case 14: 
        field14 = ParcelReader.createString(parcel, header);
        break;
      case 13: 
        field13 = ParcelReader.createString(parcel, header);
        break;
      case 12: 
        field12 = ParcelReader.createString(parcel, header);
        break;
      case 11: 
        field11 = ParcelReader.createString(parcel, header);
        break;
      case 10: 
        field10 = ParcelReader.createString(parcel, header);
        break;
      case 9: 
        field9 = ParcelReader.createString(parcel, header);
        break;
      case 8: 
        field8 = ParcelReader.createString(parcel, header);
        break;
      case 7: 
        field7 = ParcelReader.createString(parcel, header);
        break;
      case 6: 
        field6 = ParcelReader.createString(parcel, header);
        break;
      case 5: 
        field5 = ParcelReader.createString(parcel, header);
        break;
      case 4: 
        field4 = ParcelReader.createString(parcel, header);
        break;
      case 3: 
        field3 = ParcelReader.createString(parcel, header);
        break;
      case 2: 
        field2 = ParcelReader.createString(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    // Argument position n, counted from 0, carries the value of id n + 2. For example, the first
    // argument is id 2 and the fourteenth is id 15.
    return new DriverLicense(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15);
  }
  
  public final Object[] newArray(int size)
  {
    return new DriverLicense[size];
  }
}
