/*
 * Binder callback contract through which a load reports a loaded interscroller ad stub, a text
 * message, an error parcel, or a shown event with a wrapped object.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AdLoadCallback extends IInterface {
    void onAdLoaded(MediationInterscrollerAdStub mediationInterscrollerAdStub) throws RemoteException;

    void onMessage(String str) throws RemoteException;

    void onAdResult(AdErrorParcel adErrorParcel) throws RemoteException;

    void onShown(IObjectWrapper iObjectWrapper) throws RemoteException;
}
