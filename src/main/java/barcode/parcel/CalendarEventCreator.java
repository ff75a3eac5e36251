/*
 * Rebuilds a CalendarEvent from a Parcel: five strings under ids 2 to 6 and two CalendarDateTime
 * values under ids 7 and 8. Each nested value is decoded by CalendarDateTime.CREATOR through
 * createTypedObject. The loop stops at the header's end position, and the constructor takes the
 * values in id order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.CalendarDateTime;
import com.google.android.gms.vision.barcode.Barcode.CalendarEvent;

import common.parcel.ParcelReader;

public final class CalendarEventCreator
  implements Parcelable.Creator
{
  public CalendarEventCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    CalendarDateTime dateTime8 = null;
    String field6 = null;
    String field5 = null;
    String field4 = null;
    String field3 = null;
    CalendarDateTime dateTime7 = null;
    String field2 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
        break;
      case 8: 
        // Both date-time fields use the same CREATOR, and only the id tells them apart. Swapping
        // cases 7 and 8 would swap the two values passed to the constructor without any error.
        dateTime8 = (CalendarDateTime)ParcelReader.createTypedObject(parcel, header, CalendarDateTime.CREATOR);
        break;
      case 7: 
        dateTime7 = (CalendarDateTime)ParcelReader.createTypedObject(parcel, header, CalendarDateTime.CREATOR);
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
    // A missing id 7 or 8 leaves that CalendarDateTime null, and missing string ids leave null
    // strings.
    return new CalendarEvent(field2, field3, field4, field5, field6, dateTime7, dateTime8);
  }
  
  public final Object[] newArray(int size)
  {
    return new CalendarEvent[size];
  }
}
