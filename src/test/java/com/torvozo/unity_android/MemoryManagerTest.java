package com.torvozo.unity_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {
    @Test
    public void lowMemoryForThreeSecondsAfterAHandledTrim() {
        MemoryManager memory = new MemoryManager();
        memory.trimMemory(5);
        assertFalse(memory.isLowMemory());
        memory.trimMemory(15);
        assertTrue(memory.isLowMemory());
        ShadowSystemClock.advanceBy(Duration.ofMillis(3001));
        assertFalse(memory.isLowMemory());
    }
}
