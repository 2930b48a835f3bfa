/*
 * Safe-parcelable holder for one int, written as field id 2 inside an object header; CREATOR
 * builds instances back from a parcel.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IntHolder extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<IntHolder> CREATOR = new IntHolderCreator();

    public final int version;

    public IntHolder(int version)
    {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        int startPos = SafeParcelWriter.beginObjectHeader(dest);
        // Id 2 is the id the reading side has to look for; no field is written under id 1.
        SafeParcelWriter.writeInt(dest, 2, version);
        SafeParcelWriter.finishObjectHeader(dest, startPos);
    }
}
