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
    public volatile boolean a;
    public final StreamOutput b;
    public Thread c;
    public final b_2 d = new b_2();
    public final FlvAllocator i = new FlvAllocator();
    public final LinkedBlockingQueue<Tag> j = new LinkedBlockingQueue<>(100);
    public final ConnectChecker k;
    public int l = 44100;
    /** The AVC sequence header for the current SPS/PPS was queued. */
    public boolean m;
    /** Uptime at which the next connection check is due. */
    public long o;

    public FlvMuxer(ConnectChecker checker, StreamOutput publisher) {
        this.k = checker;
        this.b = publisher;
    }

    /** Stops the sender, closes the publisher and tells the checker of a closed connection; the next start begins with fresh headers. */
    public void b() {
        boolean connected = a;
        a = false;
        if (c != null) {
            c.interrupt();
            try {
                if (c != Thread.currentThread()) c.join(1000);
            } catch (InterruptedException ignored) {
            }
            c = null;
        }
        b.close();
        // told on a thread of its own, after the caller's stop: the checker's answer may stop again
        if (connected) new Thread(k::onDisconnectRtmp).start();
        j.clear();
        d.e = d.f = null;
        d.g = false;
        m = false;
    }

    /** A queued FLV tag: type 8 audio or 9 video. */
    public static final class Tag {
        final int type, dts;
        final FlvAllocator.a_2 body;

        Tag(int type, int dts, FlvAllocator.a_2 body) {
            this.type = type;
            this.dts = dts;
            this.body = body;
        }
    }

    /** One NAL unit (or a small header part): a from its position, b bytes. */
    public static class d_2 {
        public ByteBuffer a;
        public int b;
    }

    /** Annex-B splitting and the pieces of an AVC video tag. */
    public class e_2 {
        public final d_2 b = new d_2(), c = new d_2(), d = new d_2(), e = new d_2(), f = new d_2(), g = new d_2();

        /**
         * Finds the next start code (from the buffer's start when first) and returns the NAL unit after
         * it, running to size; b is 0 when there is none.
         */
        public d_2 a(ByteBuffer buffer, int size, boolean first) {
            if (first) buffer.position(0);
            d_2 nal = new d_2();
            for (int p = buffer.position(); p + 3 <= size; p++) {
                if (buffer.get(p) == 0 && buffer.get(p + 1) == 0 && buffer.get(p + 2) == 1) {
                    buffer.position(p + 3);
                    ByteBuffer slice = buffer.slice();
                    slice.limit(size - (p + 3));
                    nal.a = slice;
                    nal.b = size - (p + 3);
                    return nal;
                }
            }
            nal.a = ByteBuffer.allocate(0);
            return nal;
        }

        /** Builds an FLV video tag body: frame type and codec 7 (AVC), packet type, composition time 0, then the parts. */
        public FlvAllocator.a_2 b(ArrayList<d_2> parts, int frameType, int avcPacketType) {
            int size = 5;
            for (d_2 part : parts) size += part.b;
            FlvAllocator.a_2 tag = i.a(size);
            tag.b(0, (byte) (frameType << 4 | 7));
            tag.b(1, (byte) avcPacketType);
            tag.b(4, (byte) 0);
            for (d_2 part : parts) {
                ByteBuffer src = part.a.duplicate();
                src.get(tag.a, tag.b, part.b);
                tag.b += part.b;
            }
            return tag;
        }
    }

    /** Writer state: parameter sets, the reused frame list, the last audio and video tag bodies. */
    public class b_2 {
        public final e_2 a = new e_2();
        public final ArrayList<d_2> b = new ArrayList<>();
        public FlvAllocator.a_2 c;
        public FlvAllocator.a_2 d;
        public ByteBuffer e;
        public ByteBuffer f;
        /** The AAC sequence header was written. */
        public boolean g;
        public int h = 2;

        /** Queues a tag for the sender; false when the queue is full. */
        public boolean b(int type, int dts, int frameType, int packetType, FlvAllocator.a_2 body) {
            return j.offer(new Tag(type, dts, body));
        }
    }
}
