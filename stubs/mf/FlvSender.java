// Stand-in for the RTMP/encoder library's FLV sender loop (outside code, not served): connects the
// publisher, then hands each queued tag on to it and reports the sent bitrate once a second.
package mf;

public class FlvSender implements Runnable {
    private final FlvMuxer muxer;
    private final String url;

    public FlvSender(FlvMuxer muxer, String url) {
        this.muxer = muxer;
        this.url = url;
    }

    @Override
    public void run() {
        if (!muxer.b.connect(url) || !muxer.b.publish("live")) {
            muxer.k.onConnectionFailedRtmp("could not connect to " + url);
            return;
        }
        muxer.a = true;
        muxer.k.onConnectionSuccessRtmp();
        long bits = 0, since = System.currentTimeMillis();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                FlvMuxer.Tag tag = muxer.j.take();
                if (tag.type == 9) muxer.b.publishVideoData(tag.body.a, tag.body.b, tag.dts);
                else muxer.b.publishAudioData(tag.body.a, tag.body.b, tag.dts);
                bits += tag.body.b * 8L;
                if (System.currentTimeMillis() - since >= 1000) {
                    muxer.k.onNewBitrateRtmp(bits);
                    bits = 0;
                    since = System.currentTimeMillis();
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
