/*
 * Rebuilds an Email from a Parcel: an int under id 2 and three strings under ids 3 to 5. They are
 * read in a loop bounded by the header's end position and passed to the constructor in id order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.Email;

import common.parcel.ParcelReader;

public final class EmailCreator
  implements Parcelable.Creator
{
  public EmailCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    int field2 = 0;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // The nested checks act as a switch on the id: 2 reads an int, 3 to 5 read strings, and any
      // other id reaches skipField in the innermost branch.
      if (fieldId != 2)
      {
        if (fieldId != 3)
        {
          if (fieldId != 4)
          {
            if (fieldId != 5) {
              ParcelReader.skipField(parcel, header);
            } else {
              field5 = ParcelReader.createString(parcel, header);
            }
          }
          else {
            field4 = ParcelReader.createString(parcel, header);
          }
        }
        else {
          field3 = ParcelReader.createString(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new Email(field2, field3, field4, field5);
  }
  
  public final Object[] newArray(int size)
  {
    return new Email[size];
  }
}
