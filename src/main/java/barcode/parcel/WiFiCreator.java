/*
 * Rebuilds a WiFi from a Parcel: strings under ids 2 and 3 and an int under id 4, read within the
 * header's bounds before finishHeader closes the run.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.WiFi;

import common.parcel.ParcelReader;

public final class WiFiCreator
  implements Parcelable.Creator
{
  public WiFiCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    String field2 = null;
    // The int is declared between the two strings but is still passed last, matching the id order
    // 2, 3, 4 in the constructor call.
    int field4 = 0;
    String field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      if (fieldId != 2)
      {
        if (fieldId != 3)
        {
          if (fieldId != 4) {
            // Other ids are skipped. Absent ids leave null strings and an int of 0.
            ParcelReader.skipField(parcel, header);
          } else {
            field4 = ParcelReader.readInt(parcel, header);
          }
        }
        else {
          field3 = ParcelReader.createString(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.createString(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new WiFi(field2, field3, field4);
  }
  
  public final Object[] newArray(int size)
  {
    return new WiFi[size];
  }
}
