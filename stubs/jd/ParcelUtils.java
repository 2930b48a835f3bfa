// Stand-in for the RTMP/encoder library's GL setup mode setting (outside code, not served).
package jd;

public final class ParcelUtils {
    public static int initMode;

    private ParcelUtils() {}
}
