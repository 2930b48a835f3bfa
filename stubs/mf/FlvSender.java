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
        if (!muxer.publisher.connect(url) || !muxer.publisher.publish("live")) {
            muxer.connectChecker.onConnectionFailedRtmp("could not connect to " + url);
            return;
        }
        muxer.connected = true;
        muxer.connectChecker.onConnectionSuccessRtmp();
        long bits = 0, since = System.currentTimeMillis();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                FlvMuxer.Tag tag = muxer.tagQueue.take();
                if (tag.type == 9) muxer.publisher.publishVideoData(tag.body.array, tag.body.size, tag.dts);
                else muxer.publisher.publishAudioData(tag.body.array, tag.body.size, tag.dts);
                bits += tag.body.size * 8L;
                if (System.currentTimeMillis() - since >= 1000) {
                    muxer.connectChecker.onNewBitrateRtmp(bits);
                    bits = 0;
                    since = System.currentTimeMillis();
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
