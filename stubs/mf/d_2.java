// Stand-in for the RTMP/encoder library's FLV sender loop (outside code, not served): connects the
// publisher, then hands each queued tag on to it and reports the sent bitrate once a second.
package mf;

public class d_2 implements Runnable {
    private final f_2 muxer;
    private final String url;

    public d_2(f_2 muxer, String url) {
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
                f_2.Tag tag = muxer.j.take();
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
