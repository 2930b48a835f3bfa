/*
 * Declares a Unity-facing receiver for face results, plus a notice when the search ends.
 */
package com.torvozo.camera;

import com.torvozo.util.Unity;

@Unity
public interface IImageReceiver {
    void onFaceFound(long timestamp, int qualityCoordMinX, int qualityCoordMaxX, long id,
                     int left, int width, int angle, int num, boolean one, boolean two);

    void onSearchFinished();
}
