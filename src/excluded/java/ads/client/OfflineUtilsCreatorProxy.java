/*
 * Client-side proxy that asks a remote offline-utils creator, over binder transaction 1, to build
 * an IOfflineUtils for a wrapped object and an ad listener.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class OfflineUtilsCreatorProxy extends BaseAdRequest implements IOfflineUtilsCreator {
    public OfflineUtilsCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
    }

    @Override
    public final IOfflineUtils createOfflineUtils(IObjectWrapper iObjectWrapper, AdListener adListener) throws RemoteException {
    	Parcel data = obtainParcel();
        ParcelUtil.writeInterface(data, iObjectWrapper);
        ParcelUtil.writeInterface(data, adListener);
        // An int constant follows the two interfaces, and this write order must match the order
        // the remote side reads in.
        data.writeInt(214106000);
        
        Parcel reply = transact(1, data);
        
        IOfflineUtils utils = null;
        IBinder binder = reply.readStrongBinder();
        if(binder != null){
        	IInterface inter = binder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            // A binder from this process is used directly and a remote one is wrapped in
            // OfflineUtilsProxy; a null binder makes the method return null.
            utils = inter instanceof IOfflineUtils ? (IOfflineUtils) inter : new OfflineUtilsProxy(binder);
        }

        // The reply is recycled only after the binder has been read from it.
        reply.recycle();
        return utils;
    }
}
