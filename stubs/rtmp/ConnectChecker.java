// Stand-in for the RTMP/encoder library's connection callbacks (outside code, not served; also named mf.b_2).
package rtmp;

public interface ConnectChecker {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onNewBitrateRtmp(long bitrate);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();

    void shouldCheckConnection();
}
