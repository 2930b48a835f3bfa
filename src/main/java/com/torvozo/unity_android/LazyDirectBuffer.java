/*
 * Holds a direct ByteBuffer that does not exist until the first prepareForData call, then grows it
 * when needed and otherwise rewinds it for reuse.
 */
package com.torvozo.unity_android;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.jvm.internal.Intrinsics;

public final class LazyDirectBuffer extends BaseDirectBuffer {
   /**
    * Stays null until prepareForData first runs.
    */
   private ByteBuffer _buffer;

   @Override
   public final ByteBuffer getBuffer() {
      ByteBuffer buffer = this._buffer;
      // Calling this before prepareForData throws NullPointerException.
      Intrinsics.checkNotNull(buffer);
      return buffer;
   }

   @Override
   public final boolean prepareForData(int size) {
      boolean created;
      // A missing buffer counts as capacity 0, so any positive size makes the first call allocate.
      if ((_buffer != null ? _buffer.capacity() : 0) < size) {
         // New buffers are little-endian, and a larger size replaces the old buffer.
         _buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
         created = true;
      } else {
         ByteBuffer buffer = _buffer;
         Intrinsics.checkNotNull(buffer);
         ((Buffer) buffer).rewind();
         created = false;
      }
      return created;
   }
}
