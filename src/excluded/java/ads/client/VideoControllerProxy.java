/*
 * Client-side binder proxy for a remote video controller. Each method fills a parcel from
 * obtainParcel and sends it with a fixed transaction code: resume 1, pause 2, setMuted 3, isLoaded
 * 4, getState 5, setListener 8, isReady 10, isPlaying 12, destroy 13. Command methods discard any
 * result, while query methods read one int from the reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class VideoControllerProxy extends BaseAdRequest
    implements VideoController
{

    public VideoControllerProxy(IBinder ibinder) {
        super(ibinder, "com.google.android.gms.ads.internal.client.IVideoController");
    }

    @Override
    public final void destroy()
        throws RemoteException
    {
        // destroy, pause and resume send an empty parcel and read nothing back.
        transactNoReply(13, obtainParcel());
    }

    @Override
    public final int getState()
        throws RemoteException
    {
        // The reply is recycled only after its int has been read, so these two steps cannot swap.
        Parcel parcel = transactForReply(5, obtainParcel());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
    }

    @Override
    public final boolean isLoaded()
        throws RemoteException
    {
        Parcel parcel = transactForReply(4, obtainParcel());
        ClassLoader classLoader = ParcelUtil.CLASS_LOADER;
        boolean flag;
        // Any nonzero int counts as true. For example, a reply of 2 gives true and 0 gives false.
        if (parcel.readInt() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        parcel.recycle();
        return flag;
    }

    @Override
    public final boolean isPlaying()
        throws RemoteException
    {
        Parcel parcel = transactForReply(12, obtainParcel());
        ClassLoader classLoader = ParcelUtil.CLASS_LOADER;
        boolean flag;
        if (parcel.readInt() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        parcel.recycle();
        return flag;
    }

    @Override
    public final boolean isReady()
        throws RemoteException
    {
        Parcel parcel = transactForReply(10, obtainParcel());
        ClassLoader classLoader = ParcelUtil.CLASS_LOADER;
        boolean flag;
        if (parcel.readInt() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        parcel.recycle();
        return flag;
    }

    @Override
    public final void pause()
        throws RemoteException
    {
        transactNoReply(2, obtainParcel());
    }

    @Override
    public final void resume()
        throws RemoteException
    {
        transactNoReply(1, obtainParcel());
    }

    @Override
    public final void setListener(VideoLifecycleCallbacks videolifecyclecallbacks)
        throws RemoteException
    {
        Parcel parcel = obtainParcel();
        // The callbacks are the only argument written, so the remote side reads a single interface
        // entry for code 8.
        ParcelUtil.writeInterface(parcel, videolifecyclecallbacks);
        transactNoReply(8, parcel);
    }

    @Override
    public final void setMuted(boolean flag)
        throws RemoteException
    {
        Parcel parcel = obtainParcel();
        ClassLoader classLoader = ParcelUtil.CLASS_LOADER;
        // The boolean is sent as 1 or 0, the same encoding the query methods decode.
        parcel.writeInt(flag ? 1 : 0);
        transactNoReply(3, parcel);
    }
}
