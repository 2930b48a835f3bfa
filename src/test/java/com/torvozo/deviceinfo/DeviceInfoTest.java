package com.torvozo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

// A sandbox of its own (the instrumented class only sets it apart): the quality level and Unity's
// player are found once a process, and this test needs its own.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvozo.deviceinfo.DeviceInfo")
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "en-w400dp-h700dp")
    public void answersUnitysDeviceQuestions() {
        PlayerTestActivity activity = Robolectric.buildActivity(PlayerTestActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1_500_000_000L;
        memory.totalMem = 3584L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf(activity.getSystemService(PowerManager.class)).setCurrentThermalStatus(3);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});

        // a locale without a country gives the default country
        assertEquals("US", DeviceInfo.GetCountryCode());
        assertEquals("en", DeviceInfo.GetLanguageCode());
        assertEquals("arm64-v8a,armeabi-v7a", DeviceInfo.GetSupportedAbis());
        assertEquals("3_THERMAL_STATUS_SEVERE", DeviceInfo.GetThermalStatus());
        assertEquals(1_500_000_000L, DeviceInfo.GetAvailableMemory());
        assertEquals(700, DeviceInfo.GetScreenHeight());
        assertTrue(DeviceInfo.GetTotalDiskSpace() >= DeviceInfo.GetAvailableDiskSpace());
        // 3.5 GB on a 64-bit device at API 35
        assertEquals(DeviceQualityLevel.Good, DeviceInfo.INSTANCE.GetPreferredQualityLevel(activity));
        assertFalse(DeviceInfo.IsMiUI());
    }
}
