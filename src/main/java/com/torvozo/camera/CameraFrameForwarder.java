/*
 * Adapts the camera SDK's frame callback to SimpleCamera. Each frame buffer and both int arguments
 * are passed unchanged to SimpleCamera.dispatchRawCameraFrame, along with the job, camera and
 * camera id stored at construction.
 */
package com.torvozo.camera;

import com.fenriro.sdk.internal.camera.ICameraFrameReceiver;

import kotlinx.coroutines.Job;

import java.nio.ByteBuffer;

public final class CameraFrameForwarder implements ICameraFrameReceiver {
    public final Job frameSink;
    public final SimpleCamera camera;
    public final int cameraId;
    public CameraFrameForwarder(SimpleCamera camera, Job sink, int cameraId) {
        this.frameSink = sink;
        this.camera = camera;
        this.cameraId = cameraId;
    }
    @Override
    public final void onCameraFrame(ByteBuffer bb, int length, int left) {
        SimpleCamera.dispatchRawCameraFrame(frameSink, camera, cameraId, bb, length, left);
    }
}
