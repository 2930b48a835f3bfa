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

import androidx.core.graphics.drawable.IconCompat;

import com.torvozo.util.RandomKt;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import kotlin.collections.CollectionsKt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.IntCompanionObject;

import shortcut.ShortcutBuilder;
import shortcut.ShortcutSaver;
import shortcut.ShortcutCache;
import shortcut.ShortcutListener;

/*
    Shortcuts allows developers to instantiate application shortcuts
    on a device's home screen with a unique icon. These shortcuts can also be
    updated with arbitrary images.
*/

public final class Shortcuts {
    /**
     * Singleton; the static Unity entry points route through this instance.
     */
    public static final Shortcuts INSTANCE = new Shortcuts();

    private Shortcuts() {
    }


    // Creation
    @Unity
    public static final String create(String imageFile) {
        // A missing or undecodable file yields a null bitmap, and createIcon then throws a
        // NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        return INSTANCE.createShortcut(
                UnityApplication.getUnityActivity(),
                bitmap);
    }


    @Unity
    public static final String update(String shortcutId, String imageFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        return INSTANCE.updateShortcut(
                shortcutId,
                UnityApplication.getUnityActivity(),
                bitmap);
    }

    private final String getNextShortcutId() {
        // Ids are random decimal integers, so they are unordered and uniqueness is not checked
        // here.
        return String.valueOf(RandomKt.random(IntCompanionObject.INSTANCE, Integer.MAX_VALUE));
    }

    private final int getToPx(Number dp) {
        // Converts dp to pixels with the system display density, truncated by the cast; for
        // example, 108 dp at density 2.75 gives 297 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.floatValue(),
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Builds a shortcut that launches cn via ACTION_MAIN and is labelled with the app name. Throws
     * IllegalArgumentException if that label is empty; the intent check cannot fail, since exactly
     * one intent is set.
     */
    private final ShortcutBuilder makeShortcutInfo(
            Context mContext,
            IconCompat icon,
            String shortcutId,
            ComponentName cn) {

        CharSequence name = mContext.getPackageManager().getApplicationLabel(mContext
                .getApplicationInfo());
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);

        ShortcutBuilder shortcut = new ShortcutBuilder();
        shortcut.context = mContext;
        shortcut.id = shortcutId;
        shortcut.intents = new Intent[]{intent};
        shortcut.shortLabel = name;
        shortcut.activity = cn;
        shortcut.icon = icon;

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }
        Intent[] intents = shortcut.intents;
        if (intents == null || intents.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }
        return shortcut;
    }

    public final IconCompat createIcon(Bitmap foregroundBitmap) {
        // The source is scaled to fill the 108 dp adaptive icon square, then drawn again into a 72
        // dp square spanning 17 to 89 dp on each axis.
        int iconLength = 108;

        // Canvas needs a mutable bitmap; the ARGB_8888 copy stays mutable even if scaling returns
        // it unchanged.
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
        // The original bitmap, not the scaled copy, is drawn, so a smaller version of the image
        // sits on top of the enlarged one.
        adaptiveIconCanvas.drawBitmap(foregroundBitmap, null, notiRect, null);

        // Adaptive type lets the launcher mask the bitmap to its own icon shape.
        IconCompat icon = new IconCompat(IconCompat.TYPE_ADAPTIVE_BITMAP);
        icon.mObj1 = outBitmap;
        return icon;
    }


    public final String createShortcut(Activity target, Bitmap image) {
        Context context = target.getApplicationContext();
        IconCompat icon = createIcon(image);
        String shortcutId = getNextShortcutId();

        ComponentName cn = target.getComponentName();

        ShortcutBuilder shortcut =
                makeShortcutInfo(context, icon, shortcutId, cn);

        // Action and request code are constant, so every call reuses the same PendingIntent for
        // the pin callback.
        Intent pinnedShortcutCallbackIntent = new Intent("general.intent.action.SHORTCUT_ADDED");

        PendingIntent broadcast =
                PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
        IntentSender intentSender = broadcast.getIntentSender();


        ShortcutManager mgr = context.getSystemService(ShortcutManager.class);

        // True means only that the launcher will ask the user, so the id is returned before the
        // pin is confirmed. Failure returns an error string rather than null, so callers must
        // check for the "ERROR:" prefix.
        if (mgr.requestPinShortcut(shortcut.toShortcutInfo(), intentSender)) {
            return shortcut.id;
        }
        else {
            return "ERROR: Launcher does not support shortcuts";
        }
    }


    public final String updateShortcut(String shortcutId, Activity target, Bitmap image) {
        Context context = target.getApplicationContext();
        // Updates use the plain bitmap as is, not the adaptive icon built by createIcon.
        IconCompat icon = new IconCompat(IconCompat.TYPE_BITMAP);
        icon.mObj1 = image;
        ComponentName cn = target.getComponentName();

        ShortcutBuilder mShortcutBuilder = makeShortcutInfo(context, icon, shortcutId, cn);

        List<ShortcutBuilder> shortcuts = CollectionsKt.mutableListOf(new ShortcutBuilder[]{mShortcutBuilder});

        // Up to API 31 the list is copied into an ArrayList, which the removal loop below (API 29
        // and lower) needs to be mutable.
        if (Build.VERSION.SDK_INT <= 31) {
            shortcuts = new ArrayList<ShortcutBuilder>(shortcuts);
        }

        if (Build.VERSION.SDK_INT <= 29) {
            // Up to Android Q, URI-based icons are loaded as normal
                // bitmaps before pushing into ShortcutManager; shortcuts
                // whose icon cannot be loaded are dropped.

                for (final ShortcutBuilder shortcut : new ArrayList<ShortcutBuilder>(shortcuts)) {

                    boolean keep = true;
                    IconCompat icon1 = shortcut.icon;
                    // With the single TYPE_BITMAP icon built above, this loop always keeps the
                    // shortcut; only null or URI icons can be dropped.
                    if (icon1 != null) {
                        int resType = icon1.mType;
                        if (resType == IconCompat.TYPE_URI_ADAPTIVE_BITMAP || resType == IconCompat.TYPE_URI) {
                            // 1. Load the icon's URI as a normal bitmap
                            InputStream is = icon1.getUriInputStream(context);
                            // Counts as a failure until the URI decodes to a bitmap.
                            keep = false;
                            if (is != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                if (bitmap != null) {
                                    // 2. Create a new IconCompat from the loaded Bitmap
                                    IconCompat newIcon;
                                    if (resType == IconCompat.TYPE_URI_ADAPTIVE_BITMAP) {
                                        newIcon = new IconCompat(IconCompat.TYPE_ADAPTIVE_BITMAP);
                                        newIcon.mObj1 = bitmap;
                                    } else {
                                        newIcon = new IconCompat(IconCompat.TYPE_BITMAP);
                                        newIcon.mObj1 = bitmap;
                                    }
                                    shortcut.icon = newIcon;
                                    keep = true;
                                }
                            }
                        }

                    } else {
                        keep = false;
                    }
                    if (!keep) {
                        shortcuts.remove(shortcut);
                    }
            }
        }


        // add shortcuts for short label + icon
        ArrayList<ShortcutInfo> mShortcutInfos = new ArrayList<>();

        for (ShortcutBuilder shortcut: shortcuts) {
            mShortcutInfos.add(shortcut.toShortcutInfo());
        }

        // updateShortcuts only changes existing shortcuts with matching ids and returns false when
        // the call is rate-limited.
        boolean success = context.getSystemService(ShortcutManager.class)
                .updateShortcuts(mShortcutInfos);

        if (success) {
            // Load the optional shortcut saver and shortcut listener implementations
            if (ShortcutCache.saver == null) {
                try {
                    ShortcutCache.saver = (ShortcutSaver) Class.forName("androidx.sharetarget.ShortcutInfoCompatSaverImpl", false,
                            ShortcutCache.class.getClassLoader()).getMethod("getInstance", Context.class)
                            .invoke(null, context);
                } catch (Exception e) {}
                if (ShortcutCache.saver == null) {
                    ShortcutCache.saver = new ShortcutSaver.NoOp();
                }
            }
            ShortcutCache.saver.addShortcuts();
            // Listeners are discovered once, from this package's activities that declare the
            // listener meta-data; classes that fail to load are skipped silently.
            if (ShortcutCache.listeners == null) {
                ArrayList<ShortcutListener> listeners = new ArrayList<>();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent("androidx.core.content.pm.SHORTCUT_LISTENER");
                intent.setPackage(context.getPackageName());
                for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo == null) {
                        continue;
                    }
                    BaseBundle metaData = activityInfo.metaData;
                    if (metaData == null) {
                        continue;
                    }
                    String listenerClass = metaData.getString("androidx.core.content.pm.shortcut_listener_impl");
                    if (listenerClass == null) {
                        continue;
                    }
                    try {
                        listeners.add((ShortcutListener) Class.forName(listenerClass, false, ShortcutCache.class.getClassLoader())
                                .getMethod("getInstance", Context.class).invoke(null, context));
                    } catch (Exception e) {}
                }
                // Keeps any list another thread assigned while this one was being built.
                if (ShortcutCache.listeners == null) {
                    ShortcutCache.listeners = listeners;
                }
            }
        }
        else {
            // Failure returns an error string in place of the id.
            return "ERROR: Update call failed or is rate-limited, try again later";
        }

        return shortcutId;
    }

}
