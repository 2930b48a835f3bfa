/*
 * Single-method callback that receives a boolean enabled flag on each state change.
 */
package com.torvozo.util;

@Unity
public interface IBluetoothListener {
    void onStateChange(boolean anEnabled);
}
