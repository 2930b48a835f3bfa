/*
 * Client-side binder proxy for the IAdLoader descriptor. Each method fills a parcel from
 * obtainParcel with its arguments, if it has any, and sends it with a fixed transaction code, so
 * the argument order and the codes must match what the remote stub reads.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdLoaderProxy extends BaseAdRequest implements AdLoaderApi {
    public AdLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final void loadAd(AdRequestParcel adRequestParcel, int i) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // The request parcel is written before the int, in the order the remote side reads them.
        ParcelUtil.writeParcelable(obtainParcel, adRequestParcel);
        obtainParcel.writeInt(i);
        transact(5, obtainParcel);
    }

    @Override
    public final void setAdListener(AdRequestParcel adRequestParcel) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeParcelable(obtainParcel, adRequestParcel);
        transact(1, obtainParcel);
    }

    @Override
    public final boolean isLoading() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        Parcel obtainParcel2 = transactAndReadParcel(3, obtainParcel);
        ClassLoader classLoader = ParcelUtil.classLoader;
        // A nonzero int in the reply means true; the reply parcel is recycled once it has been
        // read.
        boolean z = obtainParcel2.readInt() != 0;
        obtainParcel2.recycle();
        return z;
    }
}
