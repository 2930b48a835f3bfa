/*
 * Exercises UnityApplication's entry points against a started activity, reading
 * UnityPlayer.sentMessages to see what reached "NativePluginListener". One test runs init() on the
 * "UnityMain" thread through UnityHost and checks that a debug broadcast and a display rotation
 * each become a Unity message. Another checks the static getters Unity calls. The last checks that
 * the keyboard notice is held until onNativePluginListenerReady().
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.constants.AppConstants;
import com.torvozo.unity_android.G4GUnityPlayer;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A sandbox of its own (the instrumented stand-in only sets it apart): init() and the plugin
// listener's readiness happen once a process, and these tests need their first time.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.unity3d.player.UnityPlayer")
public class UnityApplicationTest {
    /**
     * Returns the last recorded message in its toString form, such as
     * "NativePluginListener.Ping(1)", or null when nothing was sent, so a test can tell no message
     * from a wrong one.
     */
    private static String last() {
        List<UnityPlayer.Message> m = UnityPlayer.sentMessages;
        return m.isEmpty() ? null : m.get(m.size() - 1).toString();
    }

    @Test
    public void initForwardsDebugBroadcastsAndRotation() throws Exception {
        // init() runs while the logging build type is set; the default is restored right after, so
        // the remaining steps and later tests run with it.
        AppConstants.buildType = AppConstants.BUILD_LOGGING;
        BestFullscreenActivity activity = UnityHost.start();
        UnityHost.init();
        AppConstants.buildType = AppConstants.BUILD_DEFAULT;

        activity.sendBroadcast(new Intent("g4g.cos.action.UnitySendMessage").putExtra("method", "Ping").putExtra("argument", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NativePluginListener.Ping(1)", last());

        Display display = activity.getWindowManager().getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        shadowOf(Looper.getMainLooper()).idle();
        // Posting an empty task to "UnityMain" and waiting for it makes sure anything the rotation
        // queued on that thread has run before the last message is read.
        UnityHost.onUnityMain(() -> {});
        assertEquals("NativePluginListener.OnOrientationChanged(LandscapeLeft)", last());
        assertEquals("LandscapeLeft", UnityApplication.getOrientationString());
    }

    @Test
    public void gettersThatUnityCalls() throws Exception {
        BestFullscreenActivity activity = UnityHost.start();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals(315, UnityApplication.GetBatteryTemperatureDeciCelsius());
        assertEquals(activity.getFilesDir().getAbsolutePath(), UnityApplication.GetHiddenPersistentPath());
        assertEquals(activity.getCacheDir().getAbsolutePath(), UnityApplication.GetHiddenTemporaryCachePath());
        UnityApplication.ShowToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(3, UnityApplication.ConvertByteBuffer(ByteBuffer.wrap(new byte[] {1, 2, 3})).length);
        assertTrue(UnityApplication.checkAudioLatencySupport());
        assertTrue(UnityApplication.getLastUpdateUnixMillies() >= 0);
        assertEquals("Portrait", UnityApplication.getOrientationString());

        // An asset that exists comes back as a direct ByteBuffer; a missing one gives null and
        // leaves the exception's text for getLastIOError().
        assertTrue(UnityApplication.readAllBytesFromAssets("LocalizedStringsForPlugins/German.json").isDirect());
        assertNull(UnityApplication.readAllBytesFromAssets("missing.bin"));
        assertTrue(UnityApplication.getLastIOError().startsWith("java.io.FileNotFoundException"));
    }

    @Test
    public void pluginMessagesWaitForTheListener() throws Exception {
        BestFullscreenActivity activity = UnityHost.start();
        UnityApplication.reportPluginError("bad");
        UnityApplication.INSTANCE.reportPluginWarning("odd");
        // The error and warning reach Unity at once, while the keyboard notice from this new
        // G4GUnityPlayer is held, so only two messages are recorded before the listener is
        // reported ready.
        new G4GUnityPlayer(activity).showSoftInput("", 0, false, false, false, false, "", 0, false, false);
        assertEquals("[NativePluginListener.ReportNativeError(bad), NativePluginListener.ReportNativeWarning(odd)]",
                UnityPlayer.sentMessages.toString());

        UnityApplication.onNativePluginListenerReady();
        // The held notice arrives off the test thread, so the loop polls for up to about five
        // seconds (50 × 100 ms) until a third message appears.
        for (int i = 0; i < 50 && UnityPlayer.sentMessages.size() < 3; i++) Thread.sleep(100);
        assertEquals("NativePluginListener.KeyboardWillShowExpected()", last());
    }
}
