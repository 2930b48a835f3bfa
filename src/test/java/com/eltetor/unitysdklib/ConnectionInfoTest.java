/*
 * Checks how ConnectionInfo maps the active network to a type code and reads the carrier name.
 * Before each lookup, shadow capabilities are set on the active network.
 */
package com.eltetor.unitysdklib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the active network's capabilities on each call: one transport, INTERNET, and
     * VALIDATED only when asked. No state carries over between the asserts.
     */
    private int typeWith(int transport, boolean validated) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return ConnectionInfo.getConnectionType(app);
    }

    @Test
    public void reportsTheValidatedTransportAndTheCarrier() {
        // Ethernet gives 1, Wi-Fi 2 and cellular 3 when validated. Wi-Fi without VALIDATED gives
        // 0, so validation decides before the transport does.
        assertEquals(1, typeWith(NetworkCapabilities.TRANSPORT_ETHERNET, true));
        assertEquals(2, typeWith(NetworkCapabilities.TRANSPORT_WIFI, true));
        assertEquals(3, typeWith(NetworkCapabilities.TRANSPORT_CELLULAR, true));
        assertEquals(0, typeWith(NetworkCapabilities.TRANSPORT_WIFI, false));

        // The carrier name comes from TelephonyManager's network operator name.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", ConnectionInfo.getCarrierName(app));
    }
}
