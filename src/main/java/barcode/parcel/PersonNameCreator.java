/*
 * Rebuilds a PersonName from a Parcel by reading seven strings, ids 2 through 8, in a loop that
 * stops at the end position from the header. The strings are passed to the constructor in id
 * order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.PersonName;

import common.parcel.ParcelReader;

public final class PersonNameCreator
  implements Parcelable.Creator
{
  public PersonNameCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    String field2 = null;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    String field6 = null;
    String field7 = null;
    String field8 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      // Ids outside 2 to 8 are skipped, and a repeated id overwrites the earlier string.
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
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
    // Any id missing from the parcel arrives at the constructor as null. For example, a run
    // carrying only ids 2 and 8 fills just the first and last arguments.
    return new PersonName(field2, field3, field4, field5, field6, field7, field8);
  }
  
  public final Object[] newArray(int size)
  {
    return new PersonName[size];
  }
}
