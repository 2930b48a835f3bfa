// Stand-in for NatRender's Unmanaged (native memory helpers; its native library is not available
// here). baseAddress reads the address that the JVM/ART keeps in java.nio.Buffer for direct buffers.
package com.olokobayusuf.natrender;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Unmanaged {
    private Unmanaged() {
    }

    public static long baseAddress(ByteBuffer buffer) {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            return unsafe.getLong(buffer, unsafe.objectFieldOffset(Buffer.class.getDeclaredField("address")));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
