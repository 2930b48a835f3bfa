/*
 * Builds direct ByteBuffers for the Unity side, optionally set to the platform's native byte
 * order.
 */
package com.torvozo.unity_android;

import com.torvozo.util.Unity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.jvm.internal.Intrinsics;

@Unity
public final class JvmBuffer {
   public static final JvmBuffer INSTANCE = new JvmBuffer();
   private JvmBuffer() {
      super();
   }

   @Unity
   public static final ByteBuffer create(int capacity, boolean useNativeBytesOrder) {
      ByteBuffer b = ByteBuffer.allocateDirect(capacity);
      if (useNativeBytesOrder) {
         // order() changes this same buffer and returns it; without the flag, the buffer keeps the
         // default big-endian order.
         b = b.order(ByteOrder.nativeOrder());
      }
      Intrinsics.checkNotNull(b);
      return b;
   }
}
