package com.torvozo.corecamera.recorder;

import android.media.MediaFormat;

import encoder.PixelFormat;
import encoder.VideoDataProvider;

/**
 * H.264 encoder whose getPixelFormat always reports YUV420Dynamical.
 */
public final class VideoEncoderH264Bytes extends CoreVideoEncoder {
    private final PixelFormat pixelFormat;

    public VideoEncoderH264Bytes(VideoDataProvider getVideoData) {
        super(getVideoData, MediaFormat.MIMETYPE_VIDEO_AVC);
        this.pixelFormat = PixelFormat.YUV420Dynamical;
    }

    @Override
    public PixelFormat getPixelFormat() {
        return this.pixelFormat;
    }
}
