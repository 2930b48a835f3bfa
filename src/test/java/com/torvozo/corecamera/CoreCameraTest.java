/*
 * Tests the camera classes that Creator builds. A forced implementation code of 10 gives
 * CoreCameraX and 3 gives CoreCameraDeprecated. Passing true to createCoreCamera gives
 * CoreCameraOne. Recorder implements the frame, photo and face callback interfaces and turns each
 * call into a string, so tests can wait for a prefix and match exact values. Frames come from
 * CameraTestSupport's Robolectric cameras, and the face results are checked against the box's
 * known position.
 */
package com.torvozo.corecamera;

import static com.torvozo.corecamera.CameraTestSupport.await;
import static com.torvozo.corecamera.CameraTestSupport.frameWithBox;
import static com.torvozo.corecamera.CameraTestSupport.give;
import static com.torvozo.corecamera.CameraTestSupport.lastOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.torvozo.util.UnityApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestSupport.OpenedCameras.class)
public class CoreCameraTest {
    /** The C# side's callbacks: each call as a line. */
    static final class Recorder implements IFrameCallbacks, IPhotoCaptureCallbacks, IFaceCallbacks {
        /**
         * Callbacks may come from threads other than the one running await, hence the thread-safe
         * list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Matching by prefix lets a test wait for a kind of call before checking its exact text.
         */
        boolean has(String prefix) {
            for (String c : calls) if (c.startsWith(prefix)) return true;
            return false;
        }

        public void onFrame(long t, int w, int h) { calls.add("frame " + w + "x" + h); }
        public void onFrame(long ptr, int w, int h, int rotation, boolean front) { calls.add("frame " + w + "x" + h + " " + front); }
        /**
         * The plane pointers change from run to run, so they are reduced to whether all three are
         * non-zero. A 64x48 front frame reads "yuv true 64x48 true".
         */
        public void onFrame(long y, long u, long v, int rowStride, int h, int rotation, boolean front) {
            calls.add("yuv " + (y != 0 && u != 0 && v != 0) + " " + rowStride + "x" + h + " " + front);
        }
        public void fatalCameraError() { calls.add("fatal"); }
        public int getFlashMode() { return 0; }
        public void onPhotoCaptured(ByteBuffer jpeg, int length, int w, int h, int rotation) { calls.add("photo " + w + "x" + h); }
        public void onPhotoError(String s) { calls.add("photoError " + s); }
        public void onFaceDetected(int x, int y, int w, int h, int fw, int fh) { calls.add("face " + x + "," + y + " " + w + "x" + h); }
        public void onFaceContours(ByteBuffer b, int length, int fw, int fh) { calls.add("contours " + length); }
    }

    /**
     * One recorder is passed as every callback interface, so all calls go into one list in order.
     */
    private final Recorder unity = new Recorder();

    @Before
    public void setUp() {
        CameraTestSupport.startUnity();
        try {
            // ML Kit can be initialized once per process. A repeat in a later test throws
            // IllegalStateException, which is ignored.
            MlKitContext.initialize(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException alreadyDone) {
        }
    }

    @After
    public void tearDown() {
        // Resetting to 0 keeps the forced implementation from leaking into other tests.
        Creator.INSTANCE.setDebug_forceCameraImpl(0);
    }

    @Test
    public void cameraXGivesFramesPhotosAndFaces() {
        Creator.INSTANCE.setDebug_forceCameraImpl(10);
        CoreCamera camera = Creator.createCoreCamera(unity, false);
        assertTrue(camera instanceof CoreCameraX);
        camera.setPhotoCallbacks(unity);
        camera.setFaceCallbacks(unity, true);
        camera.startRunning(new Size(64, 48));
        // The camera opens asynchronously, so no frame can be given until it appears in the list.
        await(() -> !CameraTestSupport.OpenedCameras.opened.isEmpty());

        // The white box is 20x20 with its top-left corner at (10, 8) in a 64x48 frame.
        give(lastOpened(), frameWithBox(64, 48, 10, 8, 30, 28));
        await(() -> unity.has("yuv") && unity.has("contours"));
        // The row stride equals the width, 64, and the frame is marked as coming from the front
        // camera.
        assertTrue(unity.calls.contains("yuv true 64x48 true"));
        // mirrored for the front camera: x = 64 - 10 - 20, y from the bottom: 48 - 28
        assertTrue(unity.calls.toString(), unity.calls.contains("face 34,20 20x20"));
        assertTrue(unity.calls.contains("contours 8"));

        // The photo callback reports the size of the frame the camera was running at.
        camera.takePicture();
        await(() -> unity.has("photo"));
        assertTrue(unity.calls.toString(), unity.calls.contains("photo 64x48"));
    }

    @Test
    public void changingCameraTurnsMirroringOff() throws Exception {
        Creator.INSTANCE.setDebug_forceCameraImpl(10);
        CoreCamera camera = Creator.createCoreCamera(unity, false);
        camera.setFaceCallbacks(unity, false);
        camera.startRunning(new Size(64, 48));
        // Exactly one open before the switch, so a second open marks the new camera.
        await(() -> CameraTestSupport.OpenedCameras.opened.size() == 1);
        assertTrue(camera.isFrontFacing());
        // tryChangeCamera takes the numeric id of the facing, not the enum value.
        assertTrue(camera.tryChangeCamera(CoreCamera.CameraFacing.BACK.getId()));
        await(() -> CameraTestSupport.OpenedCameras.opened.size() == 2);
        assertFalse(camera.isFrontFacing());
        // a face at x = 10 in a 64-wide back-camera frame stays at x = 10
        await(() -> {
            give(lastOpened(), frameWithBox(64, 48, 10, 8, 30, 28));
            return unity.has("face");
        });
        assertTrue(unity.calls.toString(), unity.calls.contains("yuv true 64x48 false"));
        assertTrue(unity.calls.toString(), unity.calls.contains("face 10,20 20x20"));
    }

    @Test
    public void deprecatedCameraGivesFrames() {
        // Code 3 selects the deprecated Camera API implementation.
        Creator.INSTANCE.setDebug_forceCameraImpl(3);
        CoreCamera camera = Creator.createCoreCamera(unity, false);
        assertTrue(camera instanceof CoreCameraDeprecated);
        camera.startRunning(new Size(64, 48));
        await(() -> !CameraTestSupport.OpenedCameras.opened.isEmpty());
        // front is the last camera index
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        // Only the frame callback is checked here, so a 1x1 box is enough.
        give(lastOpened(), frameWithBox(64, 48, 0, 0, 1, 1));
        await(() -> unity.has("frame"));
        // No face callbacks were set, so the first recorded call must be the frame.
        assertEquals("frame 64x48 true", unity.calls.get(0));
    }

    @Test
    public void cameraOneSendsBlankPhotoWhenTheCameraIsNotOpen() throws Exception {
        // With true, Creator returns CoreCameraOne, whose changeCamera reports false for the back
        // camera.
        CoreCamera camera = Creator.createCoreCamera(unity, true);
        assertTrue(camera instanceof CoreCameraOne);
        assertFalse(camera.changeCamera(CoreCamera.CameraFacing.BACK));
        camera.setPhotoCallbacks(unity);
        camera.takePicture();
        await(() -> unity.has("photo"));
        // The camera was never started, yet a 640x480 photo still reaches the callback.
        assertEquals("photo 640x480", unity.calls.get(0));
    }
}
