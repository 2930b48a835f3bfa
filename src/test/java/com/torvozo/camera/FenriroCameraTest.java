/*
 * Checks the FenriroCamera path from the shadowed camera to Unity. After setup and activation the
 * camera reports status 1; a frame given to the last opened camera reaches the frame receiver as
 * RGBA and its face reaches the callbacks. A frame without a face leads to onFaceNotFound; release
 * calls its callback, and status then falls to 0. A second test maps Android log priorities to the
 * SDK's severity levels.
 */
package com.torvozo.camera;

import static com.torvozo.corecamera.CameraTestSupport.await;
import static com.torvozo.corecamera.CameraTestSupport.frameWithBox;
import static com.torvozo.corecamera.CameraTestSupport.give;
import static com.torvozo.corecamera.CameraTestSupport.lastOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.fenriro.sdk.recognizer.UtilityManager;
import com.fenriro.sdk.utils.SeverityLevel;
import com.torvozo.corecamera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestSupport.OpenedCameras.class)
public class FenriroCameraTest {
    /** The C# side's camera callbacks and frame receiver: each call as a line. */
    static final class Recorder implements ICameraCallbacks, FenriroCamera.IUnityCameraFrameReceiver {
        /**
         * Calls may arrive on other threads, so a copy-on-write list keeps reads during await
         * consistent.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Entries carry sizes and coordinates, so lookups match on a prefix only.
         */
        boolean has(String prefix) {
            for (String c : calls) if (c.startsWith(prefix)) return true;
            return false;
        }

        public void onException(String err, boolean fatal) { calls.add("exception " + err); }
        public void onCameraFrame(long ptr, int w, int h) { calls.add("rawFrame " + w + "x" + h); }
        public void onFaceDetected(long ptr, int x, int y, int w, int h, boolean hand, boolean front) {
            calls.add("face " + x + "," + y + " " + w + "x" + h + " " + (ptr != 0) + " " + front);
        }
        public void onFaceNotFound(boolean hand, boolean front) { calls.add("noFace"); }
        public void setStatus(int status) { calls.add("status " + status); }
        public void receiveCameraFrame(long ptr, int size, int w, int h) { calls.add("frame " + size + " " + w + "x" + h); }
    }

    @Test
    public void cameraFramesAndFacesReachUnity() {
        CameraTestSupport.startUnity();
        Recorder unity = new Recorder();
        FenriroCamera.INSTANCE.tryEnsureSetup();
        FenriroCamera.INSTANCE.activate(unity, 7);
        await(() -> unity.has("status 1"));

        // This is asked before any frame is given; the "frame" entry is awaited only after one
        // arrives.
        FenriroCamera.getLatestCameraFrame(unity);
        // The frame is as wide as SimpleCamera's long side and as high as its short side.
        int w = SimpleCamera.Companion.getLongSide(), h = SimpleCamera.Companion.getShortSide();
        give(lastOpened(), frameWithBox(w, h, 100, 50, 300, 250));
        await(() -> unity.has("frame") && unity.has("face"));
        // The size is w * h * 4, the byte count of an RGBA frame.
        assertTrue(unity.calls.contains("frame " + w * h * 4 + " " + w + "x" + h));
        // The box from 100,50 to 300,250 gives a face at 100,50 of 200x200, a non-zero pointer and
        // the front camera; the call list is the failure message.
        assertTrue(unity.calls.toString(), unity.calls.contains("face 100,50 200x200 true true"));
        // a frame without a face tells Unity the face has gone
        await(() -> {
            // A new empty frame is given on every poll until noFace is recorded.
            give(lastOpened(), frameWithBox(w, h, 0, 0, 0, 0));
            return unity.has("noFace");
        });

        AtomicBoolean released = new AtomicBoolean();
        // Release reports through its own callback, while status 0 comes through the camera
        // callbacks, so both are awaited.
        FenriroCamera.INSTANCE.release(() -> released.set(true));
        await(released::get);
        await(() -> unity.has("status 0"));
    }

    @Test
    public void logLevelTakesAndroidPriorities() {
        FenriroCamera.setFenriroLogLevel(Log.WARN);
        assertEquals(SeverityLevel.WARNING, UtilityManager.getLogLevel());
        // Log.WARN maps to WARNING, while VERBOSE has no mapping and throws.
        assertThrows(IllegalStateException.class, () -> FenriroCamera.setFenriroLogLevel(Log.VERBOSE));
    }
}
