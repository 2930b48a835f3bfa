// Stand-in for the Fenriro effects SDK (a renderer, not served): camera settings.
package com.fenriro.sdk.internal.utils;

import android.util.Size;

public final class CameraUtils {
    public static Size forcedPreviewSize;
    public static boolean isEmulator;
}
