// Stand-in for the RTMP/encoder library's "encoder not ready" error (outside code, not served).
package od;

public class EncoderNotReadyException extends RuntimeException {
    public EncoderNotReadyException(String message) {
        super(message);
    }
}
