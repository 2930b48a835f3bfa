/*
 * Native view holder delegate whose attach, detach and initialize callbacks do nothing. The
 * inherited onTransact still answers codes 1 to 3 with an empty success reply.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class EmptyNativeViewHolderDelegate extends NativeViewHolderDelegateStub
{

    @Override
    public final void attachView(IObjectWrapper iobjectwrapper)
    {
    }

    @Override
    public final void detachView(IObjectWrapper iobjectwrapper)
        throws RemoteException
    {
    }

    @Override
    public final void initialize()
        throws RemoteException
    {
    }
}
