/*
 * Rebuilds an AdRequestParcel from a parcel that holds tagged fields. Each field starts with a
 * header whose low 16 bits give its field number, so fields can come in any order or be left out.
 * A missing field keeps its default (0, false or null). An unknown field number is skipped. The
 * collected values are then passed by position to the AdRequestParcel constructor.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import v8.ParcelHelper;

import java.util.ArrayList;

/**
 * Parcelable.Creator for {@link AdRequestParcel}.
 */
public final class AdRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel position where this object's data ends,
        // so the loop stops there and does not read data that follows this object.
        int end = ParcelHelper.readHeaderEnd(parcel);
        // These are the defaults used when a field is absent. Each variable's suffix is the field
        // number that fills it, e.g. int20 is set only by field 20.
        int int1 = 0;
        int int4 = 0;
        boolean bool6 = false;
        int int7 = 0;
        boolean bool8 = false;
        boolean bool18 = false;
        int int20 = 0;
        int int23 = 0;
        Bundle bundle3 = null;
        ArrayList list5 = null;
        String string9 = null;
        SearchQueryParcel searchQueryParcel = null;
        Location location = null;
        String string12 = null;
        Bundle bundle13 = null;
        Bundle bundle14 = null;
        ArrayList list15 = null;
        String string16 = null;
        String string17 = null;
        StringPairParcel stringPairParcel = null;
        String string21 = null;
        ArrayList list22 = null;
        String string24 = null;
        long long2 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header, which hold the field number.
            // For example, a header of 0x00040005 selects case 5, and the full header is still
            // passed to the reader.
            switch ((char)header) {
                case 1:
                    int1 = ParcelHelper.readInt(header, parcel);
                    break;
                case 2:
                    long2 = ParcelHelper.readLong(header, parcel);
                    break;
                case 3:
                    bundle3 = ParcelHelper.readBundle(header, parcel);
                    break;
                case 4:
                    int4 = ParcelHelper.readInt(header, parcel);
                    break;
                case 5:
                    list5 = ParcelHelper.readList(header, parcel);
                    break;
                case 6:
                    bool6 = ParcelHelper.readBoolean(header, parcel);
                    break;
                case 7:
                    int7 = ParcelHelper.readInt(header, parcel);
                    break;
                case 8:
                    bool8 = ParcelHelper.readBoolean(header, parcel);
                    break;
                case 9:
                    string9 = ParcelHelper.readString(header, parcel);
                    break;
                case 10:
                    // Nested objects are rebuilt with the CREATOR of their own type, so
                    // SearchQueryParcel, Location and StringPairParcel each decode their own
                    // layout.
                    searchQueryParcel = (SearchQueryParcel) ParcelHelper.readParcelable(parcel, header, SearchQueryParcel.CREATOR);
                    break;
                case 11:
                    location = (Location) ParcelHelper.readParcelable(parcel, header, Location.CREATOR);
                    break;
                case 12:
                    string12 = ParcelHelper.readString(header, parcel);
                    break;
                case 13:
                    bundle13 = ParcelHelper.readBundle(header, parcel);
                    break;
                case 14:
                    bundle14 = ParcelHelper.readBundle(header, parcel);
                    break;
                case 15:
                    list15 = ParcelHelper.readList(header, parcel);
                    break;
                case 16:
                    string16 = ParcelHelper.readString(header, parcel);
                    break;
                case 17:
                    string17 = ParcelHelper.readString(header, parcel);
                    break;
                case 18:
                    bool18 = ParcelHelper.readBoolean(header, parcel);
                    break;
                case 19:
                    stringPairParcel = (StringPairParcel) ParcelHelper.readParcelable(parcel, header, StringPairParcel.CREATOR);
                    break;
                case 20:
                    int20 = ParcelHelper.readInt(header, parcel);
                    break;
                case 21:
                    string21 = ParcelHelper.readString(header, parcel);
                    break;
                case 22:
                    list22 = ParcelHelper.readList(header, parcel);
                    break;
                case 23:
                    int23 = ParcelHelper.readInt(header, parcel);
                    break;
                case 24:
                    string24 = ParcelHelper.readString(header, parcel);
                    break;
                default:
                    // An unrecognised field number is skipped using its header instead of failing,
                    // so a parcel that carries extra fields still decodes.
                    ParcelHelper.skipField(header, parcel);
                    break;
            }
        }
        // Checks the read position against the end offset after all fields have been consumed.
        ParcelHelper.ensureAtEnd(end, parcel);
        // Arguments follow field numbers 1 through 24 in order. A new field needs a case above and
        // an argument at the matching position here.
        return new AdRequestParcel(int1, long2, bundle3, int4, list5, bool6, int7, bool8, string9, searchQueryParcel, location, string12, bundle13, bundle14, list15, string16, string17, bool18, stringPairParcel, int20, string21, list22, int23, string24);
    }

    @Override
    public final Object[] newArray(int size) {
        // Only sizes the typed array; every element stays null until the caller fills it.
        return new AdRequestParcel[size];
    }
}
