/*
 * Remote creator that loads the named implementation class and turns the binder it provides into a
 * native ad view factory.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.RemoteCreator;

public final class NativeAdViewDelegateCreator extends RemoteCreator
{

    @VisibleForTesting
    public NativeAdViewDelegateCreator()
    {
        super("com.google.android.gms.ads.NativeAdViewDelegateCreatorImpl");
    }

    /**
     * A null binder yields null. If queryLocalInterface finds a matching local object in this
     * process, that object is returned directly; otherwise calls go through a
     * NativeAdViewDelegateProxy over the binder.
     */
    @Override
    public final Object getRemoteCreator(IBinder iBinder)
    {
    	NativeAdViewFactory factory = null;
        if(iBinder != null) {
            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
            if(iInterface instanceof NativeAdViewFactory)
                factory = (NativeAdViewFactory)iInterface;
            else
                factory = new NativeAdViewDelegateProxy(iBinder);
        }
        return factory;
    }
}
