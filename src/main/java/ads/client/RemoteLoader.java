/*
 * Binder interface with one call that turns a wrapped object into a binder.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteLoader extends IInterface {
    IBinder getNativeBinder(IObjectWrapper iObjectWrapper) throws RemoteException;
}
