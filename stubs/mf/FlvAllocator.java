// Stand-in for the RTMP/encoder library's FLV tag buffer allocator (outside code, not served).
package mf;

public class FlvAllocator {
    /** Smallest buffer handed out: room for an FLV audio header, an AudioSpecificConfig and an ADTS header. */
    private static final int MIN_SIZE = 16;

    /** One FLV tag body: array holds the bytes, size how many of them are used. */
    public static class Allocation {
        public final byte[] array;
        public int size;

        Allocation(int capacity) {
            this.array = new byte[capacity];
        }

        /** Puts v at index i; the used size grows to cover it. */
        public void put(int i, byte v) {
            array[i] = v;
            size = Math.max(size, i + 1);
        }
    }

    public Allocation allocate(int size) {
        return new Allocation(Math.max(size, MIN_SIZE));
    }
}
