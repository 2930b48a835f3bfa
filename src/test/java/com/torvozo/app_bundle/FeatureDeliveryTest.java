package com.torvozo.app_bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.torvozo.util.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureDeliveryTest {
    private static int statusAfterWaiting(String module) throws InterruptedException {
        for (int i = 0; i < 500 && FeatureDelivery.getFeatureModuleStatus(module) == 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return FeatureDelivery.getFeatureModuleStatus(module);
    }

    @Test
    public void modulesInstallThroughTheLocalTestingManagerAndAMissingOneFails() throws Exception {
        // What a local-testing bundle build gives: the local_testing_dir meta-data with the module
        // APKs under it, and the splits metadata (here with no language splits).
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("local_testing_dir", "local_testing");
        info.applicationInfo.metaData.putInt("com.android.vending.splits", android.R.layout.simple_list_item_1);
        File dir = new File(app.getExternalFilesDir(null), "local_testing");
        dir.mkdirs();
        Files.write(new File(dir, "unitranslate_dynamicfeature.apk").toPath(), new byte[] {1});
        Files.write(new File(dir, "local_testing_config.xml").toPath(), "<local-testing-config/>".getBytes());
        UnityHost.start();
        Field mlKit = MlKitContext.class.getDeclaredField("instance"); // set up by earlier tests in this JVM
        mlKit.setAccessible(true);
        mlKit.set(null, null);

        String module = "unitranslate_dynamicfeature";
        assertEquals(0, FeatureDelivery.getFeatureModuleStatus(module));
        FeatureDelivery.downloadFeature(module);
        assertEquals(2, FeatureDelivery.getFeatureModuleStatus(module));
        assertEquals(1, statusAfterWaiting(module));
        // installed translation module: ML Kit set up; a second set-up is no error for Unity
        assertEquals(app, MlKitContext.getInstance().getApplicationContext());
        FeatureDelivery.initMlKit();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals("", FeatureDelivery.getInstalledLanguages());

        // no APK for the voice module: the request fails and Unity reads the error code
        FeatureDelivery.downloadFeature("vivox_dynamicfeature");
        assertEquals(3, statusAfterWaiting("vivox_dynamicfeature"));
    }
}
