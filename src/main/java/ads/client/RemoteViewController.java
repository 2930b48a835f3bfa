/*
 * Binder interface that attaches or detaches a wrapped view and can be initialized. Any call may
 * throw RemoteException.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteViewController extends IInterface {
    void attachView(IObjectWrapper iObjectWrapper) throws RemoteException;

    void detachView(IObjectWrapper iObjectWrapper) throws RemoteException;

    void initialize() throws RemoteException;
}
