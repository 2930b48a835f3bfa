/*
 * Holds parcelable details about a remote connection: ids, the name, the auth token, the trust
 * flag, key material and the direction flag. ConnectionInfoCreator is assigned as the reader.
 * Fields are public and mutable, and equals and hashCode cover all eight of them.
 */
package app.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import common.ObjectsHelper;

import java.util.Arrays;

import safeparcel.ParcelableBase;

import parcels.ParcelWriter;

public final class RemoteConnectionInfo extends ParcelableBase {
    public static final Parcelable.Creator<RemoteConnectionInfo> CREATOR = new ConnectionInfoCreator();
    public String endpointId;
    public String endpointName;
    public String authToken;
    public boolean isTrusted;
    public byte[] publicKey;
    public byte[] signature;
    public byte[] salt;
    public boolean isIncoming;

    /**
     * Leaves every field at its default (null or false), so the reader can fill it field by field.
     */
    public RemoteConnectionInfo() {
    }

    public RemoteConnectionInfo(String endpointId, String endpointName, String authTokenString, boolean isTrusted, byte[] publicKey, byte[] signature, byte[] salt, boolean isIncoming) {
        this.endpointId = endpointId;
        this.endpointName = endpointName;
        this.authToken = authTokenString;
        this.isTrusted = isTrusted;
        this.publicKey = publicKey;
        this.signature = signature;
        this.salt = salt;
        this.isIncoming = isIncoming;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RemoteConnectionInfo)) {
            return false;
        }
        RemoteConnectionInfo other = (RemoteConnectionInfo) object;
        return ObjectsHelper.equal(this.endpointId, other.endpointId) && ObjectsHelper.equal(this.endpointName, other.endpointName) && ObjectsHelper.equal(this.authToken, other.authToken) && ObjectsHelper.equal(Boolean.valueOf(this.isTrusted), Boolean.valueOf(other.isTrusted)) && Arrays.equals(this.publicKey, other.publicKey) && Arrays.equals(this.signature, other.signature) && Arrays.equals(this.salt, other.salt) && ObjectsHelper.equal(Boolean.valueOf(this.isIncoming), Boolean.valueOf(other.isIncoming));
    }

    @Override
    public final int hashCode() {
        // The arrays are reduced to content hashes, which matches the content comparison in
        // equals.
        return Arrays.hashCode(new Object[]{this.endpointId, this.endpointName, this.authToken, Boolean.valueOf(this.isTrusted), Integer.valueOf(Arrays.hashCode(this.publicKey)), Integer.valueOf(Arrays.hashCode(this.signature)), Integer.valueOf(Arrays.hashCode(this.salt)), Boolean.valueOf(this.isIncoming)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids run from 1 to 8 in declaration order. Null strings and arrays are left to
        // ParcelWriter, and the reader must use the same ids.
        int beginObjectHeader = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        ParcelWriter.writeString(parcel, 2, this.endpointName);
        ParcelWriter.writeString(parcel, 3, this.authToken);
        ParcelWriter.writeBoolean(parcel, 4, this.isTrusted);
        ParcelWriter.writeByteArray(parcel, 5, this.publicKey);
        ParcelWriter.writeByteArray(parcel, 6, this.signature);
        ParcelWriter.writeByteArray(parcel, 7, this.salt);
        ParcelWriter.writeBoolean(parcel, 8, this.isIncoming);
        ParcelWriter.finishObjectHeader(beginObjectHeader, parcel);
    }
}
