/*
 * Rebuilds a UrlBookmark from a Parcel with two strings under ids 2 and 3. They are read in any
 * order until the header's end position and passed to the constructor as (id 2, id 3).
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.UrlBookmark;

import common.parcel.ParcelReader;

public final class UrlBookmarkCreator
  implements Parcelable.Creator
{
  public UrlBookmarkCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    String field2 = null;
    String field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // Unrecognized ids are handed to skipField, and a missing id leaves its string null.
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
    return new UrlBookmark(field2, field3);
  }
  
  public final Object[] newArray(int size)
  {
    return new UrlBookmark[size];
  }
}
