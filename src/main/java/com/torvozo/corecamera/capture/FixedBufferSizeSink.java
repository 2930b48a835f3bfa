/*
 * Wraps an audio sink so every configure call uses a buffer size computed from the input format
 * instead of the size the caller asked for, and after each reset asks WebAudioCapture to refresh
 * its output sample rate.
 */
package com.torvozo.corecamera.capture;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.torvozo.util.Pog;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.ForwardingAudioSink;
import com.google.android.exoplayer2.util.Util;

import camera.pipeline.MiscHelpers;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class FixedBufferSizeSink extends ForwardingAudioSink {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getGoodBufferSize(Format format) {
            int frameSize = Util.getPcmFrameSize(format.pcmEncoding, format.channelCount);
            // Bytes are frames times bytes per frame; e.g. 48000 Hz stereo 16-bit PCM with a
            // smaller platform minimum gives 12000 frames × 4 bytes = 48000 bytes.
            return frameSize * getGoodBufferSizeNumFrames(format.sampleRate, format.channelCount, format.pcmEncoding);
        }

        public final int getGoodBufferSizeNumFrames(int sampleRate, int channelCount, int encoding) {
            // Any channel count other than 2 is measured as mono.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, encoding);
            // number of frames in 250 ms
            int framesPer250Ms = (int) ((sampleRate * 250000L) / 1000000L);
            // Takes the larger of the platform minimum converted to frames and a quarter second of
            // audio, so the buffer is never below either.
            return Math.max(minBufferSize / Util.getPcmFrameSize(encoding, channelCount), framesPer250Ms);
        }
    }

    public FixedBufferSizeSink(AudioSink sink) {
        super(sink);
    }

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, int[] outputChannels) throws AudioSink.ConfigurationException {
        int goodBufferSize = Companion.getGoodBufferSize(inputFormat);
        Pog.INSTANCE.i("WebAudioOverride", MiscHelpers.concatIndex("configure overrideSpecifiedBufferSize = ", goodBufferSize));
        super.configure(inputFormat, goodBufferSize, outputChannels);
    }

    @Override
    public void reset() {
        super.reset();
        // Runs only after the wrapped sink's reset has returned.
        WebAudioCapture.INSTANCE.updateOutputSampleRate();
    }
}
