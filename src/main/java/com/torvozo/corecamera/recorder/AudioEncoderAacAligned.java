/*
 * Encodes PCM to AAC while building its own audio timestamps instead of using the input ones. Each
 * frame's duration, derived from its byte size, channel count and sample rate, advances
 * nextTimestampMicros. After prepareAudio resets that value to 0, the first frame is anchored to
 * the current video timestamp from getVideoTimestamp. Later frames follow on contiguously, except
 * that, while triggerTimestampCatchups allows, a frame jumps forward to the input timestamp when
 * that lies past the frame's end. notifyInputGap and restart grant eight such chances;
 * onEncoderError restarts on the second and fourth errors and stops on the tenth.
 */
package com.torvozo.corecamera.recorder;

import android.util.Log;

import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;

import fd.Frame;

import gd.GetAacData;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Same as {@link AudioEncoderAac} but with audio timestamps aligned to the timestamps of the video encoder.
 */
public final class AudioEncoderAacAligned extends CoreAudioEncoder {
    private static final Companion Companion = new Companion();
    @Deprecated public static final String TAG = "AudioEncAligned";

    private final GetAacData sink;
    private final Function0<Long> getVideoTimestamp;
    /**
     * End of the audio timestamped so far, in microseconds; 0 marks that the next frame must
     * re-anchor to video time.
     */
    private final AtomicLong nextTimestampMicros;

    /**
     * Fractional microseconds dropped by truncating frame durations, carried so they are paid back
     * as whole microseconds.
     */
    private double accumulatedRoundingError;
    private int droppedFrames;
    private boolean restarting;

    public AudioEncoderAacAligned(GetAacData sink, Function0<Long> getVideoTimestamp) {
        super(Objects.requireNonNull(sink, "sink"));
        Intrinsics.checkNotNullParameter(getVideoTimestamp, "getVideoTimestamp");
        
        this.sink = sink;
        this.getVideoTimestamp = getVideoTimestamp;
        this.nextTimestampMicros = new AtomicLong();
    }

    /**
     * Samples are counted across all channels, so the division by channel count yields per-channel
     * time. A 4098-byte mono frame at 16000 Hz lasts 128062.5 microseconds: the first call returns
     * 128062 and carries 0.5, the next reaches 1.0 and returns 128063.
     */
    private long getFrameDurationMicroseconds(Frame frame) {
        int numSamples = frame.size / 2; // 16 bit (2 byte) pcm
        double frameDurationMicroseconds = (double)numSamples * 1E6 / getNumChannels() / getSampleRate();

        long durationUs = (long) frameDurationMicroseconds;
        double roundError = frameDurationMicroseconds - durationUs;
        accumulatedRoundingError += roundError;
        if (accumulatedRoundingError >= 1.0) {
            // add up to a whole microsecond once enough partial error has accumulated
            durationUs += 1;
            accumulatedRoundingError -= 1;
        }

        return durationUs;
    }

    private void restart() {
        if (this.restarting) {
            Pog.INSTANCE.w(TAG, "restart() call ignored because already restarting");
            return;
        }

        this.restarting = true;
        this.stop();
        Pog.INSTANCE.i(TAG, "restarting audio encoder br=" + this.getBitRate()
                + " sr=" + this.getSampleRate()
                + " numCh=" + this.getNumChannels());
        // prepareAudio sets the timestamp and the catch-up count to 0, so the count must be raised
        // after it; the next frame re-anchors to video time and the frames after it may jump to
        // the input time.
        this.prepareAudio(this.getBitRate(), this.getSampleRate(), this.getNumChannels());

        // try to force resync timestamp on next pcm frame
        triggerTimestampCatchups = 8;

        this.start();
        this.restarting = false;
    }

    @Override
    public void appendPcmFrame(final Frame frame,
                               final int numberOfChannels, final long inputBasedTimeMicros) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        // The channel argument is only range-checked here; it is not compared with the prepared
        // channel count.
        if (!(numberOfChannels == 2 || numberOfChannels == 1)) {
            String message = "numberOfChannels must be 1 or 2";
            throw new IllegalArgumentException(message.toString());
        }

