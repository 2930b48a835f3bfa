package com.torvozo.corecamera.recorder;

import android.media.MediaFormat;

import encoder.VideoDataProvider;

/**
 * Core video encoder fixed to the H.264 (AVC) MIME type.
 */
public final class VideoEncoderH264 extends CoreVideoEncoder {
    public VideoEncoderH264(VideoDataProvider getVideoData) {
        super(getVideoData, MediaFormat.MIMETYPE_VIDEO_AVC);
    }
}
