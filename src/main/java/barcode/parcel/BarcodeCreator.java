/*
 * Rebuilds a Barcode from a Parcel. The header gives an end position, and a loop reads tagged
 * fields in any order up to it, storing each in a local chosen by field id. After finishHeader,
 * the constructor receives all sixteen values in id order 2 through 17. Nested values such as
 * Email, WiFi or DriverLicense are decoded through createTypedObject with that type's own CREATOR,
 * and the point array through Point.CREATOR.
 */
package barcode.parcel;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.Barcode.CalendarEvent;
import com.google.android.gms.vision.barcode.Barcode.ContactInfo;
import com.google.android.gms.vision.barcode.Barcode.DriverLicense;
import com.google.android.gms.vision.barcode.Barcode.Email;
import com.google.android.gms.vision.barcode.Barcode.GeoPoint;
import com.google.android.gms.vision.barcode.Barcode.Phone;
import com.google.android.gms.vision.barcode.Barcode.Sms;
import com.google.android.gms.vision.barcode.Barcode.UrlBookmark;
import com.google.android.gms.vision.barcode.Barcode.WiFi;

import common.parcel.ParcelReader;

public final class BarcodeCreator
  implements Parcelable.Creator
{
  public BarcodeCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    // Each local starts at its Java default (0, null or false) and keeps it when its id is absent.
    // For example, a parcel carrying only id 2 yields a Barcode whose other fifteen values are all
    // null, 0 or false.
    int field5 = 0;
    Point[] points = null;
    boolean field17 = false;
    String field3 = null;
    String field4 = null;
    int field2 = 0;
    Email email = null;
    Phone phone = null;
    Sms sms = null;
    WiFi wifi = null;
    UrlBookmark urlBookmark = null;
    GeoPoint geoPoint = null;
    CalendarEvent calendarEvent = null;
    ContactInfo contactInfo = null;
    DriverLicense driverLicense = null;
    byte[] bytes = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      // Field order in the parcel does not matter, and a repeated id overwrites the earlier value.
      // Id 1 and any id above 17 fall to default and are skipped.
      switch (ParcelReader.getFieldId(header))
      {
      default: 
        ParcelReader.skipField(parcel, header);
        break;
      case 17: 
        field17 = ParcelReader.readBoolean(parcel, header);
        break;
      case 16: 
        bytes = ParcelReader.createByteArray(parcel, header);
        break;
      case 15: 
        driverLicense = (DriverLicense)ParcelReader.createTypedObject(parcel, header, DriverLicense.CREATOR);
        break;
      case 14: 
        contactInfo = (ContactInfo)ParcelReader.createTypedObject(parcel, header, ContactInfo.CREATOR);
        break;
      case 13: 
        calendarEvent = (CalendarEvent)ParcelReader.createTypedObject(parcel, header, CalendarEvent.CREATOR);
        break;
      case 12: 
        geoPoint = (GeoPoint)ParcelReader.createTypedObject(parcel, header, GeoPoint.CREATOR);
        break;
      case 11: 
        urlBookmark = (UrlBookmark)ParcelReader.createTypedObject(parcel, header, UrlBookmark.CREATOR);
        break;
      case 10: 
        wifi = (WiFi)ParcelReader.createTypedObject(parcel, header, WiFi.CREATOR);
        break;
      case 9: 
        sms = (Sms)ParcelReader.createTypedObject(parcel, header, Sms.CREATOR);
        break;
      case 8: 
        phone = (Phone)ParcelReader.createTypedObject(parcel, header, Phone.CREATOR);
        break;
      case 7: 
        email = (Email)ParcelReader.createTypedObject(parcel, header, Email.CREATOR);
        break;
      case 6: 
        points = (Point[])ParcelReader.createTypedArray(parcel, header, Point.CREATOR);
        break;
      case 5: 
        field5 = ParcelReader.readInt(parcel, header);
        break;
      case 4: 
        field4 = ParcelReader.createString(parcel, header);
        break;
      case 3: 
        field3 = ParcelReader.createString(parcel, header);
        break;
      case 2: 
        field2 = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    // Arguments follow field ids 2 through 17 exactly, with points as id 6 and bytes as id 16, so
    // a new id needs both a case above and a constructor argument in the matching slot.
    return new Barcode(field2, field3, field4, field5, points, email, phone, sms, wifi, urlBookmark, geoPoint, calendarEvent, contactInfo, driverLicense, bytes, field17);
  }
  
  /**
   * Returns an array of the requested length with every slot null; a negative size throws
   * NegativeArraySizeException.
   */
  public final Object[] newArray(int size)
  {
    return new Barcode[size];
  }
}
