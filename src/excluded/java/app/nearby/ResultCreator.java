/*
 * Rebuilds a ResultInfo from a safe-parcel stream that holds one int field, with id 1.
 */
package app.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelHelper;

public final class ResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelHelper.readHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readInt = parcel.readInt();
            // Any id other than 1 is skipped, so extra fields are tolerated; if id 1 is absent,
            // value stays 0.
            if ((char) readInt != 1) {
                ParcelHelper.skipUnknownField(readInt, parcel);
            } else {
                value = ParcelHelper.readIntField(readInt, parcel);
            }
        }
        // Fails if the reads did not end exactly at the header's end position.
        ParcelHelper.assertHeaderEnd(validateObjectHeader, parcel);
        return new ResultInfo(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultInfo[size];
    }
}
