/*
 * Rebuilds AdErrorParcel objects from a Parcel by reading tagged fields up to an end offset taken
 * from the header, and makes typed arrays of them.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelHelper;

public final class AdErrorParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new AdErrorParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields may arrive in any order. Each loop turn reads one header and dispatches on its
        // low 16 bits, which the char cast keeps.
        int end = ParcelHelper.validateHeader(parcel);
        // A field missing from the parcel keeps its default here: code 0, and null for the rest.
        int code = 0;
        String message = null;
        IBinder binder = null;
        AdErrorParcel cause = null;
        String domain = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    code = ParcelHelper.readInt(header, parcel);
                    break;
                case 2:
                    message = ParcelHelper.readString(header, parcel);
                    break;
                case 3:
                    domain = ParcelHelper.readString(header, parcel);
                    break;
                case 4:
                    cause = ParcelHelper.readParcelable(parcel, header, AdErrorParcel.CREATOR);
                    break;
                case 5:
                    binder = ParcelHelper.readIBinder(header, parcel);
                    break;
                default:
                    // Unknown tags are skipped rather than rejected, so extra fields do not stop
                    // reading.
                    ParcelHelper.skipUnknownField(header, parcel);
                    break;
            }
        }
        // Called only after the loop has read everything up to end, and before the object is
        // built.
        ParcelHelper.finishHeader(end, parcel);
        return new AdErrorParcel(code, message, domain, cause, binder);
    }
}
