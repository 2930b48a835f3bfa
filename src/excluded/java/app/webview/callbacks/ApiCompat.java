/*
 * Static wrappers that each forward their arguments to one platform call: force-dark off for
 * WebView settings, opening a content URI as an image asset, system contextual notification
 * actions, and popup touch modality.
 */
package app.webview.callbacks;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;

import java.io.FileNotFoundException;

import popup.TouchablePopupWindow;

public final class ApiCompat {
    public static void disableForceDark(WebSettings settings) {
        // 0 is WebSettings.FORCE_DARK_OFF.
        settings.setForceDark(0);
    }

    public static AssetFileDescriptor openImageAsset(ContentResolver resolver, Uri uri, Bundle options) throws FileNotFoundException {
        return resolver.openTypedAssetFile(uri, "image/*", options, null);
    }

    public static void setContextualActionsAllowed(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void disableTouchModal(TouchablePopupWindow popupWindow) {
        popupWindow.setTouchModal(false);
    }
}
