/*
 * Callback that receives one camera frame buffer with its width and height.
 */
package com.fenriro.sdk.internal.camera;

import java.nio.ByteBuffer;

public interface ICameraFrameReceiver {

    void onCameraFrame(ByteBuffer buffer, int width, int height);
}
