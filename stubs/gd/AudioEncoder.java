// Stand-in for the RTMP/encoder library's AAC encoder (outside code, not served). Hands the PCM on to
// Android's MediaCodec (configured by its caller) and passes each encoded buffer to the GetAacData sink.
package gd;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;
import java.util.List;

import fd.Frame;
import nd.CodecUtil;

public class AudioEncoder {
    private final GetAacData sink;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    public MediaCodec codec;
    public volatile boolean running;
    public boolean isBufferMode;
    public CodecUtil.Force force = CodecUtil.Force.FIRST_COMPATIBLE_FOUND;

    public AudioEncoder(GetAacData sink) {
        this.sink = sink;
    }

    public MediaCodecInfo chooseEncoder(String mime) {
        List<MediaCodecInfo> all = CodecUtil.getAllEncoders(mime);
        return all.isEmpty() ? null : all.get(0);
    }

    public void start(boolean resetTs) {
        codec.start();
        running = true;
    }

    /** Queues one PCM frame and hands every encoded buffer that is ready on to the sink. */
    public synchronized void getDataFromEncoder(Frame frame, long timestampMicros) {
        int in = codec.dequeueInputBuffer(10_000);
        if (in >= 0) {
            ByteBuffer input = codec.getInputBuffer(in);
            input.clear();
            input.put(frame.buffer, 0, frame.size);
            codec.queueInputBuffer(in, 0, frame.size, timestampMicros, 0);
        }
        for (int out; (out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                sink.onAudioFormat(codec.getOutputFormat());
            } else if (out >= 0) {
                sink.getAacData(codec.getOutputBuffer(out), info);
                codec.releaseOutputBuffer(out, false);
            }
        }
    }

    public synchronized void stop() {
        running = false;
        codec.stop();
        codec.release();
        codec = null;
    }
}
