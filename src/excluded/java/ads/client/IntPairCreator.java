/*
 * Reads a parcel object made of two int fields, ids 1 and 2, into an AdEventListener, looping
 * until the end position from the header. A missing field stays 0, and unknown ids are skipped
 * before ensureAtEnd checks that the end was reached.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelHelper;

public final class IntPairCreator implements Parcelable.Creator
{
    @Override
    public AdEventListener createFromParcel(Parcel in)
    {
        int parcelableEnd = ParcelHelper.readHeader(in);
        int first = 0;
        int second = 0;
        while (in.dataPosition() < parcelableEnd)
        {
            int parcelableType = in.readInt();
            switch ((char)parcelableType)
            {
                case 1:
                    first = ParcelHelper.readInt(parcelableType, in);
                    break;

                case 2:
                    second = ParcelHelper.readInt(parcelableType, in);
                    break;

                default:
                    ParcelHelper.skipUnknownField(parcelableType, in);
            }
        }
        ParcelHelper.ensureAtEnd(parcelableEnd, in);
        // Arguments go in read order: field 1 first, field 2 second.
        return new AdEventListener(first, second);
    }

    @Override
    public AdEventListener[] newArray(int size)
    {
        return new AdEventListener[size];
    }
}
