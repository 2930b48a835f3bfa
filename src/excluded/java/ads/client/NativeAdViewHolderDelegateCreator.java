/*
 * Turns a binder into a NativeViewHolderDelegateCreator for the remote implementation class named
 * to RemoteCreator.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.RemoteCreator;

public final class NativeAdViewHolderDelegateCreator extends RemoteCreator {
    @VisibleForTesting
    public NativeAdViewHolderDelegateCreator() {
        super("com.google.android.gms.ads.NativeAdViewHolderDelegateCreatorImpl");
    }

    @Override
    public final Object getRemoteCreator(IBinder iBinder) {
        NativeViewHolderDelegateCreator nativeViewHolderDelegateCreatorProxy;
        // A null binder yields null. If queryLocalInterface returns an object of the wanted type,
        // that object is used directly. Any other binder is wrapped in a proxy that sends calls
        // over it.
        if (iBinder == null) {
            nativeViewHolderDelegateCreatorProxy = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewHolderDelegateCreator");
            if (queryLocalInterface instanceof NativeViewHolderDelegateCreator) {
                nativeViewHolderDelegateCreatorProxy = (NativeViewHolderDelegateCreator) queryLocalInterface;
            } else {
                nativeViewHolderDelegateCreatorProxy = new NativeViewHolderDelegateCreatorProxy(iBinder);
            }
        }
        return nativeViewHolderDelegateCreatorProxy;
    }
}
