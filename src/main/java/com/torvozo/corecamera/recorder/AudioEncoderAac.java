/*
 * Feeds PCM frames into the base AAC encoder with their input timestamps unchanged, and drops
 * frames while the encoder is stopped or restarting. The base class counts each failed append and
 * calls onEncoderError with the running total. On exactly the second failure this class stops,
 * re-prepares with the stored bitrate, sample rate and channel count, and starts again. The
 * restarting flag blocks a nested restart and makes appendPcmFrame drop frames during that window.
 */
package com.torvozo.corecamera.recorder;

import com.torvozo.util.Pog;

import fd.Frame;

import gd.GetAacData;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Takes PCM frames and encodes them to AAC.
 */
public final class AudioEncoderAac extends CoreAudioEncoder {
    public static final Companion Companion = new Companion();
    
    /**
     * Frames discarded since construction; never reset, so the every-40th log reports a lifetime
     * total.
     */
    private int droppedFrames;
    
    private static final String TAG = "AudioCapture";
    
    @Override
    public void onEncoderError(final int errorNumber) {
        // The count passed in is cumulative and restart does not reset it, so only the second
        // failure ever triggers a restart here.
        if (errorNumber == 2) {
            Pog.e(TAG, "restarting audio encoder due to encoding errors");
            this.restart();
        }
    }

    private boolean restarting;

    public AudioEncoderAac(final GetAacData sink) {
        super(Objects.requireNonNull(sink, "sink"));
    }

    private void restart() {
        if (this.restarting) {
            Pog.INSTANCE.w(TAG, "restart() call ignored because already starting");
            return;
        }

        this.restarting = true;
        this.stop();
        Pog.INSTANCE.i(TAG, "restarting audio encoder br=" + this.getBitRate() + " sr="
         + this.getSampleRate() + " numCh=" + this.getNumChannels());
        // prepareAudio is given the values stored by the previous prepare, so the encoder comes
        // back with the same settings.
        this.prepareAudio(this.getBitRate(), this.getSampleRate(), this.getNumChannels());
        this.start();
        this.restarting = false;
    }

    @Override
    public void appendPcmFrame(final Frame frame,
     final int numberOfChannels, final long inputBasedTimeMicros) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        if (!this.getRunning() || this.restarting) {
            ++this.droppedFrames;
            // Logs on the 40th, 80th and later multiples of 40 drops to limit log volume.
            if (this.droppedFrames % 40 == 0) {
                String state;
                if (!this.getRunning())
                    state = "stopped";
                else if (this.restarting)
                    state = "restarting";
                else
                    state = "?running?";

                String message = "discarded " + this.droppedFrames
                 + " audio frames so far because encoder is " + state;
                Pog.INSTANCE.w(TAG, message);
            }

            return;
        }

        // The channel count must match the one given to prepareAudio; a mismatch throws instead of
        // dropping the frame.
        boolean sameChannelCount = this.getNumChannels() == numberOfChannels;
        if (!sameChannelCount) {
            String message = "number of audio channels changed mid-recording!";
            throw new IllegalStateException(message.toString());
        }

        appendPcmData(frame, inputBasedTimeMicros);
    }

    public static final class Companion {
        private Companion() {}
    }
}
