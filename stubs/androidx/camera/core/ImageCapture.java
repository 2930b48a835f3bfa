// Stand-in for CameraX (androidx.camera.core.ImageCapture), not served on Maven Central: takes a
// JPEG picture with the bound android.hardware.Camera.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) { image.close(); }
        public void onError(ImageCaptureException exception) {}
    }

    public static final class Builder {
        private int targetRotation, flashMode = 2;
        private Size targetResolution;

        /**
         * The capture mode is ignored, and flashMode is never passed to the camera, so unlike
         * CameraX no flash fires in any mode.
         */
        public Builder setCaptureMode(int mode) { return this; }
        public Builder setTargetRotation(int rotation) { targetRotation = rotation; return this; }
        public Builder setFlashMode(int mode) { flashMode = mode; return this; }
        public Builder setTargetResolution(Size resolution) { targetResolution = resolution; return this; }
        public ImageCapture build() { return new ImageCapture(targetRotation, targetResolution, flashMode); }
    }

    private int flashMode;
    Camera camera;
    int sensorOrientation;

    private ImageCapture(int targetRotation, Size targetResolution, int flashMode) {
        super(targetRotation, targetResolution);
        this.flashMode = flashMode;
    }

    public int getFlashMode() { return flashMode; }

    public void setFlashMode(int flashMode) { this.flashMode = flashMode; }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Camera c = camera;
        if (c == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(4, "Not bound to a valid Camera", null)));
            return;
        }
        int rotation = rotationDegrees(sensorOrientation);
        // The legacy Camera stops its preview after takePicture, and nothing here restarts it, so
        // bound ImageAnalysis use cases get no more frames.
        c.takePicture(null, null, (jpeg, cam) -> {
            Camera.Size size = cam.getParameters().getPictureSize();
            CameraFrame frame = new CameraFrame(jpeg, ImageFormat.JPEG, size.width, size.height, rotation);
            executor.execute(() -> callback.onCaptureSuccess(frame));
        });
    }
}
