/*
 * Abstract binder stub for native ad view holder delegates. onTransact accepts codes 1, 2 and 3,
 * reads one binder argument for codes 1 and 3, and answers each of them with an empty success
 * reply. Other codes return false without writing a reply.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class NativeViewHolderDelegateStub extends AbstractBinderStub
    implements NativeViewHolderDelegate
{
    public static final int DEFAULT_VALUE;

    static
    {
        DEFAULT_VALUE = 0;
    }

    public NativeViewHolderDelegateStub()
    {
        super("com.google.android.gms.ads.internal.formats.client.INativeAdViewHolderDelegate");
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel1) throws RemoteException
    {
        switch (i)
        {
        case 2:
            break;

        case 1:
            // The object wrapper is read here only to consume the incoming argument.
            IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
            break;

        case 3:
            IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
            break;

        default:
            return false;
        }
        // Only reached by codes 1 to 3, because the default case returns early.
        parcel1.writeNoException();
        return true;
    }
}
