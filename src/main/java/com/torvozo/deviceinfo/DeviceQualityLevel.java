/*
 * Four device quality levels, declared from Trash through Okay and Good to Ultra.
 */
package com.torvozo.deviceinfo;

public enum DeviceQualityLevel {
    Trash, Okay, Good, Ultra
}
