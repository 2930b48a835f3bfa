// Stand-in for the RTMP/encoder library's AAC output callback (outside code, not served; also named gd.b_2).
package gd;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface GetAacData {
    void getAacData(ByteBuffer aacBuffer, MediaCodec.BufferInfo info);

    void onAudioFormat(MediaFormat format);
}
