package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import common.ParcelWriter;

public final class StringPairParcel extends ParcelableBase {
    public final String first;
    public final String second;
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairParcelCreator();

    public StringPairParcel(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Both fields sit inside one header that is closed after them; ids 1 and 2 must stay
        // stable for readers.
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.first);
        ParcelWriter.writeString(parcel, 2, this.second);
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
