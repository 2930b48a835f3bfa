/*
 * Rebuilds an IntHolder from a safe-parcel stream. After the object header is validated, fields
 * are read up to the end offset: field 2 becomes the value and every other field is skipped. If
 * field 2 is missing, the IntHolder holds 0.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable.Creator for {@link IntHolder}.
 */
public final class IntHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast takes the field number from the low 16 bits of the header.
            switch ((char)header) {
                case 2:
                    value = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Confirms that reading stopped at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntHolder(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntHolder[size];
    }
}
