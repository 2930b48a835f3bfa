/*
 * An H.264 (AVC) video encoder that passes the frame source and the AVC MIME type to
 * CoreVideoEncoder.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaFormat;

import pd.GetVideoData;

public final class VideoEncoderH264 extends CoreVideoEncoder {
    public VideoEncoderH264(GetVideoData getVideoData) {
        super(getVideoData, MediaFormat.MIMETYPE_VIDEO_AVC);
    }
}
