/*
 * Single-method callback that receives connection and metered flags when the network changes.
 */
package com.torvozo.util;

@Unity
public interface INetworkChangeCallback {
    void networkChanged(boolean connected, boolean isMetered);
}
