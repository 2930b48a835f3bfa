/*
 * Lets Unity code check whether another app is present and enabled, and launch it, through the
 * Unity activity's PackageManager.
 */
package com.torvozo.app_detector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

public class AppDetector {
    @Unity
    public static boolean isPackageInstalled(String packageName) {
        try {
            PackageManager packageManager = UnityApplication.getUnityActivity().getPackageManager();
            // API 33 and later use the ApplicationInfoFlags overload. Both branches return the
            // enabled flag, so an installed but disabled app reports false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0)).enabled;
            } else {
                //noinspection deprecation
                return packageManager.getApplicationInfo(packageName, 0).enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as not installed rather than an error.
            return false;
        }
    }

    @Unity
    public static void launchApp(String packageName) {
        Context context = UnityApplication.getUnityActivity();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means there is no launchable activity; this is reported to Unity
        // instead of throwing.
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            UnityApplication.reportPluginError("cannot launch " + packageName + " because the app is not found");
        }
    }
}
