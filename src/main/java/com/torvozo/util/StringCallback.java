/*
 * A single-method callback that receives one string value.
 */
package com.torvozo.util;

@Unity
@FunctionalInterface
public interface StringCallback {
    void onValue(String value);
}
