/*
 * Wraps a direct ByteBuffer that is allocated right away and replaced only when a larger size is
 * asked for. The companion's fromBitmap fills a new instance with a bitmap's pixels, and the
 * static fromBitmap forwards to it.
 */
package com.torvozo.unity_android;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DirectBuffer extends BaseDirectBuffer {
   public static final Companion Companion = new Companion(null);
   private ByteBuffer buffer;

   public DirectBuffer(int size) {
      ByteBuffer buffer = ByteBuffer.allocateDirect(size);
      Intrinsics.checkNotNullExpressionValue(buffer, "allocateDirect(...)");
      // This buffer uses the default big-endian order; the replacement made in prepareForData
      // keeps that order too.
      this.buffer = buffer;
   }

   @Override
   public final ByteBuffer getBuffer() {
      return buffer;
   }

   @Override
   public final boolean prepareForData(int size) {
      ByteBuffer newBuffer;
      boolean created;
      // The buffer only grows. With capacity 100, size 80 rewinds the buffer and returns false,
      // while size 120 allocates a new 120-byte buffer and returns true. A true result means an
      // earlier getBuffer reference, or an address taken from it, points to the old buffer.
      if (buffer.capacity() < size) {
         newBuffer = ByteBuffer.allocateDirect(size);
         Intrinsics.checkNotNullExpressionValue(newBuffer, "allocateDirect(...)");
         buffer = newBuffer;
         created = true;
      } else {
         ((Buffer) buffer).rewind();
         created = false;
      }
      return created;
   }

   /** The Kotlin callers' form of Companion.fromBitmap. */
   public static DirectBuffer fromBitmap(Bitmap bitmap) {
      return Companion.fromBitmap(bitmap);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }

      public final DirectBuffer fromBitmap(Bitmap bitmap) {
         Intrinsics.checkNotNullParameter(bitmap, "bitmap");
         // getByteCount gives exactly the bytes the pixel copy needs, so the copy fills the buffer
         // completely.
         DirectBuffer buffer = new DirectBuffer(bitmap.getByteCount());
         // copyPixelsToBuffer moves the buffer's position forward past the bytes it wrote, so
         // readers may need to rewind first.
         bitmap.copyPixelsToBuffer(buffer.getBuffer());
         return buffer;
      }
   }
}
