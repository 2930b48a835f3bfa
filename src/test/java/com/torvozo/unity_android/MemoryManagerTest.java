/*
 * Checks MemoryManager's low-memory flag against platform trim levels and the clock, then checks
 * that a background trim recycles pooled bitmaps.
 */
package com.torvozo.unity_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.torvozo.util.ResourcesKt;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {
    @Test
    public void lowMemoryForThreeSecondsAfterAHandledTrimAndTheBackgroundEmptiesThePool() {
        MemoryManager memory = new MemoryManager();
        // 5 is the platform's running-moderate level and 15 its running-critical level; only the
        // latter turns the flag on.
        memory.trimMemory(5);
        assertFalse(memory.isLowMemory());
        memory.trimMemory(15);
        assertTrue(memory.isLowMemory());
        // 3001 ms is just past the three seconds the flag lasts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3001));
        assertFalse(memory.isLowMemory());

        // Once the app is in the background, the pooled bitmaps are let go.
        Bitmap pooled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Releasing the bitmap puts it into the pool that the background trim empties.
        ResourcesKt.releaseBitmap(pooled);
        memory.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertTrue(pooled.isRecycled());
        assertTrue(memory.isLowMemory());
    }
}
