/*
 * Rebuilds a ResponseParcel from a safe-parcel encoded Parcel by reading tagged fields until the
 * object's end position. Field ids 1 and 2 become strings, 3 an AdSpec and 4 an AdRequestParcel.
 * Any other id is skipped, and fields never seen stay null.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

public final class ResponseCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        AdSpec adSpec = null;
        AdRequestParcel adRequestParcel = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting to char keeps only the low 16 bits of the header, which hold the field id,
            // while the full header int still goes to each helper.
            switch ((char) readInt) {
                case 1:
                    first = ParcelHelper.createString(readInt, parcel);
                    break;
                case 2:
                    second = ParcelHelper.createString(readInt, parcel);
                    break;
                case 3:
                    adSpec = ParcelHelper.createParcelable(parcel, readInt, AdSpec.CREATOR);
                    break;
                case 4:
                    adRequestParcel = ParcelHelper.createParcelable(parcel, readInt, AdRequestParcel.CREATOR);
                    break;
                default:
                    ParcelHelper.skipUnknownField(readInt, parcel);
                    break;
            }
        }
        // Checks that reading stopped exactly at end before the object is built.
        ParcelHelper.ensureAtEnd(end, parcel);
        return new ResponseParcel(first, second, adSpec, adRequestParcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ResponseParcel[i];
    }
}
