// Stand-in for the RTMP/encoder library's default microphone manager (outside code, not served).
package audio;

public class DefaultMicrophoneManager extends MicrophoneManager {
}
