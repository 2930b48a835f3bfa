/*
 * Creates and updates home-screen shortcuts that relaunch the calling activity with an icon made
 * from an image file. The static Unity entry points create and update decode the file and delegate
 * to the singleton INSTANCE. Both return either a shortcut id or a string starting with "ERROR:".
 * createShortcut turns the image into an adaptive icon, picks a random numeric id and asks the
 * launcher to pin the shortcut. updateShortcut rebuilds the shortcut under an existing id with a
 * plain bitmap icon, so it needs the id that create returned.
 */
package com.torvozo.shortcuts;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.torvozo.util.RandomKt;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import kotlin.collections.CollectionsKt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.IntCompanionObject;

/*
    Shortcuts allows developers to instantiate application shortcuts
    on a device's home screen with a unique icon. These shortcuts can also be
    updated with arbitrary images.
*/

public final class Shortcuts {
    /**
     * Singleton that the static Unity entry points delegate to.
     */
    public static final Shortcuts INSTANCE = new Shortcuts();

    private Shortcuts() {
    }


    // Creation
    @Unity
    public static final String create(String imageFile) {
        // A missing or undecodable file yields a null bitmap, which is reported as an error
        // string.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        if (bitmap == null) {
            return "ERROR: Image file could not be decoded";
        }
        // On success the result is the new shortcut id, which a later update call must pass back.
        return INSTANCE.createShortcut(
                UnityApplication.getUnityActivity(),
                bitmap);
    }


    @Unity
    public static final String update(String shortcutId, String imageFile) {
        // The image is decoded the same way as in create, with the same error string when decoding
        // fails.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        if (bitmap == null) {
            return "ERROR: Image file could not be decoded";
        }
        return INSTANCE.updateShortcut(
                shortcutId,
                UnityApplication.getUnityActivity(),
                bitmap);
    }

    private final String getNextShortcutId() {
        // The id is the decimal text of a random int drawn by RandomKt.random with
        // Integer.MAX_VALUE as the bound.
        return String.valueOf(RandomKt.random(IntCompanionObject.INSTANCE, Integer.MAX_VALUE));
    }

    /**
     * Converts dp to pixels using the system display metrics; for example, at density 2.0, 108 dp
     * becomes 216 px, and the int cast drops any fraction.
     */
    private final int getToPx(Number dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.floatValue(),
                Resources.getSystem().getDisplayMetrics());
    }

    private final ShortcutInfoCompat makeShortcutInfo(
            Context context,
            IconCompat icon,
            String shortcutId,
            ComponentName cn) {

        // The app's label becomes the shortcut's short label.
        CharSequence name = context.getPackageManager().getApplicationLabel(context
                .getApplicationInfo());
        // Launching the shortcut starts the given component with ACTION_MAIN.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);

        ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(context, shortcutId);
        shortcut.setIntents(new Intent[]{intent});
        shortcut.setShortLabel(name);
        shortcut.setActivity(cn);
        shortcut.setIcon(icon);

        // The label is checked after the builder is filled but before build(); an empty app label
        // throws IllegalArgumentException out of both create and update.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }
        Intent[] intents = new Intent[]{intent};
        if (intents == null || intents.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }
        return shortcut.build();
    }

    /**
     * Scales a copy of the image to the 108 dp adaptive-icon square, then draws the original again
     * inside it at 72 dp. At density 1 the canvas is 108x108 px and the inner rectangle runs from
     * (17,17) to (89,89).
     */
    public final IconCompat createIcon(Bitmap foregroundBitmap) {
        int iconLength = 108;

        // Copying to ARGB_8888 gives a mutable bitmap in a known pixel format before it is scaled
        // and drawn on.
        Bitmap outBitmap = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

        outBitmap = Bitmap.createScaledBitmap(outBitmap,
                getToPx(iconLength),
                getToPx(iconLength),
                true);


        Canvas adaptiveIconCanvas = new Canvas(outBitmap);

        int sizeContainer = getToPx(17);
        int sizeIcon = getToPx(72);

        Rect notiRect = new Rect(sizeContainer, sizeContainer,
                sizeContainer + sizeIcon,
                sizeContainer + sizeIcon
        );
        adaptiveIconCanvas.drawBitmap(foregroundBitmap, null, notiRect, null);

        // As an adaptive bitmap, the launcher masks the result to its own icon shape and crops the
        // outer edge, which the inset image avoids.
        IconCompat icon = IconCompat.createWithAdaptiveBitmap(outBitmap);
        return icon;
    }


    public final String createShortcut(Activity target, Bitmap image) {
        Context context = target.getApplicationContext();
        IconCompat icon = createIcon(image);
        String shortcutId = getNextShortcutId();

        ComponentName cn = target.getComponentName();

        ShortcutInfoCompat shortcut =
                makeShortcutInfo(context, icon, shortcutId, cn);

        // The launcher broadcasts this intent when it confirms the pin; the PendingIntent uses
        // request code 0 and is immutable.
        Intent pinnedShortcutCallbackIntent = new Intent("general.intent.action.SHORTCUT_ADDED");

        PendingIntent broadcast =
                PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
        IntentSender intentSender = broadcast.getIntentSender();


        ShortcutManager mgr = context.getSystemService(ShortcutManager.class);

        // False means the launcher can't pin shortcuts. True only means the request was sent, so
        // the returned id may never be pinned if the user declines.
        if (mgr.requestPinShortcut(shortcut.toShortcutInfo(), intentSender)) {
            return shortcut.getId();
        }
        else {
            return "ERROR: Launcher does not support shortcuts";
        }
    }


    public final String updateShortcut(String shortcutId, Activity target, Bitmap image) {
        Context context = target.getApplicationContext();
        // Unlike createShortcut, this uses the raw bitmap as a plain icon, with no adaptive
        // scaling or inset.
        IconCompat icon = IconCompat.createWithBitmap(image);
        ComponentName cn = target.getComponentName();

        ShortcutInfoCompat shortcut = makeShortcutInfo(context, icon, shortcutId, cn);

        // Wraps the single shortcut in a mutable list for the bulk update call.
        List<ShortcutInfoCompat> shortcuts = CollectionsKt.mutableListOf(new ShortcutInfoCompat[]{shortcut});

        // updateShortcuts only changes existing shortcuts with matching ids and returns false when
        // the call is rate-limited; androidx then hands them on to its shortcut saver and listeners.
        boolean success = ShortcutManagerCompat.updateShortcuts(context, shortcuts);

        if (!success) {
            return "ERROR: Update call failed or is rate-limited, try again later";
        }

        // Returns the caller's own id unchanged, to mark success.
        return shortcutId;
    }

}
