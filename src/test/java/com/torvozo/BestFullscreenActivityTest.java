/*
 * Starts the activity through UnityHost and checks the display rotation listeners it keeps, the
 * immersive flags it sets when it regains focus, and the default Coil image loader it installs.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.torvozo.util.UnityHost;

import java.util.ArrayList;
import java.util.List;

import coil.Coil;
import coil.request.CachePolicy;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BestFullscreenActivityTest {
    @Test
    public void immersiveWithRotationListenersAndImageLoader() {
        BestFullscreenActivity activity = UnityHost.start();
        List<Integer> rotations = new ArrayList<>();
        // The listener is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        activity.addRotationListener(rotation -> { rotations.add(rotation); return Unit.INSTANCE; });
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is ROTATION_0, delivered when the listener is added, and 3 is ROTATION_270, delivered
        // once the looper has run after the display change.
        assertEquals("[0, 3]", rotations.toString());
        assertEquals(Integer.valueOf(Surface.ROTATION_270), activity.getDisplayRotation());

        activity.onWindowFocusChanged(true);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The installed loader must have its memory cache turned off.
        assertEquals(CachePolicy.DISABLED, Coil.imageLoader(activity).getDefaults().getMemoryCachePolicy());
    }
}
