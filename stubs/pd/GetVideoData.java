// Stand-in for the RTMP/encoder library's H.264 output callback (outside code, not served; also named
// pd.b_2 and encoder.VideoDataProvider).
package pd;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface GetVideoData {
    void onSpsPps(ByteBuffer sps, ByteBuffer pps);

    void onSpsPpsVps(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps);

    void getVideoData(ByteBuffer h264Buffer, MediaCodec.BufferInfo info);

    void onVideoFormat(MediaFormat format);
}
