// Stand-in for the RTMP/encoder library's publisher interface (outside code, not served; also named n5.a_2).
package stream;

import android.media.MediaFormat;

public interface StreamOutput {
    void close();

    boolean connect(String url);

    boolean publish(String type);

    void publishAudioData(byte[] data, int size, int dts);

    void publishVideoData(byte[] data, int size, int dts);

    void setAudioFormat(MediaFormat format);

    void setAuthorization(String user, String password);

    void setVideoFormat(MediaFormat format);

    void setVideoResolution(int width, int height);
}
