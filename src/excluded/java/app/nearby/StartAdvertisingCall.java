/*
 * Starts advertising through the Nearby service on the legacy path. The stored name, duration and
 * listener go into a StartAdvertisingParams request built with the P2P_CLUSTER strategy, and the
 * request is sent as transaction 2001. The result comes back through an AdvertisingCallback that
 * wraps this call.
 */
package app.nearby;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.Strategy;

import builders.RequestBuilder;

import common.BaseServiceClient;

public final class StartAdvertisingCall extends StartAdvertisingBase {
    /**
     * Despite its name, this holds the advertised name; the service id sent is always the fixed
     * legacy constant.
     */
    public final String serviceId;
    public final long timeoutMillis;
    public final ListenerHolder listenerHolder;

    public StartAdvertisingCall(GoogleApiClient googleApiClient, String name, long durationMillis, ListenerHolder listenerHolder) {
        super(googleApiClient);
        this.serviceId = name;
        this.timeoutMillis = durationMillis;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        BaseServiceClient serviceClient;
        serviceClient = (NearbyClient) anyClient;
        String name = this.serviceId;
        long duration = this.timeoutMillis;
        ListenerHolder listenerHolder = this.listenerHolder;
        AdvertisingOptions.Builder builder = new AdvertisingOptions.Builder();
        builder.setStrategy(Strategy.P2P_CLUSTER);
        AdvertisingOptions options = builder.build();
        NearbyService service = (NearbyService) serviceClient.getService();
        RequestBuilder requestBuilder = new RequestBuilder(5);
        // The callback holds this call so the service result can be delivered to it.
        AdvertisingCallback callback = new AdvertisingCallback(this);
        StartAdvertisingParams params = (StartAdvertisingParams) requestBuilder.request;
        params.callback = callback;
        params.name = name;
        // The fixed legacy id is sent no matter what the caller passed; the caller's string goes
        // in the name field.
        params.serviceId = "__LEGACY_SERVICE_ID__";
        params.durationMillis = duration;
        params.listener = new AdvertisingListenerWrapper(listenerHolder);
        params.options = options;
        // The params object must be filled in completely before it is written to the parcel,
        // because later changes are not sent.
        Parcel parcel = service.obtainRequestParcel();
        ParcelCodec.writeParcelable(parcel, params);
        service.transactAndReadException(2001, parcel);
    }
}
