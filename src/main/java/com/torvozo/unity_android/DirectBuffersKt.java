/*
 * Returns a native address for direct buffers as a long by passing them to Unmanaged.baseAddress.
 */
package com.torvozo.unity_android;

import com.olokobayusuf.natrender.Unmanaged;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class DirectBuffersKt {
   public static final long ptr(BaseDirectBuffer buffer) {
      Intrinsics.checkNotNullParameter(buffer, "<this>");
      // The buffer is passed on without checking whether it is direct.
      return Unmanaged.baseAddress(buffer.getBuffer());
   }

   public static final long ptr(ByteBuffer buffer) {
      Intrinsics.checkNotNullParameter(buffer, "<this>");
      // Heap buffers are rejected with IllegalArgumentException before any address is taken.
      if (!buffer.isDirect()) throw new IllegalArgumentException("Failed requirement.".toString());
      return Unmanaged.baseAddress(buffer);
   }
}
