/*
 * Carries a search query string through a parcel. The string is taken either from a
 * SearchAdRequest or given directly.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.search.SearchAdRequest;

import v8.ParcelableBase;
import w9.ParcelWriter;

/**
 * A parcelable representing a search query.
 */
public final class SearchQueryParcel extends ParcelableBase {
    public static final Parcelable.Creator<SearchQueryParcel> CREATOR = new QueryCreator();
    public final String query;

    public SearchQueryParcel(SearchAdRequest searchAdRequest) {
        this.query = searchAdRequest.getQuery();
    }

    public SearchQueryParcel(String query) {
        this.query = query;
    }

    @Override
    public final void writeToParcel(Parcel p1, int p2) {
        // The query is written as field 15 inside an object header. The offset returned here is
        // needed to close that header once the field has been written.
        int s = ParcelWriter.beginObjectHeader(20293, p1);
        ParcelWriter.writeString(p1, 15, this.query);
        ParcelWriter.finishObjectHeader(s, p1);
    }
}
