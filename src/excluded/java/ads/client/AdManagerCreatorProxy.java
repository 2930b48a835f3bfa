/*
 * Client-side binder proxy that asks a remote creator to build an ad manager. createAdManager
 * writes its arguments into a parcel in a fixed order, sends transaction code 2 and returns the
 * binder read from the reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class AdManagerCreatorProxy extends BaseAdRequest
{
    public AdManagerCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdManagerCreator");
    }

    public final IBinder createAdManager(IObjectWrapper iObjectWrapper, AdSpec adSpec, String s, AdListener adListener, int i)
        throws RemoteException
    {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeInterface(parcel, iObjectWrapper);
        ParcelUtil.writeParcelable(parcel, adSpec);
        parcel.writeString(s);
        ParcelUtil.writeInterface(parcel, adListener);
        // A fixed constant goes before the caller's int. The remote side reads the fields in
        // exactly this order, so the writes must not be reordered.
        parcel.writeInt(214106000);
        parcel.writeInt(i);
        Parcel reply = transactForReply(2, parcel);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
