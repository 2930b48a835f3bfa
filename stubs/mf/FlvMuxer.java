// Stand-in for the RTMP/encoder library's FLV muxer (outside code, not served). Its callers build the
// FLV tag bodies through its members; it queues them for the sender thread (mf.FlvSender) and its publisher.
package mf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import rtmp.ConnectChecker;
import stream.StreamOutput;

public class FlvMuxer {
    /** Connected: the sender thread got through connect and publish. */
    public volatile boolean connected;
    public final StreamOutput publisher;
    public Thread senderThread;
    public final Writer writer = new Writer();
    public final FlvAllocator allocator = new FlvAllocator();
    public final LinkedBlockingQueue<Tag> tagQueue = new LinkedBlockingQueue<>(100);
    public final ConnectChecker connectChecker;
    public int sampleRate = 44100;
    /** The AVC sequence header for the current SPS/PPS was queued. */
    public boolean sequenceHeaderSent;
    /** Uptime at which the next connection check is due. */
    public long nextConnectionCheckAt;

    public FlvMuxer(ConnectChecker checker, StreamOutput publisher) {
        this.connectChecker = checker;
        this.publisher = publisher;
    }

    /** Stops the sender, closes the publisher and tells the checker of a closed connection; the next start begins with fresh headers. */
    public void stop() {
        boolean wasConnected = connected;
        connected = false;
        if (senderThread != null) {
            senderThread.interrupt();
            try {
                if (senderThread != Thread.currentThread()) senderThread.join(1000);
            } catch (InterruptedException ignored) {
            }
            senderThread = null;
        }
        publisher.close();
        // told on a thread of its own, after the caller's stop: the checker's answer may stop again
        if (wasConnected) new Thread(connectChecker::onDisconnectRtmp).start();
        tagQueue.clear();
        writer.sps = writer.pps = null;
        writer.aacHeaderWritten = false;
        sequenceHeaderSent = false;
    }

    /** A queued FLV tag: type 8 audio or 9 video. */
    public static final class Tag {
        final int type, dts;
        final FlvAllocator.Allocation body;

        Tag(int type, int dts, FlvAllocator.Allocation body) {
            this.type = type;
            this.dts = dts;
            this.body = body;
        }
    }

    /** One NAL unit (or a small header part): data from its position, size bytes. */
    public static class FrameBytes {
        public ByteBuffer data;
        public int size;
    }

    /** Annex-B splitting and the pieces of an AVC video tag. */
    public class RawH264Stream {
        public final FrameBytes naluHeader = new FrameBytes(), seqHeader = new FrameBytes(), spsHeader = new FrameBytes(),
                sps = new FrameBytes(), ppsHeader = new FrameBytes(), pps = new FrameBytes();

        /**
         * Finds the next start code (from the buffer's start when first) and returns the NAL unit after
         * it, running to size; size is 0 when there is none.
         */
        public FrameBytes demuxAnnexB(ByteBuffer buffer, int size, boolean first) {
            if (first) buffer.position(0);
            FrameBytes nal = new FrameBytes();
            for (int p = buffer.position(); p + 3 <= size; p++) {
                if (buffer.get(p) == 0 && buffer.get(p + 1) == 0 && buffer.get(p + 2) == 1) {
                    buffer.position(p + 3);
                    ByteBuffer slice = buffer.slice();
                    slice.limit(size - (p + 3));
                    nal.data = slice;
                    nal.size = size - (p + 3);
                    return nal;
                }
            }
            nal.data = ByteBuffer.allocate(0);
            return nal;
        }

        /** Builds an FLV video tag body: frame type and codec 7 (AVC), packet type, composition time 0, then the parts. */
        public FlvAllocator.Allocation muxFlvTag(ArrayList<FrameBytes> parts, int frameType, int avcPacketType) {
            int size = 5;
            for (FrameBytes part : parts) size += part.size;
            FlvAllocator.Allocation tag = allocator.allocate(size);
            tag.put(0, (byte) (frameType << 4 | 7));
            tag.put(1, (byte) avcPacketType);
            tag.put(4, (byte) 0);
            for (FrameBytes part : parts) {
                ByteBuffer src = part.data.duplicate();
                src.get(tag.array, tag.size, part.size);
                tag.size += part.size;
            }
            return tag;
        }
    }

    /** Writer state: parameter sets, the reused frame list, the last audio and video tag bodies. */
    public class Writer {
        public final RawH264Stream avc = new RawH264Stream();
        public final ArrayList<FrameBytes> frames = new ArrayList<>();
        public FlvAllocator.Allocation audioTag;
        public FlvAllocator.Allocation videoTag;
        public ByteBuffer sps;
        public ByteBuffer pps;
        /** The AAC sequence header was written. */
        public boolean aacHeaderWritten;
        public int channels = 2;

        /** Queues a tag for the sender; false when the queue is full. */
        public boolean queueTag(int type, int dts, int frameType, int packetType, FlvAllocator.Allocation body) {
            return tagQueue.offer(new Tag(type, dts, body));
        }
    }
}
