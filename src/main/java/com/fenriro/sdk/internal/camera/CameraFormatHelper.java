/*
 * Chooses the camera preview pixel format and remembers it. On Samsung devices it always picks
 * YUV_420_888. On other devices it reads a value stored in the default SharedPreferences by
 * savePreferablePreviewFormat. The preference key includes both the app version code and the OS
 * SDK level, so an app update or OS upgrade starts again from the RGBA_8888 default.
 */
package com.fenriro.sdk.internal.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class CameraFormatHelper {

    /**
     * Matches when either Build.MANUFACTURER or Build.BRAND contains the argument after
     * lowercasing. The argument is not lowercased, so callers must pass it in lowercase.
     */
    private static boolean isBrand(String brand) {
        boolean result = false;

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.toLowerCase(Locale.ENGLISH).contains(brand)) {
            result = true;
        }

        String brand_ = Build.BRAND;
        if (!result && brand_ != null && brand_.toLowerCase(Locale.ENGLISH).contains(brand)) {
            result = true;
        }

        return result;
    }

    @SuppressLint("SwitchIntDef")
    public static String decodePreviewFormat(int format) {
        String name;
        switch (format) {
            case PixelFormat.RGBA_8888: {
                name = "PixelFormatType.RGBA_8888";
                break;
            }
            case ImageFormat.YUV_420_888: {
                name = "ImageFormat.YUV_420_888";
                break;
            }
            default: {
                name = "UnknownFormat[" + format + ']';
                break;
            }
        }
        return name;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    private static long getVersionCode(Context c) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    private static String getPreviewFormatKey(Context c) {
        // Both numbers are written in hex, so version code 26 on SDK 33 gives
        // "CAMERA.FORMAT.1a.21".
        return "CAMERA.FORMAT." + Long.toHexString(getVersionCode(c)) + "." + Long.toHexString(Build.VERSION.SDK_INT);
    }

    public static int getPreferablePreviewFormat(Context c) {
        if (CameraFormatHelper.isBrand("samsung")) {
            return ImageFormat.YUV_420_888;
        }

        String key = getPreviewFormatKey(c);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // RGBA_8888 is the default when no value has been saved for this key.
        int format = sp.getInt(key, PixelFormat.RGBA_8888);
        switch (format) {
            case PixelFormat.RGBA_8888:
            case ImageFormat.YUV_420_888:
                break;
            // A stored value other than the two supported formats falls back to RGBA_8888, so no
            // other format is ever returned.
            default:
                format = PixelFormat.RGBA_8888;
                break;
        }
        return format;
    }

    /**
     * Stores the format without checking it, and apply() writes it asynchronously. An unsupported
     * value is filtered out on the next read.
     */
    public static void savePreferablePreviewFormat(Context c, int format) {
        String key = getPreviewFormatKey(c);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(key, format);
        e.apply();
    }
}
