/*
 * Base for video encoders built on the pd VideoEncoder, fixed to 30 fps and the SURFACE pixel
 * format. The constructor sets the MIME type. prepareSmart rejects key-frame intervals over five
 * seconds, records a frame limit between key frames, and prepares the encoder with no rotation and
 * useOpenGL false, returning the Surface that prepareVideoEncoder gives back.
 */
package com.torvozo.corecamera.recorder;

import android.view.Surface;

import pd.FormatVideoEncoder;
import pd.GetVideoData;
import pd.VideoEncoder;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public abstract class CoreVideoEncoder extends VideoEncoder {
    public static final Companion Companion = new Companion();

    public static final int expectedFps = 30;

    public static final int maxSecondsBetweenKeyFrame = 5;

    private int maxFramesBetweenKeyFrame;

    private final FormatVideoEncoder pixelFormat = FormatVideoEncoder.SURFACE;

    public CoreVideoEncoder(GetVideoData getVideoData, String mimeType) {
        super(Objects.requireNonNull(getVideoData, "getVideoData"));
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        this.setType(mimeType);
    }

    public final int getMaxFramesBetweenKeyFrame() {
        return this.maxFramesBetweenKeyFrame;
    }

    /**
     * Subclasses may override this to pass a different format to prepareVideoEncoder.
     */
    public FormatVideoEncoder getPixelFormat() {
        return pixelFormat;
    }

    public final Surface prepareSmart(int width, int height, int bitRate, int keyFrameIntervalSeconds) {
        if (!(keyFrameIntervalSeconds <= maxSecondsBetweenKeyFrame)) {
            String message = "keyFrameInterval was " + keyFrameIntervalSeconds
             + " but must be <= " + maxSecondsBetweenKeyFrame + " seconds";
            throw new IllegalArgumentException(message.toString());
        }

        // Allows 15 frames beyond the nominal count: a 2-second interval at 30 fps gives 75.
        maxFramesBetweenKeyFrame = (expectedFps * keyFrameIntervalSeconds) + 15;
        int rotation = 0;
        boolean useOpenGL = false;
        return this.prepareVideoEncoder(width, height, expectedFps, bitRate, rotation, useOpenGL, keyFrameIntervalSeconds, getPixelFormat());
    }

    public final void setMaxFramesBetweenKeyFrame(int maxFramesBetweenKeyFrame) {
        this.maxFramesBetweenKeyFrame = maxFramesBetweenKeyFrame;
    }

    public static final class Companion {
        private Companion() {}
    }
}
