/*
 * Holds a parcelable filter of UUIDs, byte arrays and medium flags, written field by field in the
 * safe-parcel format. DiscoveryFilterCreator is assigned as the matching reader. equals and
 * hashCode look at the same eight fields, so equal filters hash alike.
 */
package app.nearby;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import common.ObjectsHelper;

import java.util.Arrays;

import safeparcel.ParcelableBase;

import parcels.ParcelWriter;

/**
 * Every field is final and set only by the constructor; the byte arrays are stored as passed,
 * without copying.
 */
public final class DiscoveryFilter extends ParcelableBase {
    public static final Parcelable.Creator<DiscoveryFilter> CREATOR = new DiscoveryFilterCreator();
    /**
     * Written to the parcel but not used by equals or hashCode, so two filters that differ only
     * here count as equal.
     */
    public final int kind;
    public final ParcelUuid serviceUuid;
    public final ParcelUuid maskUuid;
    public final ParcelUuid sourceUuid;
    public final byte[] serviceData;
    public final byte[] serviceMask;
    public final int mediumFlags;
    public final byte[] extraData;
    public final byte[] extraMask;

    public DiscoveryFilter(int kind, ParcelUuid serviceUuid, ParcelUuid maskUuid, ParcelUuid sourceUuid, byte[] serviceData, byte[] serviceMask, int mediumFlags, byte[] extraData, byte[] extraMask) {
        this.kind = kind;
        this.serviceUuid = serviceUuid;
        this.maskUuid = maskUuid;
        this.sourceUuid = sourceUuid;
        this.serviceData = serviceData;
        this.serviceMask = serviceMask;
        this.mediumFlags = mediumFlags;
        this.extraData = extraData;
        this.extraMask = extraMask;
    }

    /**
     * Needs the exact same runtime class. Arrays are compared by content and UUIDs through
     * ObjectsHelper.equal, so two null arrays or two null UUIDs count as equal.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || DiscoveryFilter.class != object.getClass()) {
            return false;
        }
        DiscoveryFilter other = (DiscoveryFilter) object;
        return this.mediumFlags == other.mediumFlags && Arrays.equals(this.extraData, other.extraData) && Arrays.equals(this.extraMask, other.extraMask) && ObjectsHelper.equal(this.sourceUuid, other.sourceUuid) && Arrays.equals(this.serviceData, other.serviceData) && Arrays.equals(this.serviceMask, other.serviceMask) && ObjectsHelper.equal(this.serviceUuid, other.serviceUuid) && ObjectsHelper.equal(this.maskUuid, other.maskUuid);
    }

    @Override
    public final int hashCode() {
        // Each array is first reduced to its content hash, so arrays with equal contents give the
        // same hash, which keeps this consistent with equals.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.mediumFlags), Integer.valueOf(Arrays.hashCode(this.extraData)), Integer.valueOf(Arrays.hashCode(this.extraMask)), this.sourceUuid, Integer.valueOf(Arrays.hashCode(this.serviceData)), Integer.valueOf(Arrays.hashCode(this.serviceMask)), this.serviceUuid, this.maskUuid});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 1 and 4 through 11 are written, and ids 2 and 3 are not used. The reading
        // creator must use the same ids, and finishObjectHeader closes the header opened here.
        int beginObjectHeader = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeInt(parcel, 1, this.kind);
        ParcelWriter.writeParcelable(parcel, 4, this.serviceUuid, flags);
        ParcelWriter.writeParcelable(parcel, 5, this.maskUuid, flags);
        ParcelWriter.writeParcelable(parcel, 6, this.sourceUuid, flags);
        ParcelWriter.writeByteArray(parcel, 7, this.serviceData);
        ParcelWriter.writeByteArray(parcel, 8, this.serviceMask);
        ParcelWriter.writeInt(parcel, 9, this.mediumFlags);
        ParcelWriter.writeByteArray(parcel, 10, this.extraData);
        ParcelWriter.writeByteArray(parcel, 11, this.extraMask);
        ParcelWriter.finishObjectHeader(beginObjectHeader, parcel);
    }
}
