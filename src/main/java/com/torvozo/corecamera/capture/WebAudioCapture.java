/*
 * Sink for the tee in the player's audio chain. It turns 16 bit PCM buffers into mono float chunks
 * and queues them for poll, which copies one chunk per call into a caller's direct buffer.
 * numCachedFloats counts the floats in the queue and also serves as the monitor for waiting and
 * notification between handleBuffer, flush and poll. flush runs on each format change: it checks
 * encoding and rate, empties the queue and recomputes the delay that poll waits to have cached
 * before handing out data.
 */
package com.torvozo.corecamera.capture;

import android.os.SystemClock;

import com.torvozo.corecamera.Creator;
import com.torvozo.corecamera.PollResult;
import com.torvozo.util.Unity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.SonicAudioProcessor;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;

public final class WebAudioCapture implements TeeAudioProcessor.AudioBufferSink {
  private static final String TAG = "WebAudioCapture";
  private static final boolean debugLogs = false;
  /**
   * Upper bound on queued chunks; once full, offer drops each new chunk until poll removes one.
   */
  private static final int cacheCapacity = 50;
  public static final WebAudioCapture INSTANCE = new WebAudioCapture();
  /**
   * Resampler that OverrideRenderersFactory puts in the chain ahead of the tee;
   * updateOutputSampleRate sets its target rate.
   */
  private static final SonicAudioProcessor sampleRateChanger = new SonicAudioProcessor();
  private static int done = 0;
  private static int inputCount = 0;
  private static int channelCount = 0;
  private static int delayNumFrames = 0;
  private static boolean muted = false;
  private static ArrayBlockingQueue<float[]> cache = new ArrayBlockingQueue<float[]>(cacheCapacity);
  private static final AtomicInteger numCachedFloats = new AtomicInteger(0);

  private WebAudioCapture() {}

  @Override
  public final void flush(int sampleRateHz, int channelCount, int encoding) {
    // only 16 bit PCM is accepted
    if (encoding != C.ENCODING_PCM_16BIT) {
      throw new IllegalArgumentException("Failed requirement.");
    }

    // The resampler's target rate comes from the same Creator value, so a mismatch here means
    // updateOutputSampleRate was not called after that value changed.
    final int unityOutput = Creator.INSTANCE.getUnityOutputSampleRate();
    if (sampleRateHz != unityOutput) {
      String message = sampleRateHz + " must be == Creator.unityOutputSampleRate";
      throw new IllegalArgumentException(message);
    }

    WebAudioCapture.channelCount = channelCount;
    // Each drained chunk is subtracted, so the counter keeps matching what is still queued.
    for (float[] chunk; (chunk = cache.poll()) != null; ) {
      numCachedFloats.addAndGet(-chunk.length);
    }
    // Wakes waiting poll calls so they check the now smaller count.
    synchronized (numCachedFloats) {
      numCachedFloats.notifyAll();
    }

    delayNumFrames = FixedBufferSizeSink.Companion.getGoodBufferSizeNumFrames(sampleRateHz, channelCount, encoding);
  }

  @Override
  public final void handleBuffer(ByteBuffer buffer) {
    if (muted) {
      return;
    }
    // The order is restored and asShortBuffer leaves the position unchanged, so the tee's buffer
    // reaches the next stage as it was.
    final ByteOrder before = buffer.order();
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    /* convert the 16 bit samples to floats, mixing down to mono */
    final int numFloats = buffer.remaining() / 2;
    final short[] shorts = new short[numFloats];
    final ShortBuffer shortBuffer = buffer.asShortBuffer();
    shortBuffer.get(shorts);
    buffer.order(before);
    final float[] dstFloats;
    if (channelCount == 1) {
      dstFloats = new float[numFloats];
      for (int i = 0; i < numFloats; ++i) {
        dstFloats[i] = shorts[i] / 32767.f;
      }
    } else {
      // Averages the first two channels of each frame; stereo 4096 bytes give 2048 shorts and 1024
      // mono floats, and samples 16384 and -16384 average to 0.
      int numFloatsMono = numFloats / channelCount;
      dstFloats = new float[numFloatsMono];
      for (int i = 0; i < numFloatsMono; ++i) {
        dstFloats[i] = (shorts[i * channelCount] + shorts[i * channelCount + 1]) / (2 * 32767.f);
      }
    }

    // offer does not block; when the queue is full, this chunk is dropped and not counted.
    final boolean capOk = cache.offer(dstFloats);
    // only count what was actually queued
    if (capOk) {
      numCachedFloats.addAndGet(dstFloats.length);
    }
    synchronized (numCachedFloats) {
      numCachedFloats.notifyAll();
    }
  }

