/*
 * Parcelable that pairs a Bundle with an IBinder and writes them as a header block holding field 1
 * (bundle) and field 2 (binder). BundleParcelableCreator reads the same field numbers back, so
 * both classes must change together.
 */
package app.games;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import games.internal.callbacks.AbstractGamesClient;
import parcelwriter.ParcelWriter;

public final class BundleParcelable extends AbstractGamesClient {

    public static final Parcelable.Creator<BundleParcelable> CREATOR = new BundleParcelableCreator();
    public final Bundle extras;
    public final IBinder binder;

    public BundleParcelable(Bundle extras, IBinder binder) {
        this.extras = extras;
        this.binder = binder;
    }

    /**
     * The bundle comes from the holder's toBundle and the binder is taken from the holder's field.
     */
    public BundleParcelable(ExtrasHolder holder) {
        this.extras = holder.toBundle();
        this.binder = holder.binder;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int index = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeBundle(parcel, 1, this.extras);
        ParcelWriter.writeBinder(parcel, 2, this.binder);
        // finishHeader is given the position returned by beginHeader, so it must run after both
        // fields are written.
        ParcelWriter.finishHeader(index, parcel);
    }
}