        // Frames arriving while the encoder is not running are counted and discarded, and every
        // 20th drop is reported to Unity as a plugin warning.
        if (!this.getRunning()) {
            ++droppedFrames;
            if (droppedFrames % 20 == 0) {
                String state;
                if (getPrepared()) {
                    state = "prepared";
                } else if (getRunning()) {
                    state = "running";
                } else {
                    state = "stopped";
                }

                String message = "discarded " + droppedFrames
                 + " audio frames so far because encoder is "
                  + state;
                UnityApplication.INSTANCE.reportPluginWarning(message);
            }

            return;
        }

        // timestamp handling
        long pcmDurationMicros = getFrameDurationMicroseconds(frame);
        // getAndAdd hands this frame the current end time and reserves its duration for the next
        // frame in one atomic step.
        long frameTimeMicros = nextTimestampMicros.getAndAdd(pcmDurationMicros);

        if (frameTimeMicros == -1L) {
            frameTimeMicros = -1L;
        } else if (frameTimeMicros == 0L) {
            // first frame: start from the current video timestamp
            frameTimeMicros = getVideoTimestamp.invoke();
            // Seeds the running timestamp from the video clock so audio continues from the video's
            // time base.
            nextTimestampMicros.set(pcmDurationMicros + frameTimeMicros);
            Pog.INSTANCE.i(TAG, "first pcm frame, inputBasedTimeMicros  0 -> " + frameTimeMicros
                    + " \u00b5s (ignored unity ts " + inputBasedTimeMicros + " \u00b5s)");
        } else if (triggerTimestampCatchups-- > 0 && inputBasedTimeMicros > frameTimeMicros + pcmDurationMicros) {
            // jump ahead to the unity timestamp when audio has fallen behind
            String message = String.format("advanced timestamp to catch-up +%3.3f s",
                    (inputBasedTimeMicros - frameTimeMicros) / 1E6);
            Log.i(TAG, message);
            // Each frame that reaches the catch-up test uses one allowed check, whether or not it
            // jumps. On a jump the running timestamp restarts at the input time: input 5,300,000
            // with a 20,000 duration gives 5,320,000 for the next frame.
            nextTimestampMicros.set(pcmDurationMicros + inputBasedTimeMicros);
            frameTimeMicros = inputBasedTimeMicros;
        }

        // Logs video, audio and input timestamps in seconds once every 2400 appended frames.
        if (++debugLog % 2400 == 0) {
            String message = String.format("timestamps ms: video,audio,unityStopwatch  %3.3f  %3.3f  %3.3f",
                    getVideoTimestamp.invoke()/1E6, frameTimeMicros/1E6, inputBasedTimeMicros/1E6);
            android.util.Log.i(TAG, message);
        }
        appendPcmData(frame, frameTimeMicros);
    }

    /**
     * Returns 0 between prepareAudio and the first appended frame.
     */
    public long getRecoveryTimestamp() {
        // where audio has been timestamped up to
        return nextTimestampMicros.get();
    }
    /**
     * signals that a gap has occurred in receiving audio buffers from unity
     */
    public void notifyInputGap() {
        // allow the timestamp to catch up on the next frames
        triggerTimestampCatchups = 8;
    }

    @Override
    public void onEncoderError(final int errorNumber) {
        // The count comes from CoreAudioEncoder and only grows, so restarts happen at exactly the
        // second and fourth failures and the encoder is stopped at the tenth; other counts are
        // ignored.
        if (errorNumber == 2 || errorNumber == 4) {
            String message = "restarting audio encoder due to " + errorNumber
             + " errors total for this instance";
            Pog.INSTANCE.i(TAG, message);
            this.restart();
        } else {
            if (errorNumber == 10) {
                String message = "stopping audio encoder due to "
                 + errorNumber + " total encoding errors";
                UnityApplication.reportPluginError(message);
                this.stop();
            }
        }
    }

    @Override
    public void prepareAudio(int bitRate, int sampleRate, int numberOfChannels) {
        super.prepareAudio(bitRate, sampleRate, numberOfChannels);
        // Resetting to 0 makes the next frame re-anchor to the video timestamp and disables
        // catch-up until restart or notifyInputGap sets it again.
        nextTimestampMicros.set(0L);
        triggerTimestampCatchups = 0;
    }

    private int debugLog;

    /**
     * Remaining frames allowed to test for a jump forward to the input timestamp.
     */
    private int triggerTimestampCatchups;


    public static final class Companion {
        private Companion() {}
    }
}
