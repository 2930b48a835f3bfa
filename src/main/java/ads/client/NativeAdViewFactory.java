/*
 * Declares a binder interface that builds a native ad view from three wrapped objects and returns
 * it as an IBinder.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface NativeAdViewFactory extends IInterface {
    IBinder createNativeAdView(IObjectWrapper iObjectWrapper, IObjectWrapper iObjectWrapper2, IObjectWrapper iObjectWrapper3) throws RemoteException;
}
