/*
 * Factory that builds a CoreCamera delivering frames to the given callbacks.
 */
package com.torvozo.corecamera;

public interface CameraCreator {
    CoreCamera create(IFrameCallbacks callbacks);
}
