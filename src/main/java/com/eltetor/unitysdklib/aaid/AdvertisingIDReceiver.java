package com.eltetor.unitysdklib.aaid;

/**
 * Callback to receive an advertising ID
 */
public interface AdvertisingIDReceiver {
    /**
     * limitAdTrackingEnabled is a boxed Boolean, so implementations must tolerate null.
     */
    void onAdvertisingIdReceived(String advertisingId, Boolean limitAdTrackingEnabled, String error);
}
