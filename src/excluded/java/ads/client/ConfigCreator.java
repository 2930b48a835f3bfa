/*
 * Rebuilds a ConfigParcel by reading field headers up to the end position from the object header,
 * dispatching on each field id. Absent fields keep 0 or null, and unknown ids are skipped rather
 * than aborting the read.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

public final class ConfigCreator implements Parcelable.Creator<ConfigParcel> {
    @Override
    public final ConfigParcel createFromParcel(Parcel dest) {
        int d = ParcelHelper.readHeader(dest);
        int version = 0;
        int safeMode = 0;
        int earlyUpdate = 0;
        String path = null;
        while (dest.dataPosition() < d) {
            int field = dest.readInt();
            // The char cast keeps the low 16 bits of the header as the field id, so a header whose
            // low bits are 1000 fills version whatever its upper bits hold.
            switch ((char) field) {
                case 1: safeMode = ParcelHelper.readInt(field, dest); break;
                case 2: path = ParcelHelper.readString(field, dest); break;
                case 3: earlyUpdate = ParcelHelper.readInt(field, dest); break;
                case 1000: version = ParcelHelper.readInt(field, dest); break;
                default: ParcelHelper.skipUnknownField(field, dest);
            }
        }
        ParcelHelper.ensureAtEnd(d, dest);
        return new ConfigParcel(version, safeMode, earlyUpdate, path);
    }

    @Override
    public final ConfigParcel[] newArray(int size) {
        return new ConfigParcel[size];
    }
}
