/*
 * Rebuilds an Sms from a Parcel by reading two strings, ids 2 and 3, inside the run the header
 * bounds. They are passed to the constructor in id order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.Sms;

import common.parcel.ParcelReader;

public final class SmsCreator
  implements Parcelable.Creator
{
  public SmsCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    String field2 = null;
    String field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // Other ids are skipped. Each string stays null when its id is absent, and a repeated id
      // keeps the last value read.
      if (fieldId != 2)
      {
        if (fieldId != 3) {
          ParcelReader.skipField(parcel, header);
        } else {
          field3 = ParcelReader.createString(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.createString(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new Sms(field2, field3);
  }
  
  public final Object[] newArray(int size)
  {
    return new Sms[size];
  }
}
