/*
 * Parcelable holding an app open ad orientation. writeToParcel emits it as field 2 inside an
 * object header, which AppOpenOrientationCreator reads back.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.appopen.AppOpenAd;

import v8.ParcelableBase;
import w9.ParcelWriter;

public final class AppOpenOrientationParcel extends ParcelableBase {

    public static final Parcelable.Creator<AppOpenOrientationParcel> CREATOR = new AppOpenOrientationCreator();
    @AppOpenAd.AppOpenAdOrientation
    public final int orientation;

    public AppOpenOrientationParcel(@AppOpenAd.AppOpenAdOrientation int i) {
        this.orientation = i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The flags argument is reused to hold the header position, which finishObjectHeader needs
        // to close the object.
        i = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeInt(parcel, 2, this.orientation);
        ParcelWriter.finishObjectHeader(i, parcel);
    }
}
