/*
 * Immutable key-and-version pair that compares by value and writes itself to an Android Parcel as
 * a safe-parcel object, with the key as field 2 and the version as field 3.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import common.ObjectUtils;
import safeparcel.ParcelableBase;
import parcelutil.ParcelWriter;

public final class AdIdentifier extends ParcelableBase {

    public static final Parcelable.Creator<AdIdentifier> CREATOR = new AdIdentifierCreator();
    public final int version;
    public final String key;

    public AdIdentifier(String key, int version) {
        this.key = key;
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj instanceof AdIdentifier) {
        	AdIdentifier sig = (AdIdentifier)obj;
            return ObjectUtils.equal(key, sig.key) && ObjectUtils.equal(version, sig.version);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash covers the same two fields as equals, so equal identifiers hash alike; a null
        // key is accepted here.
        return Arrays.hashCode(new Object[]{key, version});
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // The begin call returns a position that must be handed to finishObjectHeader once every
        // field has been written between the two calls.
        int startObjectHeader = ParcelWriter.beginObjectHeader(20293, dest);
        ParcelWriter.writeString(dest, 2, key);
        ParcelWriter.writeInt(dest, 3, version);
        ParcelWriter.finishObjectHeader(startObjectHeader, dest);
    }
}
