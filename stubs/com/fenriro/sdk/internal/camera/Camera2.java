// Stand-in for the Fenriro effects SDK (a renderer, not served): the SDK's camera. It opens
// Android's camera (android.hardware.Camera, which Robolectric shadows) with the asked facing and
// hands each NV21 preview frame on.
package com.fenriro.sdk.internal.camera;

import android.hardware.Camera;
import android.util.Size;

import com.fenriro.sdk.camera.Facing;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public final class Camera2 {
    public interface PreviewSink {
        void onPreviewFrame(byte[] nv21, int width, int height);
    }

    /** Runs once, on the first frame of the process. */
    public static volatile Runnable onFirstCameraFrame;
    /** Uptime of the last frame with a whole face, 0 when there was none. */
    public static final AtomicLong recentFaceDetected = new AtomicLong();
    private static boolean hadFirstFrame;

    private final Camera camera;

    public Camera2(Facing facing, Size size, PreviewSink sink) {
        int wanted = facing == Facing.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) id = i;
        }
        if (id < 0) throw new IllegalStateException("No camera with facing " + facing);
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
        camera.setParameters(parameters);
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size s = cam.getParameters().getPreviewSize();
            sink.onPreviewFrame(data, s.width, s.height);
            Runnable first = null;
            synchronized (Camera2.class) {
                if (!hadFirstFrame) first = onFirstCameraFrame;
                hadFirstFrame = true;
            }
            if (first != null) first.run();
        });
        camera.startPreview();
    }

    public void close() {
        camera.setPreviewCallback(null);
        camera.release();
    }

    /** Hands one frame to both receivers (either may be null). */
    public static void dispatchCameraFrame(ICameraFrameReceiver first, ICameraFrameReceiver second, ByteBuffer buffer, int width, int height) {
        if (first != null) first.onCameraFrame(buffer, width, height);
        if (second != null) second.onCameraFrame(buffer, width, height);
    }
}
