/*
 * Rebuilds a SettingsParcel from a SafeParcel-style stream: readHeader gives the end position, the
 * loop reads one field header at a time and dispatches on its id, and finishHeader checks the
 * position once the loop stops.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelHelper;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeader(parcel);
        boolean z = false;
        int i = 0;
        boolean z2 = false;
        int i2 = 0;
        boolean z3 = false;
        int i3 = 0;
        int i4 = 0;
        VideoOptionsParcel videoOptionsParcel = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The cast to char keeps the low 16 bits as the field id, so a header of 0x00040003
            // selects id 3; the full int still goes to each reader.
            switch ((char) readInt) {
                case 1:
                    i = ParcelHelper.readIntField(readInt, parcel);
                    break;
                case 2:
                    z = ParcelHelper.readBooleanField(readInt, parcel);
                    break;
                case 3:
                    i2 = ParcelHelper.readIntField(readInt, parcel);
                    break;
                case 4:
                    z2 = ParcelHelper.readBooleanField(readInt, parcel);
                    break;
                case 5:
                    i3 = ParcelHelper.readIntField(readInt, parcel);
                    break;
                case 6:
                    videoOptionsParcel = ParcelHelper.readParcelableField(parcel, readInt, VideoOptionsParcel.CREATOR);
                    break;
                case 7:
                    z3 = ParcelHelper.readBooleanField(readInt, parcel);
                    break;
                case '\b':
                    i4 = ParcelHelper.readIntField(readInt, parcel);
                    break;
                // Unknown ids are skipped, so a stream with extra fields still parses; a repeated
                // id keeps its last value.
                default:
                    ParcelHelper.skipUnknownField(readInt, parcel);
                    break;
            }
        }
        ParcelHelper.finishHeader(end, parcel);
        // Fields absent from the stream keep 0, false or null, and the constructor arguments
        // follow field ids 1 to 8 in order.
        return new SettingsParcel(i, z, i2, z2, i3, videoOptionsParcel, z3, i4);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SettingsParcel[i];
    }
}
