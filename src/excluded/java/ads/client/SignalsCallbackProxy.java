/*
 * Sends signal callbacks across a binder under the ISignalsCallback descriptor. Each method fills
 * a fresh parcel from obtainParcel and sends it with its own code: 1 for success, 2 for failure, 3
 * for an error.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignalsCallbackProxy extends BaseAdRequest implements SignalsCallback {
    public SignalsCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.ISignalsCallback");
    }

    @Override
    public final void onSuccess(String witness) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(witness);
        sendTransaction(1, parcel);
    }

    @Override
    public final void onFailure(String witness) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(witness);
        sendTransaction(2, parcel);
    }

    @Override
    public final void onError(AdErrorParcel witness) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The error is a parcelable object, so it goes through ParcelUtils instead of writeString.
        ParcelUtils.writeParcelable(parcel, witness);
        sendTransaction(3, parcel);
    }
}
