/*
 * Lets the page set the video-call state, store two DataStorage values and check camera and
 * microphone access. setVideoCallActive and the permission dialog go to the activity's UI thread;
 * the two setters write at once through the context. requestPermissions answers from the grant
 * state at the moment of the call and only hands the missing list to the dialog, so the page
 * learns of a later grant only by calling again.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pribelia.core.DataStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's "Android" bridge. Its methods run on the WebView's bridge thread, so UI work is
 * posted to the activity.
 */
public final class WebViewJsInterface {
    /**
     * The context is used for the grant checks and the DataStorage writes; the activity is used
     * for the UI thread and as the dialog's parent.
     */
    public final Context context;
    public final Activity activity;

    public WebViewJsInterface(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @JavascriptInterface
    public final void setVideoCallActive(boolean active) {
        // Returns before the update runs, so a bridge call made straight after this may still see
        // the old state.
        this.activity.runOnUiThread(new CallActiveUpdater(active));
    }

    /**
     * Returns true when the camera and microphone are granted; otherwise asks for the missing
     * ones (after a dialog naming them) and returns false.
     */
    @JavascriptInterface
    public final boolean requestPermissions() {
        // Keeps the order of requiredPermissions, so the dialog text and the list handed to the OK
        // button follow that order.
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : (List<String>) PermissionsHolder.requiredPermissions$delegate.getValue()) {
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        // When every required permission is already granted, no dialog is shown.
        if (ungrantedPermissions.isEmpty()) {
            return true;
        }
        // Joins the names with " and " and no prefix, suffix or limit, each permission passed
        // through PermissionNameMapper; two missing ones read "A and B".
        String names = kotlin.collections.CollectionsKt.joinToString(ungrantedPermissions, " and ", "", "", -1, "...", PermissionNameMapper.INSTANCE);
        // Cancel has no listener and only closes the dialog, so nothing is asked.
        this.activity.runOnUiThread(() -> new AlertDialog.Builder(this.activity)
                .setTitle("Permissions needed")
                .setMessage("Video calls need access to the " + names + ".")
                .setPositiveButton("OK", new DialogButtonListener(this.activity, ungrantedPermissions, 0))
                .setNegativeButton("Cancel", null)
                .show());
        // False comes back before the user has answered the dialog.
        return false;
    }

    @JavascriptInterface
    public final void setApiKey(String key) {
        // The key is stored as given, with no check on its content.
        DataStorage.INSTANCE.setApiKey(this.context, key);
    }

    @JavascriptInterface
    public final void setCoStreamObsPageEndpoint(String endpoint) {
        DataStorage.INSTANCE.setCoStreamObsPageEndpoint(this.context, endpoint);
    }
}
