/*
 * Reports the device's carrier name and its current connection type as plain values. A denied
 * ACCESS_NETWORK_STATE permission makes them return an empty string or the UNKNOWN code. Both
 * public methods call checkPermissions first. That check shares one static flag, so the
 * missing-permission warning is logged at most once per process.
 */
package com.eltetor.unitysdklib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ConnectionInfo {
    /**
     * Each constant carries the integer that getConnectionType returns, so callers receive 0 to 3
     * rather than the enum itself.
     */
    public enum ConnectionType {
        UNKNOWN (0),
        WIRED (1),
        WIFI (2),
        MOBILE (3);

        private final int value;

        ConnectionType(int value) {
            this.value = value;
        }
    }

    /**
     * Set on the first denied check and never cleared, which keeps the warning to a single log
     * line.
     */
    private static boolean missingPermission;
    private static String MISSING_ACCESS_NETWORK_STATE_PERMISSION = "[Eltetor SDK] Missing access network state permission?";

    private static boolean checkPermissions(Context context) {
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            if (!missingPermission) {
                missingPermission = true;
                Log.w("Unity", MISSING_ACCESS_NETWORK_STATE_PERMISSION);
            }
            return false;
        }

        return true;
    }

    public static String getCarrierName(Context context) {
        // The carrier name is gated on the same network-state permission, and a denied check
        // yields an empty string rather than null.
        if (!checkPermissions(context))
            return "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static int getConnectionType(Context context) {
        try {
            if (!checkPermissions(context))
                return ConnectionType.UNKNOWN.value;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network    network        = connectivityManager.getActiveNetwork();
            NetworkCapabilities netCaps  = connectivityManager.getNetworkCapabilities(network);

            // Null capabilities, for example when there is no active network, map to UNKNOWN.
            if (netCaps == null) {
                return ConnectionType.UNKNOWN.value;
            }

            // A network counts only if it offers internet and has been validated; a connected but
            // unvalidated network falls through to UNKNOWN.
            if (netCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    netCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

                // Transports are tested in the order ethernet, Wi-Fi, cellular, so a network
                // reporting both Wi-Fi and cellular yields WIFI (2); any other transport yields
                // UNKNOWN.
                if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return ConnectionType.WIRED.value;
                } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return ConnectionType.WIFI.value;
                } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return ConnectionType.MOBILE.value;
                }
            }
        } catch (Exception e) {
            // Any failure from the system services is logged with its stack trace and reported as
            // UNKNOWN instead of propagating.
            Log.e("Unity", "[Eltetor SDK] Exception while retrieving network state: " + Log.getStackTraceString(e));
        }

        return ConnectionType.UNKNOWN.value;
    }
}
