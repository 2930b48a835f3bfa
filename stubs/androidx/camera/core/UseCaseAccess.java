// Part of the CameraX stand-in (not served on Maven Central): lets the stand-in's
// ProcessCameraProvider attach the use cases of this package to an android.hardware.Camera.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;

public final class UseCaseAccess {
    private UseCaseAccess() {}

    public static int facing(CameraSelector selector) {
        return selector.facing;
    }

    /**
     * The first target resolution found sets both preview and picture size, whereas CameraX
     * resolves a size for each use case.
     */
    public static Size resolution(UseCase... useCases) {
        for (UseCase u : useCases) if (u.targetResolution != null) return u.targetResolution;
        return null;
    }

    public static void bind(Camera camera, int sensorOrientation, UseCase... useCases) {
        for (UseCase u : useCases) {
            if (u instanceof ImageCapture) {
                ((ImageCapture) u).camera = camera;
                ((ImageCapture) u).sensorOrientation = sensorOrientation;
            }
        }
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            for (UseCase u : useCases) {
                if (u instanceof ImageAnalysis) {
                    ((ImageAnalysis) u).deliver(new CameraFrame(data, ImageFormat.NV21, size.width, size.height,
                        u.rotationDegrees(sensorOrientation)));
                }
            }
        });
    }
}
