/*
 * Hands a Surface to UnityApplication.displayChanged as display index 1 and returns what that call
 * returns.
 */
package com.torvozo.corecamera.recorder;

import android.view.Surface;

import com.torvozo.util.UnityApplication;

public final class OffScreenUnityDisplay {

    private final int offscreenDisplayIndex = 1;

    public final Object setOutputSurface(Surface surface) {
        return UnityApplication.INSTANCE.displayChanged(offscreenDisplayIndex, surface);
    }
}
