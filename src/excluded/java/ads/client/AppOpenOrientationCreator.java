/*
 * Rebuilds an AppOpenOrientationParcel by scanning fields up to the end position given by the
 * header. Field 2 is kept as the orientation and all other fields are skipped, so the orientation
 * stays 0 when field 2 is absent.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import v8.ParcelHelper;

public final class AppOpenOrientationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int readHeader = ParcelHelper.readHeader(parcel);
        int i = 0;
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits of the field header, which hold the field id
            // that is compared with 2.
            if (((char) readInt) != 2) {
                ParcelHelper.skipUnknownField(readInt, parcel);
            } else {
                i = ParcelHelper.readIntField(readInt, parcel);
            }
        }
        ParcelHelper.skipToEnd(readHeader, parcel);
        return new AppOpenOrientationParcel(i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppOpenOrientationParcel[i];
    }
}
