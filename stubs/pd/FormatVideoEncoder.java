// Stand-in for the RTMP/encoder library's encoder input format (outside code, not served; also named
// encoder.PixelFormat). Values are MediaCodecInfo.CodecCapabilities color formats.
package pd;

public enum FormatVideoEncoder {
    SURFACE(0x7f000789),
    YUV420Dynamical(0x7f420888);

    public final int formatCodec;

    FormatVideoEncoder(int formatCodec) {
        this.formatCodec = formatCodec;
    }
}
