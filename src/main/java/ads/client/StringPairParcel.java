/*
 * Carries two strings as a safe parcelable, written as fields 1 and 2 inside an object header;
 * StringPairCreator is the CREATOR that reads it back.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringPairParcel extends AbstractSafeParcelable {
    public final String first;
    public final String second;
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairCreator();

    public StringPairParcel(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start position must reach finishObjectHeader so the header's size is filled in after
        // both strings; with false, a null string writes no field.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.first, false);
        SafeParcelWriter.writeString(parcel, 2, this.second, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
