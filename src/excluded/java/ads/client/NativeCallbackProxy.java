/*
 * Turns native-ad callback events into binder transactions: each method fills a parcel from
 * obtainParcel with its single argument and sends it under its own transaction code.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * All calls are one-way, and no reply is read. Codes 1, 2 and 3 must keep matching the remote
 * method order.
 */
public final class NativeCallbackProxy extends BaseAdRequest implements INativeCallback {
    public NativeCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.INativeCallback");
    }

    @Override
    public final void onNativeAdLoaded(NativeAdData nativeAdData) throws RemoteException {
    	Parcel data = obtainParcel();
        ParcelUtil.writeInterface(data, nativeAdData);
        transactOneway(1, data);
    }

    @Override
    public final void onNativeAdError(String string) throws RemoteException {
    	Parcel data = obtainParcel();
        // Parcel.writeString accepts null, so a null message is sent as null rather than failing
        // here.
        data.writeString(string);
        transactOneway(2, data);
    }

    @Override
    public final void onNativeAdFailed(AdErrorParcel adErrorParcel) throws RemoteException {
    	Parcel data = obtainParcel();
        // Unlike the loaded-ad call, the failure is written with the parcelable helper rather than
        // the interface helper.
        ParcelUtil.writeParcelable(data, adErrorParcel);
        transactOneway(3, data);
    }
}
