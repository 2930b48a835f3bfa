/*
 * Adapts camera frames to one of two delivery routines. The instance is built with a kind and two
 * targets typed as Object, and each frame is passed on with both targets.
 */
package com.fenriro.sdk.internal.camera;

import com.torvozo.camera.FenriroCamera;

import kotlinx.coroutines.Job;

import java.nio.ByteBuffer;

/**
 * Forwards camera frames to one of two handlers, selected by {@code kind}.
 */
public final class CameraFrameRouter implements ICameraFrameReceiver {
    /**
     * 0 routes to Camera2.dispatchCameraFrame. Any other value routes to
     * FenriroCamera.forwardCameraFrame.
     */
    public final int kind;

    /**
     * The types of the targets must match the kind: two receivers for 0, or a Job and a Unity
     * receiver otherwise. A mismatch fails with ClassCastException only when a frame arrives.
     */
    public final Object primaryTarget;
    public final Object secondaryTarget;

    public CameraFrameRouter(int kind, Object primaryTarget, Object secondaryTarget) {
        this.kind = kind;
        this.primaryTarget = primaryTarget;
        this.secondaryTarget = secondaryTarget;
    }

    @Override
    public final void onCameraFrame(ByteBuffer buffer, int width, int height) {
        switch (kind) {
            case 0:
                Camera2.dispatchCameraFrame((ICameraFrameReceiver) primaryTarget, (ICameraFrameReceiver) secondaryTarget, buffer, width, height);
                return;
            default:
                FenriroCamera.forwardCameraFrame((Job) primaryTarget, (FenriroCamera.IUnityCameraFrameReceiver) secondaryTarget, buffer, width, height);
        }
    }
}
