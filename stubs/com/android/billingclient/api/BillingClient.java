// Stand-in for the Play Billing library's client (com.android.billingclient.api.BillingClient).
// The library is not served on Maven Central and its Play Store service is not here. This client
// talks to a Store in the Play Store's place; the default store answers unpaid: it connects and
// holds no purchases. Only the members that the project calls.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
    }

    /** What the client talks to in the Play Store's place. */
    public interface Store {
        default int connect() { return BillingResponseCode.OK; }
        default List<PurchaseHistoryRecord> queryPurchaseHistory(String skuType) { return new ArrayList<>(); }
        default void disconnect() {}
    }

    /** The unpaid store: connected, no purchases. */
    public static Store store = new Store() {};

    public static final class Builder {
        private Builder() {}

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { return this; }

        public BillingClient build() { return new BillingClient(); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            int code = store.connect();
            connected = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(code));
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        main.post(() -> {
            if (!connected) listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            else listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), store.queryPurchaseHistory(skuType));
        });
    }

    public void endConnection() {
        if (connected) store.disconnect();
        connected = false;
    }
}
