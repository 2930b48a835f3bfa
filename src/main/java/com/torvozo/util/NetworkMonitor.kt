/*
 * Tracks which internet-capable Wi-Fi or cellular networks are up and reports changes to a
 * callback set from Unity. setCallback registers one shared ConnectivityManager callback,
 * resetting its state first, or unregisters it when given null. That callback keeps a map from
 * each network's hash code to Wifi or Mobile. After every event it derives whether any network is
 * connected and whether none is Wifi, and forwards that pair only when it changes.
 */
package com.torvozo.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

object NetworkMonitor {
    private const val TAG = "NetworkMonitor"

    /**
     * Looked up from the current Unity activity on each access rather than cached.
     */
    private val connectivityManager: ConnectivityManager
        get() = UnityApplication.unityActivity
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var unityCallback: INetworkChangeCallback? = null

    /**
     * Keeps registration and unregistration paired so the callback is never registered twice.
     */
    private var isRegistered = false

    @Unity
    @JvmStatic
    fun setCallback(callback: INetworkChangeCallback?) {
        unityCallback = callback

        // A non-null callback always re-registers, and the reset clears the last pair so the first
        // event afterwards is forwarded.
        if (unityCallback != null) {
            if (isRegistered) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
                isRegistered = false
            }
            networkCallback.reset()

            // Matches networks with internet capability over cellular or Wi-Fi transport.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            isRegistered = true
        } else if (isRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            isRegistered = false
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        private val availableNetworks = mutableMapOf<Int, NetworkType>()
        private var previousUpdate : Pair<Boolean, Boolean>? = null

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // Classification goes by metering, not transport, so a metered Wi-Fi network counts as
            // Mobile.
            val type = if (networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_METERED
                )
            ) {
                NetworkType.Wifi
            } else {
                NetworkType.Mobile
            }
            availableNetworks[network.hashCode()] = type
            notifyUpdate()
        }


        override fun onAvailable(network: Network) {
            // A network already classified is skipped, and a new one is assumed Wifi until its
            // capabilities arrive.
            if (availableNetworks.containsKey(network.hashCode())) {
                return
            }
            Pog.i(TAG, "onAvailable", network.hashCode())

            availableNetworks[network.hashCode()] = NetworkType.Wifi
            notifyUpdate()
        }

        override fun onLost(network: Network) {
            Pog.i(TAG, "onLost", network.hashCode())
            availableNetworks.remove(network.hashCode())
            notifyUpdate()
        }

        override fun onUnavailable() {
            // Emptying the map reports disconnected, unless that was already the last pair sent.
            availableNetworks.clear()
            notifyUpdate()
        }

        fun reset() {
            availableNetworks.clear()
            previousUpdate = null
        }

        // Only forwards the state to Unity when it differs from the last one sent
        private fun notifyUpdate() {
            val isConnected = availableNetworks.isNotEmpty()
            // An empty map also gives true, so disconnected sends the pair (false, true).
            val usesMobileData = !availableNetworks.any { it.value == NetworkType.Wifi }
            val updateValue = Pair(isConnected, usesMobileData)
            if (previousUpdate == updateValue) {
                return
            }
            previousUpdate = updateValue
            updateUnity(isConnected, usesMobileData)
        }
    }

    /**
     * The label is only logged; Unity receives the two booleans on its main thread, or nothing if
     * no callback is set.
     */
    fun updateUnity(anyConnection: Boolean, mobileConnection: Boolean) {
        val string = when {
            !anyConnection -> "disconnected"
            mobileConnection -> "mobile-data"
            else -> "wifi"
        }
        Pog.i(TAG, "updateUnity", string)
        UnityApplication.runOnUnityMain {
            unityCallback?.networkChanged(anyConnection, mobileConnection)
        }
    }
}
