/*
 * Checks that BackEffectPlayer.process finds the face in an RGBA frame and hands the image and the
 * face box to its callback. A white box on black is what the detector reports as the face here.
 */
package com.torvozo.camera;

import static com.torvozo.corecamera.CameraTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.torvozo.corecamera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackEffectPlayerTest {
    /** RGBA image, black but for a white box. */
    static ByteBuffer imageWithBox(int w, int h, int left, int top, int right, int bottom) {
        // Four bytes per pixel, written row by row with y as the outer loop.
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The box covers left <= x < right and top <= y < bottom, so (10, 5, 20, 15) is
                // 10x10 pixels.
                byte v = (byte) (x >= left && x < right && y >= top && y < bottom ? 255 : 0);
                rgba.put(v).put(v).put(v).put((byte) 255);
            }
        }
        return rgba;
    }

    @Test
    public void processGivesTheImageWithItsFace() {
        CameraTestSupport.startUnity();
        List<String> calls = new CopyOnWriteArrayList<>();
        BackEffectPlayer.ensureInit();
        // The callback gets the image pointer, its size, a landmark pointer, the face position and
        // size, and a flip flag.
        BackEffectPlayer.process(imageWithBox(40, 30, 10, 5, 20, 15), 40, 30, "",
            (ptr, w, h, landmarkPtr, x, y, fw, fh, flip) ->
                calls.add((ptr != 0) + " " + w + "x" + h + " " + (landmarkPtr != 0) + " " + x + "," + y + " " + fw + "x" + fh));
        // The callback may come on another thread, hence the copy-on-write list and the wait.
        await(() -> !calls.isEmpty());
        // A 40x30 frame with the face at 10,5 and 10x10 in size, the same as the white box.
        assertEquals("true 40x30 true 10,5 10x10", calls.get(0));
        BackEffectPlayer.release();
    }
}
