// Stand-in for the RTMP/encoder library's filter anchor positions (outside code, not served).
package od;

public enum TranslateTo { CENTER, TOP, BOTTOM, LEFT, RIGHT }
