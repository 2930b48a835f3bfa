// Stand-in for the RTMP/encoder library's "encoder not ready" error (outside code, not served).
package od;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
