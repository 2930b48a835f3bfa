// Stand-in for the RTMP/encoder library's registry of running recorders (outside code, not served).
package sd;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecorderRegistry {
    public static final RecorderRegistry INSTANCE = new RecorderRegistry();
    public final Map<BaseRecorder, Integer> recorders = new LinkedHashMap<>();

    private RecorderRegistry() {}

    public synchronized void register(BaseRecorder recorder, int bitrate) {
        recorders.put(recorder, bitrate);
    }
}
