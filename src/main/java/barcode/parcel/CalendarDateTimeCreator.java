/*
 * Rebuilds a CalendarDateTime from a Parcel. A loop bounded by the header's end position reads six
 * ints, one boolean and one string by field id, then passes them to the constructor in id order 2
 * through 9.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.CalendarDateTime;

import common.parcel.ParcelReader;

public final class CalendarDateTimeCreator
  implements Parcelable.Creator
{
  public CalendarDateTimeCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    boolean field8 = false;
    int field3 = 0;
    String field9 = null;
    int field6 = 0;
    int field4 = 0;
    int field5 = 0;
    int field7 = 0;
    int field2 = 0;
    // Absent ids keep their defaults. A parcel holding only ids 2 and 3 yields those two ints set,
    // ints 4 to 7 at 0, field8 false and field9 null.
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
        break;
      case 9: 
        field9 = ParcelReader.createString(parcel, header);
        break;
      case 8: 
        field8 = ParcelReader.readBoolean(parcel, header);
        break;
      case 7: 
        field7 = ParcelReader.readInt(parcel, header);
        break;
      case 6: 
        field6 = ParcelReader.readInt(parcel, header);
        break;
      case 5: 
        field5 = ParcelReader.readInt(parcel, header);
        break;
      case 4: 
        field4 = ParcelReader.readInt(parcel, header);
        break;
      case 3: 
        field3 = ParcelReader.readInt(parcel, header);
        break;
      case 2: 
        field2 = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    // Because the constructor order is id order, the boolean field8 sits seventh and the string
    // field9 last, even though they are declared first.
    return new CalendarDateTime(field2, field3, field4, field5, field6, field7, field8, field9);
  }
  
  public final Object[] newArray(int size)
  {
    return new CalendarDateTime[size];
  }
}
