/*
 * Drives the ConnectivityManager callback that NetworkMonitor registers and checks what reaches
 * the Unity callback as connected/metered pairs, including that a repeated state is reported once
 * and that clearing the callback unregisters it.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test
    public void changesReachTheUnityCallbackOnce() throws Exception {
        ConnectivityManager manager = UnityHost.start().getSystemService(ConnectivityManager.class);
        UnityHost.init();
        List<String> heard = new ArrayList<>();
        NetworkMonitor.setCallback((connected, metered) -> heard.add(connected + "/" + metered));
        // Takes the first registered callback; setCallback is expected to have registered one.
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();

        Network network = ShadowNetwork.newInstance(7);
        // A fresh capabilities object lacks the not-metered capability, so it reads as metered.
        NetworkCapabilities metered = ShadowNetworkCapabilities.newInstance();
        callback.onAvailable(network);
        callback.onCapabilitiesChanged(network, metered);
        // The repeated identical change must not add a second entry, which is why only three
        // values are expected.
        callback.onCapabilitiesChanged(network, metered);
        // On loss the metered flag keeps its last value, giving false/true.
        callback.onLost(network);
        UnityHost.onUnityMain(() -> {});
        assertEquals("[true/false, true/true, false/true]", heard.toString());

        // Passing null is expected to unregister the network callback.
        NetworkMonitor.setCallback(null);
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }
}
