/*
 * An H.264 video encoder that, like VideoEncoderH264, uses the AVC MIME type but reports
 * YUV420Dynamical as its pixel format, fixed when constructed.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaFormat;

import pd.FormatVideoEncoder;
import pd.GetVideoData;

public final class VideoEncoderH264Bytes extends CoreVideoEncoder {
    private final FormatVideoEncoder pixelFormat;

    public VideoEncoderH264Bytes(GetVideoData getVideoData) {
        super(getVideoData, MediaFormat.MIMETYPE_VIDEO_AVC);
        this.pixelFormat = FormatVideoEncoder.YUV420Dynamical;
    }

    @Override
    public FormatVideoEncoder getPixelFormat() {
        return this.pixelFormat;
    }
}
