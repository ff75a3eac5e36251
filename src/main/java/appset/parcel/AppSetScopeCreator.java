/*
 * Rebuilds a zzc from a Parcel in the same header-then-fields layout. Field 1 is read as a string
 * and field 2 as an int; other ids go to skipUnknownField.
 */
package appset.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

import safeparcel.ParcelReader;

public final class AppSetScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // If field 2 is absent, zero is passed on, and a missing field 1 leaves the text null.
        int number = 0;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    number = ParcelReader.readInt(parcel, header);
                }
            } else {
                text = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the string first, the reverse of the field-id order.
        return new zzc(text, number);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzc[i];
    }
}
