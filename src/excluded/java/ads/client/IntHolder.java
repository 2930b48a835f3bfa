package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import util.ParcelWriter;

public final class IntHolder extends ParcelableBase
{
    public static final Parcelable.Creator<IntHolder> CREATOR = new IntHolderCreator();

    public final int version;

    /**
     * The value is written as field 2 and nothing else.
     */
    public IntHolder(int version)
    {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        int startPos = ParcelWriter.beginObjectHeader(20293, dest);
        // Field id 2 must match the id the reading creator uses for version.
        ParcelWriter.writeInt(dest, 2, version);
        ParcelWriter.finishObjectHeader(startPos, dest);
    }
}
