/*
 * Rebuilds a GeoPoint from a Parcel by reading two doubles, ids 2 and 3, within the bounds the
 * header gives. They are passed to the constructor in that order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode.GeoPoint;

import common.parcel.ParcelReader;

public final class GeoPointCreator
  implements Parcelable.Creator
{
  public GeoPointCreator() {}
  
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ParcelReader.readHeader(parcel);
    // An absent id leaves its value at 0.0, so a run with no known ids yields GeoPoint(0.0, 0.0).
    double field2 = 0.0D;
    double field3 = 0.0D;
    while (parcel.dataPosition() < end)
    {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      if (fieldId != 2)
      {
        if (fieldId != 3) {
          ParcelReader.skipField(parcel, header);
        } else {
          field3 = ParcelReader.readDouble(parcel, header);
        }
      }
      else {
        field2 = ParcelReader.readDouble(parcel, header);
      }
    }
    ParcelReader.finishHeader(parcel, end);
    return new GeoPoint(field2, field3);
  }
  
  public final Object[] newArray(int size)
  {
    return new GeoPoint[size];
  }
}
