// Stand-in for the RTMP/encoder library's MP4 recorder state (outside code, not served). Its caller
// drives Android's MediaMuxer through these fields; startIfReady adds the tracks and starts it.
package muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class MuxerRecorder {
    public enum Status { STARTED, STOPPED, RECORDING, PAUSED, RESUMED }

    public Status status = Status.STOPPED;
    public MediaMuxer mediaMuxer;
    public MediaFormat videoFormat, audioFormat;
    public int videoTrack = -1, audioTrack = -1;
    public boolean isOnlyAudio, isOnlyVideo;
    public final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    public final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();

    /** Starts the muxer once every expected track is added (the video track after a key frame). */
    public void startIfReady() {
        if (status != Status.STARTED || mediaMuxer == null) return;
        if (!isOnlyAudio && videoTrack == -1) return;
        if (!isOnlyVideo && audioFormat != null && audioTrack == -1) audioTrack = mediaMuxer.addTrack(audioFormat);
        mediaMuxer.start();
        status = Status.RECORDING;
    }

    /** True when the Annex-B buffer holds an IDR slice (NAL type 5). */
    public boolean isKeyFrame(ByteBuffer h264) {
        for (int p = h264.position(); p + 3 < h264.limit(); p++) {
            if (h264.get(p) == 0 && h264.get(p + 1) == 0 && h264.get(p + 2) == 1 && (h264.get(p + 3) & 0x1f) == 5) return true;
        }
        return false;
    }
}
