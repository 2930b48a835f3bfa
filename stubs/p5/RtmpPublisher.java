// Stand-in for the RTMP/encoder library's RTMP publisher (outside code, not served). It does not speak
// the RTMP handshake: it opens a TCP connection to the url's host and port and writes what it is given
// as an FLV stream (header, then each tag). The setting `server` ("host:port", system property
// "rtmp.server") replaces the url's host and port, so runs and tests point it at this machine.
package p5;

import android.media.MediaFormat;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import rtmp.ConnectChecker;
import stream.StreamOutput;

public class RtmpPublisher implements StreamOutput {
    public static String server = System.getProperty("rtmp.server");

    private final ConnectChecker checker;
    private Socket socket;
    private DataOutputStream out;

    public RtmpPublisher(ConnectChecker checker) {
        this.checker = checker;
    }

    @Override
    public boolean connect(String url) {
        try {
            String hostPort = server;
            if (hostPort == null) {
                Uri uri = Uri.parse(url);
                hostPort = uri.getHost() + ":" + (uri.getPort() > 0 ? uri.getPort() : 1935);
            }
            int colon = hostPort.lastIndexOf(':');
            socket = new Socket(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
            out = new DataOutputStream(socket.getOutputStream());
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean publish(String type) {
        try {
            // FLV header: signature, version 1, audio and video present, header size 9, previous tag size 0
            out.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void publishAudioData(byte[] data, int size, int dts) {
        writeTag(8, data, size, dts);
    }

    @Override
    public void publishVideoData(byte[] data, int size, int dts) {
        writeTag(9, data, size, dts);
    }

    /** A lost connection is told outside the lock: the checker's answer stops the stream, which closes this. */
    private void writeTag(int type, byte[] data, int size, int dts) {
        if (!write(type, data, size, dts)) checker.onDisconnectRtmp();
    }

    private synchronized boolean write(int type, byte[] data, int size, int dts) {
        if (out == null) return true;
        try {
            out.writeByte(type);
            out.writeByte(size >> 16);
            out.writeShort(size);
            out.writeByte(dts >> 16);
            out.writeShort(dts);
            out.writeByte(dts >>> 24);
            out.writeByte(0);
            out.writeShort(0);
            out.write(data, 0, size);
            out.writeInt(size + 11);
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }

    @Override
    public void setAudioFormat(MediaFormat format) {}

    @Override
    public void setAuthorization(String user, String password) {}

    @Override
    public void setVideoFormat(MediaFormat format) {}

    @Override
    public void setVideoResolution(int width, int height) {}
}
