// Stand-in for the RTMP/encoder library's PCM frame (outside code, not served; the tree also names it fd.b_2).
package fd;

public class Frame {
    public byte[] a;
    /** Number of valid bytes in a. */
    public int c;

    public Frame(byte[] buffer, int size) {
        this.a = buffer;
        this.c = size;
    }
}
