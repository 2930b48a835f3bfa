package com.torvozo.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Utility for checking system capabilities of a android
 */
object AndroidSystem {

    /**
     * @return true if the system has telephony hardware installed
     */
    private fun Context.hasTelephony(): Boolean =
        packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * @return true if the network connection is over cellular
     */
    private fun NetworkCapabilities.isCellular() = hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)

    /**
     * @return download kbps of the first non-VPN cellular network, or 0 if there is none
     */
    fun getCellularNetworkDownloadKbps(context: Context = UnityApplication.appContext): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Networks whose capabilities are null are skipped. Only the first cellular, non-VPN
        // network counts, and 0 means none was found.
        return connectivityManager.allNetworks
            .mapNotNull { connectivityManager.getNetworkCapabilities(it) }
            .firstOrNull { capabilities -> capabilities.isCellular() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) }
            ?.linkDownstreamBandwidthKbps
            ?: 0
    }

    /**
     * Hopefully unique
     */
    @SuppressLint("HardwareIds")
    fun getHardwareId(context: Context): String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
        // Fall back to a fixed placeholder ID when none is available
        .run { if (isNullOrBlank()) "0000000000000000" else this }

    /**
     * @return true if mobile data is enabled for the device
     */
    fun isMobileDataEnabled(context: Context = UnityApplication.appContext): Boolean {
        // Without telephony hardware, mobile data is reported off and the TelephonyManager is
        // never queried.
        val mobileData = if (context.hasTelephony()) {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.isDataEnabled
        } else {
            false
        }
        return mobileData
    }
}
