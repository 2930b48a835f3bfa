/*
 * Static helpers, most marked @Unity, report permission, notification and location state and open
 * system settings screens. The no-argument entry points take the activity from
 * UnityApplication.getUnityActivity() and pass it to an overload that takes a Context or Activity.
 * The location flow builds a high-accuracy request in turnOnLocationServicesFlow and checks it
 * with the Play services SettingsClient. If the check fails, resolveLocationFailure shows the
 * system dialog that lets the user change the settings. Two of the settings openers fall back to
 * the general settings screen when their specific screen can't be started.
 */
package com.torvozo.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.Settings;


import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.PermissionChecker;

public class PermissionHelpers {
    
    
    @Unity
    public static boolean areNotificationsEnabled() {
        // Reports the app-wide switch the user can use to block notifications, using the Unity
        // activity as the context.
        return NotificationManagerCompat.from(UnityApplication.getUnityActivity()).areNotificationsEnabled();
    }

    @Unity
    public static void openNotificationsSettings() {
        Activity activity = UnityApplication.getUnityActivity();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE selects which app's notification page opens; here it is the running
        // app's own package.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    @Unity
    public static void openGoogleAccountSettings() {
        try {
            // The action is resolved only inside the Google Play services package because
            // setPackage limits the intent to it.
            Intent intent = new Intent("com.android.settings.action.EXTRA_SETTINGS")
                    .setPackage("com.google.android.gms")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            UnityApplication.getUnityActivity().startActivity(intent);
        }
        catch (Exception e) {
            // Any exception, including ActivityNotFoundException when nothing handles the action,
            // falls back to the general settings screen.
            openSettings();
        }
    }


    @Unity
    public static void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityApplication.getUnityActivity().startActivity(intent);
    }


    /**
     * A null context falls back to the Unity activity, so callers may pass null.
     */
    public static boolean isGranted(String permission, Context context) {
        if (context == null) {
            context = UnityApplication.getUnityActivity();
        }

        // PermissionChecker also takes app-op state into account, so both PERMISSION_DENIED and
        // PERMISSION_DENIED_APP_OP make this return false.
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps a Behaviour to its runtime permission, CAMERA or RECORD_AUDIO; context may be null and
     * is passed straight on to isGranted.
     */
    public static boolean hasPermissions(Context context, Behaviour behaviourType) {
        boolean hasPermissions = true;

        switch (behaviourType) {
            case Camera :
                hasPermissions = isGranted(Manifest.permission.CAMERA, context);
                break;
            case Microphone :
                hasPermissions = isGranted(Manifest.permission.RECORD_AUDIO, context);
                break;
            // Both current constants have cases, so this branch runs only for a constant added
            // later without one; it logs and reports the permission as not granted.
            default :
                Pog.INSTANCE.wtf("Permissions", "hasPermissions encountered unimplemented permission type " + behaviourType.name());
                hasPermissions = false;
                break;
        }

        return hasPermissions;
    }


    @Unity
    public static boolean isLocationServicesEnabled() {
        return isLocationServicesEnabled(UnityApplication.getUnityActivity());
    }

    @Unity
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is queried in its own try, so an exception from one leaves its flag false
        // without skipping the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        // Location counts as on when either provider is enabled; for example, GPS off and network
        // on returns true.
        return gps_enabled || network_enabled;
    }


    @Unity
    public static void turnOnLocationServicesFlow() {
        Activity activity = UnityApplication.getUnityActivity();
        turnOnLocationServicesFlow(activity);
    }
    /**
     * Asynchronous: the method returns at once, and the result arrives later through listeners
     * tied to the activity.
     */
    public static void turnOnLocationServicesFlow(Activity activity) {
        ArrayList<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
        LocationRequest locationRequest = new LocationRequest();

        // A high-accuracy request makes the settings check fail whenever the device settings can't
        // deliver that level, and that failure is what starts the resolution dialog.
        locationRequest.setWaitForAccurateLocation(true);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequests.add(locationRequest);

        SettingsClient settingsClient = new SettingsClient(activity);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        // Asks the settings client whether the location settings satisfy the request
        Task result = settingsClient.checkLocationSettings(settingsRequest);

        result.addOnSuccessListener(activity, response -> {
            // All location settings are satisfied.
        });
        // Failures go to resolveLocationFailure with the same activity that hosts the dialog.
        result.addOnFailureListener(activity, e -> resolveLocationFailure(activity, e));
    }

    /**
     * Only a ResolvableApiException leads to a dialog; any other failure is dropped without
     * notice.
     */
    public static void resolveLocationFailure(Activity activity, Exception e) {
        if (e instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                // The dialog's outcome goes to the activity's onActivityResult with request code
                // 1; nothing here reads it.
                resolvable.startResolutionForResult(activity,
                        1);
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }


    @Unity
    public static void openThisAppSettings() {
        openThisAppSettings(UnityApplication.getUnityActivity());
    }
    private static void openThisAppSettings(Activity activity) {
        // The package: URI chooses this app's own details page.
        Intent intent = new
                Intent(android.provider.Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the details screen out of the back stack and
        // the recents list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }


    @Unity
    public static void openCleanupStorageOrSettings() {
        openCleanupStorageOrSettings(UnityApplication.getUnityActivity());
    }
    private static void openCleanupStorageOrSettings(Activity activity) {
        // Tries the system storage-cleanup screen first; ActivityNotFoundException falls back to
        // general settings.
        Intent intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
