/*
 * Keeps a fixed-size, fair first-in-first-out pool of LazyDirectBuffer objects so callers can
 * reuse buffers instead of allocating new ones. Callers take a buffer with tryDequeue and hand it
 * back with tryEnqueue.
 */
package com.torvozo.unity_android;

import java.util.concurrent.ArrayBlockingQueue;

import kotlin.jvm.internal.Intrinsics;

public final class BufferPool {
   private final ArrayBlockingQueue<LazyDirectBuffer> queue;

   public BufferPool(int capacity) {
      // Fairness is set to true, so blocked threads are served in arrival order; a capacity below
      // 1 makes ArrayBlockingQueue throw IllegalArgumentException.
      queue = new ArrayBlockingQueue<LazyDirectBuffer>(capacity, true);
      for (int i = 0; i < capacity; i++) {
         // The pool starts full, and each buffer starts with no storage until its prepareForData
         // runs.
         queue.add(new LazyDirectBuffer());
      }
   }

   public final LazyDirectBuffer tryDequeue() {
      // Returns null when every buffer is checked out, rather than waiting.
      return queue.poll();
   }

   public final boolean tryEnqueue(LazyDirectBuffer buffer) {
      Intrinsics.checkNotNullParameter(buffer, "buffer");
      // Returns false and drops the buffer when the queue is already at capacity.
      return queue.offer(buffer);
   }
}
