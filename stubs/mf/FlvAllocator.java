// Stand-in for the RTMP/encoder library's FLV tag buffer allocator (outside code, not served).
package mf;

public class FlvAllocator {
    /** Smallest buffer handed out: room for an FLV audio header, an AudioSpecificConfig and an ADTS header. */
    private static final int MIN_SIZE = 16;

    /** One FLV tag body: a holds the bytes, b how many of them are used. */
    public static class a_2 {
        public final byte[] a;
        public int b;

        a_2(int capacity) {
            this.a = new byte[capacity];
        }

        /** Puts v at index i; the used size grows to cover it. */
        public void b(int i, byte v) {
            a[i] = v;
            b = Math.max(b, i + 1);
        }
    }

    public a_2 a(int size) {
        return new a_2(Math.max(size, MIN_SIZE));
    }
}
