/*
 * Remote factory that builds an AdLoaderHandle from a wrapped object, an ad size parcel and an H5
 * ads event listener.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdLoaderCreator extends IInterface {
    AdLoaderHandle createAdLoader(IObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, H5AdsEventListenerStub h5AdsEventListenerStub) throws RemoteException;
}
