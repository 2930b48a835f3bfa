/*
 * Client-side binder proxy for the IAppOpenAd descriptor that turns each call into a parcel
 * written through ParcelUtil and a transaction with a fixed code. Calls without a result use
 * transact. getAdVersion uses transactAndReadParcel and decodes a binder from the reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class AppOpenAdProxy extends BaseAdRequest implements AppOpenAdApi {
    public AppOpenAdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.appopen.client.IAppOpenAd");
    }

    @Override
    public final void showAd(IObjectWrapper iObjectWrapper, AdShowCallback adShowCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // Both arguments use the nullable writer, in the order the remote side reads them.
        ParcelUtil.writeNullableParcelable(obtainParcel, iObjectWrapper);
        ParcelUtil.writeNullableParcelable(obtainParcel, adShowCallback);
        transact(4, obtainParcel);
    }

    @Override
    public final void setAdOptions(AdOptionsParcel adOptionsParcel) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeNullableParcelable(obtainParcel, adOptionsParcel);
        transact(7, obtainParcel);
    }

    @Override
    public final void setImmersive(boolean z) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ClassLoader classLoader = ParcelUtil.classLoader;
        // The boolean travels as an int, 1 for true and 0 for false.
        obtainParcel.writeInt(z ? 1 : 0);
        transact(6, obtainParcel);
    }

    @Override
    public final AdVersionInfo getAdVersion() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        Parcel obtainParcel2 = transactAndReadParcel(5, obtainParcel);
        // The strong binder in the reply is wrapped by ResponseInfoStub.asInterface, and only then
        // is the reply recycled, so no reads follow the recycle.
        AdVersionInfo asInterface = ResponseInfoStub.asInterface(obtainParcel2.readStrongBinder());
        obtainParcel2.recycle();
        return asInterface;
    }
}
