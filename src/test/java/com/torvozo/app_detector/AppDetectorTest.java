/*
 * Checks AppDetector and the package helper against apps installed in Robolectric's package
 * manager: whether a package counts as installed, launching it or reporting an error to Unity, and
 * a MessagePack buffer that lists installed apps. setUp builds the activity, points UnityPlayer at
 * it, registers camera and microphone as dangerous permissions, and installs one enabled and one
 * disabled app, so each test starts from these.
 */
package com.torvozo.app_detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AppDetectorTest {
    private BestFullscreenActivity activity;
    private ShadowPackageManager pm;

    /** Installs a launchable app that asks for the camera (granted) and the microphone (not). */
    private void installApp(String name, boolean enabled, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        info.firstInstallTime = firstInstallTime;
        // Last update is one millisecond after install, so the two packed times can be told apart.
        info.lastUpdateTime = firstInstallTime + 1;
        info.requestedPermissions = new String[] {"android.permission.RECORD_AUDIO", "android.permission.INTERNET", "android.permission.CAMERA"};
        // The flags run parallel to the requested names: RECORD_AUDIO gets 0, INTERNET and CAMERA
        // are granted.
        info.requestedPermissionsFlags = new int[] {0, PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        pm.installPackage(info);
        // A MAIN/LAUNCHER filter on an activity gives the package a launch intent, which launchApp
        // needs to start it.
        ComponentName main = new ComponentName(name, name + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BestFullscreenActivity.class).create().start().resume().get();
        // AppDetector reaches the activity through UnityPlayer.currentActivity; clearing the
        // messages makes index 0 this test's first message.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sentMessages.clear();
        pm = shadowOf(activity.getPackageManager());
        // Only these two are declared dangerous; INTERNET is not, so it is left out of the packed
        // list.
        for (String dangerous : new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = dangerous;
            permission.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            pm.addPermissionInfo(permission);
        }
        // An install time of 5,000,000,000,000 ms puts this app ahead of the other, whose time is
        // 1.
        installApp("com.example.game", true, 5_000_000_000_000L);
        installApp("com.example.off", false, 1L);
    }

    @Test
    public void detectsAndLaunchesInstalledApps() {
        assertTrue(AppDetector.isPackageInstalled("com.example.game"));
        // A disabled app counts as not installed, just like one that is absent.
        assertFalse(AppDetector.isPackageInstalled("com.example.off"));
        assertFalse(AppDetector.isPackageInstalled("com.example.none"));

        AppDetector.launchApp("com.example.game");
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        AppDetector.launchApp("com.example.none");
        // For an unknown package no activity is started and the error goes to Unity's
        // ReportNativeError.
        assertEquals("NativePluginListener.ReportNativeError(cannot launch com.example.none because the app is not found)",
                UnityPlayer.sentMessages.get(0).toString());
    }

    @Test
    public void packsInstalledAppsNewestFirstWithTheirDangerousPermissions() throws Exception {
        ByteBuffer buffer = PackageHelperKt.getInstalledAppsInfoBuffer();
        // The buffer is left with its position at the end of the packed data, so position is the
        // length; flip sets the limit there and the position back to 0.
        byte[] bytes = new byte[buffer.position()];
        buffer.flip();
        buffer.get(bytes);
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes);
        int count = unpacker.unpackArrayHeader();
        // At least two, since the environment may hold other packages too.
        assertTrue(count >= 2);
        assertEquals("com.example.game", unpacker.unpackString());
        // Read here in this order: package name, a boolean that is false for this app, first
        // install time, last update time, then dangerous permission names without their prefix,
        // whether granted or not.
        assertFalse(unpacker.unpackBoolean());
        assertEquals(5_000_000_000_000L, unpacker.unpackLong());
        assertEquals(5_000_000_000_001L, unpacker.unpackLong());
        assertEquals("CAMERA", unpacker.unpackString());
        assertEquals("RECORD_AUDIO", unpacker.unpackString());
    }
}
