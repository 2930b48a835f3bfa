/*
 * Wraps a remote IBinder and a descriptor string. Callers get a request parcel that starts with
 * the interface token and then send it with or without waiting for a reply. Both send methods
 * recycle the request parcel, so it must not be used after the call.
 */
package app.nearby;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class NearbyBinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    public NearbyBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The token is written first so the remote side can check the descriptor before reading
     * arguments.
     */
    public final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    /**
     * Blocks until the reply arrives. readException rethrows any exception the remote side wrote,
     * and both parcels are recycled even when the transaction fails.
     */
    public final void transactAndReadException(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * With FLAG_ONEWAY the call returns without waiting and has no reply parcel, so remote
     * exceptions are not reported back.
     */
    public final void transactOneway(int code, Parcel request) throws RemoteException {
        try {
            this.binder.transact(code, request, null, IBinder.FLAG_ONEWAY);
        } finally {
            request.recycle();
        }
    }
}
