// Stand-in for CameraX (androidx.camera.core.UseCase), which is not served on Maven Central: a use
// case that ProcessCameraProvider binds to a camera; it keeps the target rotation and resolution.
package androidx.camera.core;

import android.util.Size;

public abstract class UseCase {
    int targetRotation;
    Size targetResolution;

    UseCase(int targetRotation, Size targetResolution) {
        this.targetRotation = targetRotation;
        this.targetResolution = targetResolution;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** Rotation (degrees) that turns the sensor image upright for the target rotation. */
    int rotationDegrees(int sensorOrientation) {
        return ((sensorOrientation - targetRotation * 90) % 360 + 360) % 360;
    }
}
