/*
 * Covers the buffers handed to Unity: direct buffers in native or little-endian order, their
 * native address, growth on demand, a pool with a fixed size, and the GL context setup.
 */
package com.torvozo.unity_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectBuffersTest {
    @Test
    public void buffersHandedToUnity() {
        ByteBuffer jvm = JvmBuffer.create(8, true);
        assertTrue(jvm.isDirect());
        assertEquals(ByteOrder.nativeOrder(), jvm.order());
        assertNotEquals(0L, DirectBuffersKt.ptr(jvm));
        // A heap buffer has no native address, so ptr rejects it.
        assertThrows(IllegalArgumentException.class, () -> DirectBuffersKt.ptr(ByteBuffer.allocate(4)));

        DirectBuffer direct = new DirectBuffer(4);
        // prepareForData returns false when the current capacity already fits and true when it
        // reallocated, here growing from 4 to 16 bytes.
        assertFalse(direct.prepareForData(4));
        assertTrue(direct.prepareForData(16));
        assertEquals(16, direct.getBuffer().capacity());

        // With size 1, a single dequeue leaves the pool empty and a single enqueue fills it, so
        // the extra buffer is refused.
        BufferPool pool = new BufferPool(1);
        LazyDirectBuffer lazy = pool.tryDequeue();
        assertNull(pool.tryDequeue());
        // The lazy buffer allocates on its first prepare, so this returns true.
        assertTrue(lazy.prepareForData(8));
        assertEquals(ByteOrder.LITTLE_ENDIAN, lazy.getBuffer().order());
        assertTrue(pool.tryEnqueue(lazy));
        assertFalse(pool.tryEnqueue(new LazyDirectBuffer()));

        UnityGL.setContext();
        assertNotNull(UnityGL.INSTANCE.getContext());
    }
}
