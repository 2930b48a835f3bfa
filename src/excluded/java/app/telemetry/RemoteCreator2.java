/*
 * Binder interface whose newInstance builds a RemoteDetector from a wrapped object and
 * CreatorOptions, and may throw RemoteException.
 */
package app.telemetry;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteCreator2 extends IInterface {
    RemoteDetector newInstance(IObjectWrapper iObjectWrapper, CreatorOptions options) throws RemoteException;
}
