package com.torvozo.cosapp.startup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookInitializerTest {
    /** androidx.startup's provider (manifest) runs FacebookInitializer after its workaround. */
    @Test
    public void startupProviderTurnsOffIapLoggingAsFeatureManagerReadsIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        String stored = app.getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0)
                .getString(FeatureManager.Feature.IapLogging.toKey(), null);
        assertEquals(FacebookSdk.getSdkVersion(), stored);
    }
}
