/*
 * Receives incoming binder transactions for the connection event listener descriptor and turns
 * them into listener notifications. Codes 2 and 3 read an event from the data parcel and post a
 * wrapped event to the notifier's listener holder. Code 4 reads its event and is reported as
 * handled. Any other code returns false.
 */
package app.nearby;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectionEventListenerStub extends ConnectionEventBase implements ConnectionEventListener {
    public ConnectionEventListenerStub() {
        super("com.google.android.gms.nearby.internal.connection.IConnectionEventListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each branch casts this to ConnectionEventNotifier, so only that subclass can be used as
        // a concrete stub; any other subclass throws ClassCastException on codes 2 and 3.
        if (code == 2) {
            EndpointFoundEvent remoteConnectionRequest = (EndpointFoundEvent) ParcelCodec.readParcelable(data, EndpointFoundEvent.CREATOR);
            ConnectionEventNotifier connectionEventNotifier = (ConnectionEventNotifier) this;
            connectionEventNotifier.listenerHolder.notifyListener(new ConnectionEstablishedEvent(connectionEventNotifier, remoteConnectionRequest));
        } else if (code == 3) {
            EndpointLostEvent remoteConnectionFailure = (EndpointLostEvent) ParcelCodec.readParcelable(data, EndpointLostEvent.CREATOR);
            ((ConnectionEventNotifier) this).listenerHolder.notifyListener(new ConnectionLostEvent(remoteConnectionFailure));
        } else {
            if (code != 4) {
                return false;
            }
            // The parcel payload is consumed and the method returns true; no listener is notified
            // for this code.
            EndpointDisconnectEvent remoteDisconnection = (EndpointDisconnectEvent) ParcelCodec.readParcelable(data, EndpointDisconnectEvent.CREATOR);
        }
        return true;
    }
}
