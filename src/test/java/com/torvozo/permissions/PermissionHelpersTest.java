/*
 * Checks PermissionHelpers against a resumed BestFullscreenActivity set as
 * UnityPlayer.currentActivity. Each helper is called with no arguments, and the test inspects the
 * intent it started through the activity's shadow. The settings test walks four screens in order,
 * consuming one started intent each. The location test compares provider states: only the disabled
 * case should start a resolution for result.
 */
package com.torvozo.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelpersTest {
    private BestFullscreenActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BestFullscreenActivity.class).create().start().resume().get();
        UnityPlayer.currentActivity = activity;
        shadow = shadowOf(activity);
    }

    @Test
    public void opensTheSettingsScreens() {
        // Robolectric reports notifications as enabled by default, so the helper's check reads
        // true.
        assertTrue(PermissionHelpers.areNotificationsEnabled());
        PermissionHelpers.openNotificationsSettings();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        PermissionHelpers.openThisAppSettings();
        intent = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The details screen is addressed through a package: URI rather than through an extra.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        PermissionHelpers.openCleanupStorageOrSettings();
        assertEquals(StorageManager.ACTION_MANAGE_STORAGE, shadow.getNextStartedActivity().getAction());

        // Play services' account settings are missing here: the general settings open instead
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        // The default category is required because implicit startActivity matches only filters
        // that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        PermissionHelpers.openGoogleAccountSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void locationFlowShowsTheResolutionOnlyWhenLocationIsOff() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(PermissionHelpers.isLocationServicesEnabled());
        PermissionHelpers.turnOnLocationServicesFlow();
        shadowOf(Looper.getMainLooper()).idle();
        // With GPS on, the flow must start nothing for result.
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers are turned off, since either one left on would count as enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(PermissionHelpers.isLocationServicesEnabled());
        PermissionHelpers.turnOnLocationServicesFlow();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult resolution = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(1, resolution.requestCode);
    }
}
