/*
 * Rebuilds a zza from a Parcel in the safe-parcel layout. It reads the object header to get the
 * end offset, then reads field headers until that offset. Fields 1 and 2 are read as strings, and
 * any other field id is handed to skipUnknownField.
 */
package appset.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

import safeparcel.ParcelReader;

public final class AppSetInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // If a field id repeats, the later value overwrites the earlier one. A field that
            // never appears stays null and is passed to zza as null.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    second = ParcelReader.readString(parcel, header);
                }
            } else {
                first = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zza(first, second);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zza[i];
    }
}
