/*
 * Rebuilds an EndpointInfo from a safe-parcel stream. It reads tagged fields until the header's
 * end position and then asserts that the stream stopped exactly there.
 */
package app.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelHelper;

public final class EndpointInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelHelper.readHeader(parcel);
        String field1 = null;
        int field2 = 0;
        int field3 = 0;
        // The header read returns the end position, and fields are consumed until the parcel
        // position reaches it.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readInt = parcel.readInt();
            // The field id is taken from the low 16 bits of the tag. For example, a tag whose low
            // half is 2 fills field2, and the whole tag is passed on so the helper can find the
            // size.
            switch ((char) readInt) {
                case 1:
                    field1 = ParcelHelper.readStringField(readInt, parcel);
                    break;
                case 2:
                    field2 = ParcelHelper.readIntField(readInt, parcel);
                    break;
                case 3:
                    field3 = ParcelHelper.readIntField(readInt, parcel);
                    break;
                // Unknown ids are skipped by size, so a parcel with extra fields still parses;
                // fields that are absent keep null or 0.
                default:
                    ParcelHelper.skipUnknownField(readInt, parcel);
                    break;
            }
        }
        ParcelHelper.assertHeaderEnd(validateObjectHeader, parcel);
        return new EndpointInfo(field1, field2, field3);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EndpointInfo[size];
    }
}
