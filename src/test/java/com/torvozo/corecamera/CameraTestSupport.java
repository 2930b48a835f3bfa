/*
 * Sets up the camera tests. Two cameras are registered with Robolectric: front with id 0 and back
 * with id 1. BestFullscreenActivity is started as Unity's current activity, and a main-looper
 * handler serves as Unity's main thread. The helpers build grayscale NV21 frames with a white box
 * and hand them to the last opened camera's preview callback. await idles the main looper until a
 * condition holds, so work posted to Unity's thread runs on the test thread.
 */
package com.torvozo.corecamera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The Unity activity, Unity's main thread (the main looper here) and two cameras, for the camera tests. */
public final class CameraTestSupport {
    /** Robolectric's camera, keeping each opened camera so that a test can give it frames. */
    @Implements(Camera.class)
    public static class OpenedCameras extends ShadowCamera {
        /**
         * A copy-on-write list lets cameras be added from another thread while a test reads the
         * list.
         */
        public static final List<Camera> opened = new CopyOnWriteArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's open and only records the result, so callers get the
            // usual shadow camera.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    public static BestFullscreenActivity startUnity() {
        OpenedCameras.opened.clear();
        // Clearing stops camera info from earlier tests piling up. Ids 0 and 1 are then the only
        // cameras, so the front camera is the last index.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        // The activity is taken through create, start and resume so that camera code sees a
        // resumed activity.
        BestFullscreenActivity activity = Robolectric.buildActivity(BestFullscreenActivity.class).create().start().resume().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sentMessages.clear();
        // Anything posted to Unity's thread lands on the main looper and runs when a test idles
        // it.
        UnityApplication.INSTANCE.setUnityMainHandler(new Handler(Looper.getMainLooper()));
        return activity;
    }

    /** NV21 frame, black but for a white box (the bright region the face stand-ins see). */
    public static byte[] frameWithBox(int w, int h, int left, int top, int right, int bottom) {
        // NV21 holds a full-size luma plane plus interleaved chroma at half that size. For 64x48
        // that is 3072 + 1536 = 4608 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // The box is written to luma only and is half-open: rows top to bottom-1 and columns left
        // to right-1. So (10, 8, 30, 28) gives a 20x20 box.
        for (int y = top; y < bottom; y++) for (int x = left; x < right; x++) nv21[y * w + x] = (byte) 255;
        // A chroma value of 128 is neutral, which leaves the frame gray.
        for (int i = w * h; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }

    public static Camera lastOpened() {
        // This throws when nothing has been opened yet, so callers first await a non-empty list.
        return OpenedCameras.opened.get(OpenedCameras.opened.size() - 1);
    }

    /**
     * The frame goes straight to the preview callback set on that camera, as if the hardware had
     * delivered it.
     */
    public static void give(Camera camera, byte[] frame) {
        ((ShadowCamera) shadowOf(camera)).invokePreviewCallback(frame);
    }

    /** Runs the main looper (UI and Unity's thread) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time. The 5 ms sleeps give background camera
        // and analysis threads time to post their results.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out");
    }
}
