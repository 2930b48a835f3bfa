// Stand-in for the RTMP/encoder library's PCM frame (outside code, not served).
package fd;

public class Frame {
    public byte[] buffer;
    /** Number of valid bytes in buffer. */
    public int size;

    public Frame(byte[] buffer, int size) {
        this.buffer = buffer;
        this.size = size;
    }
}
