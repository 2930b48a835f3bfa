/*
 * Reports the device's current thermal status through the single shared INSTANCE, as a string of
 * the form number, underscore, name. Below Android Q the query is skipped and
 * "0_API_NOT_SUPPORTED" is returned. If the query throws, "0_THERMAL_STATUS_FAILED" is returned.
 */
package com.torvozo.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.torvozo.util.Pog;

public final class ThermalStatus {
    public static final ThermalStatus INSTANCE = new ThermalStatus();

    private ThermalStatus() {
    }

    private final String getThermalStatusMessage(int status) {
        // Codes 0 to 6 map to the PowerManager THERMAL_STATUS names, so 3 gives
        // "3_THERMAL_STATUS_SEVERE"; any other code keeps its number with an UNKNOWN label.
        return status + "_" + (status != 0 ? status != 1 ? status != 2 ? status != 3 ? status != 4 ? status != 5 ? status != 6 ? "UNKNOWN - check source code of ThermalStatus.kt" : "THERMAL_STATUS_SHUTDOWN" : "THERMAL_STATUS_EMERGENCY" : "THERMAL_STATUS_CRITICAL" : "THERMAL_STATUS_SEVERE" : "THERMAL_STATUS_MODERATE" : "THERMAL_STATUS_LIGHT" : "THERMAL_STATUS_NONE");
    }

    public final String getThermalStatusInfo(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // getCurrentThermalStatus exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String thermalStatusMessage;
            try {
                thermalStatusMessage = getThermalStatusMessage(powerManager.getCurrentThermalStatus());
            } catch (Throwable e) {
                Pog.INSTANCE.w("ThermalStatus", "failed to get currentThermalStatus", e);
                thermalStatusMessage = "0_THERMAL_STATUS_FAILED";
            }
            return thermalStatusMessage;
        }
        return "0_API_NOT_SUPPORTED";
    }
}