  private final int getDelayNumFloats() {
    return delayNumFrames * channelCount;
  }

  @Unity
  public static boolean isCapturingContent() {
    return WebContentPublic.INSTANCE.getHasActiveVideo();
  }

  private static long startedAt = SystemClock.uptimeMillis();

  /**
   * Returns the number of mono floats written, or a PollResult code. The threshold wait and
   * the wait for a chunk can each take timeoutMS, so one call may block for up to twice that.
   * With 0 it never waits.
   */
  @Unity
  public static int poll(ByteBuffer directBuffer, int timeoutMS) throws InterruptedException {
    if (timeoutMS < 0) {
      throw new IllegalArgumentException("Failed requirement.");
    } else if (muted) {
      return PollResult.Empty.getCode();
    } else {
      // wait until enough audio is cached to cover the delay
      if (numCachedFloats.get() < WebAudioCapture.delayNumFrames * channelCount) {
        synchronized (numCachedFloats) {
          // wait(0) would block until notified
          if (timeoutMS > 0) {
            // Woken early by the notifyAll in handleBuffer or flush; the count is checked once
            // more below, not in a loop.
            numCachedFloats.wait(timeoutMS);
          }
        }

        if (numCachedFloats.get() < INSTANCE.getDelayNumFloats()) {
          return PollResult.Empty.getCode();
        }
      }

      float[] chunk;
      try {
        synchronized (numCachedFloats) {
          // Waits only when the queue is empty, so a ready chunk returns without blocking.
          if (cache.peek() == null && timeoutMS > 0) {
            numCachedFloats.wait(timeoutMS);
          }
        }
        final float[] head = cache.peek();
        if (head == null) {
          return PollResult.Empty.getCode();
        }
        // limit/4 is how many floats fit; a limit of 4096 holds 1024 floats, so a 1500-float chunk
        // gives ProvidedBufferTooSmall and stays queued for a later call.
        if (directBuffer.limit() / 4 < head.length) {
          return PollResult.ProvidedBufferTooSmall.getCode();
        }
        // May still be null if flush drained the queue after the peek.
        chunk = cache.poll();
        if (chunk == null) {
          return PollResult.Empty.getCode();
        }

        numCachedFloats.addAndGet(-chunk.length);
      } catch (InterruptedException e) {
        return PollResult.Empty.getCode();
      }

      int numFloats = chunk.length;
      // Writes start at byte 0; asFloatBuffer uses the direct buffer's byte order for the floats.
      directBuffer.rewind();
      FloatBuffer floatBuffer = directBuffer.asFloatBuffer();
      if (floatBuffer.remaining() < numFloats) {
        return PollResult.ProvidedBufferTooSmall.getCode();
      }
      floatBuffer.put(chunk);
      return numFloats;
    }
  }

  public final boolean getMuted() {
    return muted;
  }

  public final void setMuted(boolean muted) {
    this.muted = muted;
  }

  /**
   * Call whenever Creator's output rate changes, before the next flush, which requires the two
   * rates to match.
   */
  public final void updateOutputSampleRate() {
    final int rate = Creator.INSTANCE.getUnityOutputSampleRate();
    sampleRateChanger.setOutputSampleRateHz(rate);
  }

  public final SonicAudioProcessor getSampleRateChanger() {
    return sampleRateChanger;
  }
}
