/*
 * Starts discovery through the Nearby service on the legacy path. The stored service id, duration
 * and listener go into a StartDiscoveryParams request with the P2P_CLUSTER strategy, which is sent
 * as transaction 2003. The outcome is reported through a StatusResultCallback that wraps this
 * call.
 */
package app.nearby;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.Strategy;

import requests.RequestBuilder;

import common.BaseServiceClient;

public final class StartDiscoveryCall extends StartDiscoveryBase {
    public final String serviceId;
    public final long timeoutMillis;
    public final ListenerHolder listenerHolder;

    public StartDiscoveryCall(GoogleApiClient googleApiClient, String serviceId, long durationMillis, ListenerHolder listenerHolder) {
        super(googleApiClient);
        this.serviceId = serviceId;
        this.timeoutMillis = durationMillis;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        BaseServiceClient serviceClient;
        serviceClient = (NearbyClient) anyClient;
        String serviceId = this.serviceId;
        long duration = this.timeoutMillis;
        ListenerHolder listenerHolder = this.listenerHolder;
        DiscoveryOptions.Builder builder = new DiscoveryOptions.Builder();
        builder.setStrategy(Strategy.P2P_CLUSTER);
        DiscoveryOptions options = builder.build();
        NearbyService service = (NearbyService) serviceClient.getService();
        RequestBuilder requestBuilder = new RequestBuilder();
        // This call acts as the ResultHolder, so the status is delivered back to it.
        StatusResultCallback callback = new StatusResultCallback(this);
        StartDiscoveryParams params = (StartDiscoveryParams) requestBuilder.request;
        params.callback = callback;
        params.serviceId = serviceId;
        params.durationMillis = duration;
        params.listener = new ConnectionListenerWrapper(listenerHolder);
        params.options = options;
        // All params fields are set before serialization; the reply is checked for a remote
        // exception by transactAndReadException.
        Parcel parcel = service.obtainRequestParcel();
        ParcelCodec.writeParcelable(parcel, params);
        service.transactAndReadException(2003, parcel);
    }
}
