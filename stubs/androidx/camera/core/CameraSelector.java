// Stand-in for CameraX (androidx.camera.core.CameraSelector), not served on Maven Central: picks a
// camera by lens facing (the values of android.hardware.Camera.CameraInfo.facing).
package androidx.camera.core;

import android.hardware.Camera;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(Camera.CameraInfo.CAMERA_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(Camera.CameraInfo.CAMERA_FACING_BACK);

    final int facing;

    private CameraSelector(int facing) {
        this.facing = facing;
    }
}
