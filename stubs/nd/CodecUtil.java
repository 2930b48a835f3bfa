// Stand-in for the RTMP/encoder library's codec lists (outside code, not served; also named
// codec.CodecLists, and its Force as nd.a_2.a_3). Hands on to Android's MediaCodecList.
package nd;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;

public final class CodecUtil {
    public enum Force { FIRST_COMPATIBLE_FOUND, SOFTWARE, HARDWARE }

    private CodecUtil() {}

    public static ArrayList<MediaCodecInfo> getAllEncoders(String mime) {
        ArrayList<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) found.add(info);
            }
        }
        return found;
    }

    public static ArrayList<MediaCodecInfo> getAllHardwareEncoders(String mime) {
        ArrayList<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : getAllEncoders(mime)) if (info.isHardwareAccelerated()) found.add(info);
        return found;
    }

    public static ArrayList<MediaCodecInfo> getAllSoftwareEncoders(String mime) {
        ArrayList<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : getAllEncoders(mime)) if (info.isSoftwareOnly()) found.add(info);
        return found;
    }
}
