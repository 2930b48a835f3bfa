package com.torvozo.corecamera.capture;

import android.media.AudioTrack;

import com.torvozo.util.Pog;

import i8.y_2;

import n6.g0_2;

import p6.m_2;
import p6.s_2;
import p6.w_2;

import camera.pipeline.MiscHelpers;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class FixedBufferSizeSink extends w_2 {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getGoodBufferSize(g0_2 format) {
            int frameSize = y_2.w(format.C, format.y);
            return frameSize * getGoodBufferSizeNumFrames(format.z, format.y, format.C);
        }

        public final int getGoodBufferSizeNumFrames(int sampleRate, int channelCount, int encoding) {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount == 2 ? 12 : 4, encoding);
            // number of frames in 250 ms
            int framesPer250Ms = (int) ((sampleRate * 250000L) / 1000000L);
            return Math.max(minBufferSize / framesPer250Ms, framesPer250Ms);
        }
    }

    public FixedBufferSizeSink(s_2 sink) {
        super(sink);
    }

    @Override
    public void configure(g0_2 inputFormat, int specifiedBufferSize, int[] outputChannels) throws m_2.a_2 {
        int goodBufferSize = Companion.getGoodBufferSize(inputFormat);
        Pog.INSTANCE.i("WebAudioOverride", MiscHelpers.concatIndex("configure overrideSpecifiedBufferSize = ", goodBufferSize));
        super.configure(inputFormat, goodBufferSize, outputChannels);
    }

    @Override
    public void reset() {
        super.reset();
        WebAudioCapture.INSTANCE.updateOutputSampleRate();
    }
}
