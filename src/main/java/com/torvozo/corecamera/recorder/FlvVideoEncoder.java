/*
 * Encodes rendered video to H.264 and PCM audio to AAC, wraps both encoders' output in FLV tags
 * and queues them on an FlvMuxer, whose sender thread is built from the muxer and the URL given to
 * the constructor. start prepares the video encoder, starts the sender thread and both encoders,
 * registers the instance as the single static activeInstance and points the GL view at the
 * encoder's input surface; stopInternal undoes this under a static lock. The encoder callbacks
 * getVideoData and getAacData build the tags, watch for failed sends and force key frames, while
 * the connect checker can adapt the bitrate or stop the recording. Stop reasons accumulate until
 * getStoppedReason reads them.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.torvozo.corecamera.AVEncoders;
import com.torvozo.corecamera.Creator;
import com.torvozo.corecamera.capture.WebAudioCapture;
import com.torvozo.util.BytesKt;
import com.torvozo.util.CallbacksKt;
import com.torvozo.util.Pog;
import com.torvozo.util.Time;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

import mf.FlvAllocator;
import mf.FlvMuxer;
import mf.FlvSender;

import stream.StreamOutput;

public final class FlvVideoEncoder implements AVEncoders, pd.GetVideoData, gd.GetAacData {
    private final CoreVideoEncoder encoder;
    private final AudioEncoderAacAligned audioEncoder;
    private final String rtmpUrl;

    /**
     * Process-wide slot for the encoder that is currently recording; start refuses to run while it
     * is set, and stopInternal, the timeout helpers and trySwapVideoPainter all read it.
     */
    static volatile FlvVideoEncoder activeInstance;
    /**
     * Uptime in milliseconds of the last successfully queued video tag. It starts at
     * Long.MAX_VALUE so that uptime minus it is negative and the send timeout in getVideoData
     * cannot trigger before start resets it.
     */
    private long lastSentFrameAt;
    private final StreamOutput publisher;
    private final LoggingConnectChecker connectChecker;
    /**
     * Resolves to a main-looper Handler on first use; it carries the background timeout callback
     * and is cleared on stop.
     */
    private final kotlin.Lazy timeoutHandlerLazy;
    /**
     * If no video tag has been queued for this many milliseconds, getVideoData stops the
     * recording.
     */
    private static final int timeoutMilliseconds = 15000;
    private final FlvMuxer flvMuxer;
    /**
     * Collects one line per abort or stop reason until getStoppedReason returns them and clears
     * the buffer.
     */
    private final StringBuilder stoppedReasons;
    /**
     * Frames seen since the last key-frame flag; drives forced key frames and the periodic audio
     * offset check.
     */
    private int numframesSinceKeyFrame;

    /**
     * Static lock shared by all instances, so abortStart and stopInternal never run at the same
     * time, even when called from encoder, connection and timeout threads.
     */
    private static final Object sync = new Object();
    public static boolean debug_dropPcmSamples;
    private static final String intentionalDisconnect = "<user chose to stop recording>";
    /**
     * -1 means no debug override; any other value replaces the bitrate passed to start and makes
     * onBitrateAdapted skip its changes.
     */
    private static int debug_videoBitrate = -1;
    private static final String TAG = "FlvVideoEncoder";
    public static final Companion Companion = new Companion();

    /**
     * The connect checker is built first because both the publisher factory and the muxer receive
     * it. responsiveConnect selects the checker that adapts bitrate to the send queue; otherwise a
     * stub checker is used.
     */
    public FlvVideoEncoder(String rtmpUrl, boolean responsiveConnect, kotlin.jvm.functions.Function1<? super rtmp.ConnectChecker, ? extends StreamOutput> createDataPublisher) {
        this.rtmpUrl = rtmpUrl;
        this.connectChecker = responsiveConnect ? new ResponsiveConnectChecker() : new StubConnectChecker("FlvRec");
        this.encoder = new VideoEncoderH264(this);
        // The audio encoder gets PresentTimeSupplier, which reports the video encoder's current
        // presentation time in microseconds.
        this.audioEncoder = new AudioEncoderAacAligned(this, new PresentTimeSupplier());
        this.publisher = createDataPublisher.invoke(connectChecker);
        this.flvMuxer = new FlvMuxer(connectChecker, this.publisher);
        this.stoppedReasons = new StringBuilder();
        this.lastSentFrameAt = Long.MAX_VALUE;
        this.timeoutHandlerLazy = kotlin.LazyKt.lazy(MainLooperHandlerFactory.INSTANCE);
    }

    /**
     * Default setup: a fixed label in place of an RTMP URL, the stub checker, and a publisher that
     * is always the shared FlvDataForwarder.
     */
    public FlvVideoEncoder() {
        this(":FlvDataForwarder:", false, FlvDataForwarderFactory.INSTANCE);
    }

    public final int getSampleRate() {
        return this.flvMuxer.sampleRate;
    }

    /**
     * The output view is looked up on the CapturedUnityPlayer singleton on each call, not held by
     * this instance.
     */
    private final RecordedSurfaceView getGlView() {
        return CapturedUnityPlayer.INSTANCE.getRecordedSurfaceView();
    }

    private final Handler getTimeoutHandler() {
        return (Handler) this.timeoutHandlerLazy.getValue();
    }

    public final boolean isConnected() {
        return this.connectChecker.isConnected();
    }

    /**
     * Records the reason and tears down what start may already have set up. activeInstance is left
     * null, so getStoppedReason can return the reason afterwards.
     */
    private final void abortStart(String reason) {
        synchronized (sync) {
            this.stoppedReasons.append(reason).append('\n');
            this.encoder.stop();
            CapturedUnityPlayer.INSTANCE.getAlwaysRender().stop();
        }
    }

    @Override
    public final boolean start(final int width, final int height, int videoBitrate, int keyFrameIntervalSeconds) {
        Pog.INSTANCE.i(TAG, this + " .start(...)");
        if (!(width % 2 == 0)) {
            throw new IllegalArgumentException("width % 2 == 0");
        }
        if (!(height % 2 == 0)) {
            throw new IllegalArgumentException("height % 2 == 0");
        }
        if (activeInstance != null) {
            Pog.INSTANCE.w(TAG, "start called while already running, ignoring, you must call stop.");
            return false;
        }
        // Reasons from an earlier run are discarded only here, once start is known to proceed past
        // the active-instance check.
        this.stoppedReasons.setLength(0);
        // A debug bitrate set through Companion.debugTrySetVideoBitrate wins over the caller's
        // value.
        if (debug_videoBitrate != -1) {
            videoBitrate = debug_videoBitrate;
        }

        // Caps adaptive bitrate at 5% above the starting bitrate, e.g. 2,000,000 gives a ceiling
        // of 2,100,000.
        if (this.connectChecker instanceof ResponsiveConnectChecker) {
            ((ResponsiveConnectChecker) this.connectChecker).setMaxBitrate((int) (videoBitrate * 1.05));
        }

        // A null surface means the encoder could not be prepared with these settings.
        Surface encoderInputSurface = this.encoder.prepareSmart(width, height, videoBitrate, keyFrameIntervalSeconds);
        if (encoderInputSurface == null) {
            String reason = "preparing encoder failed, tried these settings:\n " + width + " x " + height + ", videoBitrate=" + videoBitrate + ", keyFrameInterval=" + keyFrameIntervalSeconds + "s.";
            this.abortStart(reason);
            return false;
        }
        try {
            this.flvMuxer.publisher.setVideoResolution(width, height);
        } catch (Exception e) {
            this.abortStart(e.toString());
            return false;
        }

        // the muxer sends its packets from its own thread
        this.flvMuxer.senderThread = new Thread(new FlvSender(this.flvMuxer, this.rtmpUrl), "flvMuxerSender");
        this.flvMuxer.senderThread.start();
        // The frame counter and lastSentFrameAt are reset for each run, so forced key frames and
        // the send timeout count from this start and not from a previous one.
        this.numframesSinceKeyFrame = 0;
        this.audioEncoder.start();
        this.encoder.start();
        // activeInstance is set only after both encoders have started, so every early return above
        // leaves it null.
        Companion.setActiveInstance(this);
        this.lastSentFrameAt = SystemClock.uptimeMillis();
        // Frames reach the encoder only from here on, once the sender thread and both encoders are
        // running.
        this.getGlView().setEncoderSize(width, height);
        this.getGlView().setOutputVideoSurface(encoderInputSurface);
        return true;
    }

    @Override
    @Unity
    public void stop() {
        // A user-initiated stop records a fixed reason that marks the stop as intentional.
        this.stopInternal(intentionalDisconnect);
    }

    /**
     * Safe to call repeatedly: once no encoder is active, later calls only log. It is reached from
     * stop, the send timeout in getVideoData, the connection failure and disconnect callbacks, and
     * the background timeout.
     */
    final void stopInternal(String reason) {
        synchronized (sync) {
            if (activeInstance == null) {
                Pog.INSTANCE.i(TAG, "not active, FlvVideoEncoder.stopInternal call ignored, stop reason: '" + reason + "'");
                return;
            }

            Pog.INSTANCE.i(TAG, "FlvVideoEncoder.stopInternal(reason='" + reason + "')");
            this.stoppedReasons.append("- ").append(reason).append('\n');

            // Stopping the muxer and the drawing may throw. The finally block still tries to stop
            // both encoders and clear activeInstance.
            try {
                this.flvMuxer.stop();
                this.getGlView().setOutputVideoSurface(null);
                CapturedUnityPlayer.INSTANCE.getAlwaysRender().stop();
            } catch (Exception e) {
                Pog.INSTANCE.w(TAG, "exception when stopping muxer & drawing", e);
            } finally {
                try {
                    this.encoder.stop();
                    Companion.setActiveInstance(null);
                    this.audioEncoder.stop();
                } catch (Exception e) {
                    Pog.INSTANCE.w(TAG, "exception when stopping encoders (activeInstance = " + activeInstance + ")", e);
                }
            }

            // Drops any pending background timeout so it does not fire after this stop.
            this.getTimeoutHandler().removeCallbacksAndMessages(null);
        }
    }

    @Unity
    public final void setVideoBitrate(int bitrate) {
        // The log treats the value as Kbit/s and divides by 8 for KB/s, e.g. 2000 gives 250.
        Log.v(TAG, "setVideoBitrate to " + bitrate + " Kbit/s == " + bitrate / 8 + " KB/s");
        this.encoder.setVideoBitrateOnFly(bitrate);
        // With the responsive checker, the next bitrate adaptation replaces this value, so the
        // call lasts only until then.
        if (this.connectChecker instanceof BitrateAdapter.Listener) {
            Pog.INSTANCE.w(TAG, "setVideoBitrate(" + bitrate + ") will be overriden by the adaptive bitrate listener " + this.connectChecker);
        }
    }

    @Override
    public final void forceCodecType(nd.CodecUtil.Force type) {
        // A request for software encoding is ignored on the manufacturer named here; every other
        // request is passed to the video encoder.
        if (type == nd.CodecUtil.Force.SOFTWARE && Objects.equals(Build.MANUFACTURER, "OnePlus")) {
            Pog.INSTANCE.i(TAG, "Build.MANUFACTURER is OnePlus, not using software encoder because of issue.");
        } else {
            this.encoder.setForce(type);
        }
    }

    public final nd.CodecUtil.Force getForceCodecType() {
        return this.encoder.getForce();
    }

    @Override
    public final void onSpsPps(ByteBuffer sps, ByteBuffer pps) {
        Pog.INSTANCE.i("Flv", "Raw SPS,PPS", BytesKt.hex(sps, sps.remaining()), BytesKt.hex(pps, pps.remaining()));
        FlvMuxer.Writer writer = this.flvMuxer.writer;
        writer.sps = sps;
        writer.pps = pps;
    }

    @Override
    public final void onSpsPpsVps(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps) {
        FlvMuxer.Writer writer = this.flvMuxer.writer;
        writer.sps = sps;
        writer.pps = pps;
    }

    @Override
    public final void onVideoFormat(MediaFormat format) {
        this.publisher.setVideoFormat(format);
    }

    @Override
    public final void onAudioFormat(MediaFormat format) {
        this.publisher.setAudioFormat(format);
    }

    @Override
    public final void appendPcmFrame(fd.Frame frame, int numSamples, long sampleRate) {
        if (debug_dropPcmSamples && sampleRate > 3000L) {
            return;
        }

        if (this.audioEncoder.getPrepared()) {
            this.audioEncoder.appendPcmFrame(frame, numSamples, sampleRate);
        }
    }

    @Override
    public final void prepareAudio(int audioBitrate, int sampleRate, int numberOfChannels) {
        Pog pog = Pog.INSTANCE;
        pog.i(TAG, "prepareAudio(" + audioBitrate + ", " + sampleRate + ", " + numberOfChannels + ")");
        if (this.audioEncoder.getPrepared()) {
            Pog.e(TAG, "audioEncoder is already prepared with different config: sr=" + this.audioEncoder.getSampleRate() + " #chns=" + this.audioEncoder.getNumChannels() + ". ignoring prepareAudio(bitRate: " + audioBitrate + ", sampleRate: " + sampleRate + ", numberOfChannels: " + numberOfChannels + ") call");
            return;
        }
        this.audioEncoder.prepareAudio(audioBitrate, sampleRate, numberOfChannels);
        Creator.INSTANCE.setUnityOutputSampleRate(sampleRate);
        WebAudioCapture.INSTANCE.updateOutputSampleRate();
        // Any channel count other than 2 is written as mono.
        boolean stereo = numberOfChannels == 2;
        this.flvMuxer.writer.channels = stereo ? 2 : 1;
        this.flvMuxer.sampleRate = sampleRate;
        pog.i(TAG, "audio encoder ready, flvMuxer (SrsFlvMuxer) has config now: channels=" + numberOfChannels + ", sr=" + sampleRate + ", br=" + audioBitrate);
    }

    @Override
    @Unity
    public void setForcedCodec(boolean codec) {
        AVEncoders.DefaultImpls.setForcedCodec(this, codec);
    }

    @Override
    @Unity
    public void removeForcedCodec() {
        AVEncoders.DefaultImpls.removeForcedCodec(this);
    }

    @Override
    @Unity
    public void appendPcmSamplesInt16(ByteBuffer bb, int off, int len, long pts) {
        AVEncoders.DefaultImpls.appendPcmSamplesInt16(this, bb, off, len, pts);
    }

    @Override
    public final void getVideoData(ByteBuffer encodedVideoBuffer, MediaCodec.BufferInfo info) {
        boolean sent = false;
        // Bit 1 of the MediaCodec flags is the key-frame flag; it resets the forced key frame
        // counter.
        this.maybeForceKeyFrame((info.flags & 1) != 0);

        FlvMuxer muxer = this.flvMuxer;
        long uptimeMillis = SystemClock.uptimeMillis();
        // Polls the connect checker at most once every 200 ms, and only while the muxer reports a
        // connection.
        if (uptimeMillis >= muxer.nextConnectionCheckAt) {
            if (muxer.connected) {
                muxer.connectChecker.shouldCheckConnection();
            }
            muxer.nextConnectionCheckAt = uptimeMillis + 200L;
        }

        FlvMuxer.Writer writer = muxer.writer;
        // Buffers under 4 bytes are skipped, but they still count toward the send timeout below.
        if (info.size >= 4) {
            ((Buffer) encodedVideoBuffer).rewind();
            // FLV timestamps are in milliseconds, e.g. presentationTimeUs 2,500,000 gives dts
            // 2500.
            int dts = (int) (info.presentationTimeUs / 1000L);
            FlvMuxer.FrameBytes frame = writer.avc.demuxAnnexB(encodedVideoBuffer, info.size, true);
            // The low five bits of the first byte are the H.264 NAL unit type.
            int nalType = frame.data.get(0) & 0x1f;
            int frameType = 2;
            boolean writeFrame = false;
            // Type 5 (IDR), or flags equal to exactly the key-frame flag, become an FLV key frame
            // (frame type 1); type 1 slices keep frame type 2.
            if (nalType == 5 || info.flags == 1) {
                frameType = 1;
                writeFrame = true;
            } else if (nalType == 7 || nalType == 8) {
                // SPS and PPS arrive together: split them and send the AVC sequence header
                FlvMuxer.FrameBytes ppsFrame = writer.avc.demuxAnnexB(encodedVideoBuffer, info.size, false);
                // Shrinks the first unit to the SPS alone by removing the PPS size and a 4-byte
                // start code, e.g. 30 - 8 - 4 = 18 bytes.
                frame.size = frame.size - ppsFrame.size - 4;
                // A changed SPS is copied out and marks the sequence header as unsent.
                if (!frame.data.equals(writer.sps)) {
                    byte[] spsBytes = new byte[frame.size];
                    frame.data.get(spsBytes);
                    muxer.sequenceHeaderSent = false;
                    writer.sps = ByteBuffer.wrap(spsBytes);
                }
                FlvMuxer.FrameBytes seiFrame = writer.avc.demuxAnnexB(encodedVideoBuffer, info.size, false);
                // If an SEI unit (type 6) follows, the PPS size is cut by the SEI size plus a
                // 3-byte start code.
                if (seiFrame.size > 0 && 6 == (seiFrame.data.get(0) & 0x1f)) {
                    ppsFrame.size = ppsFrame.size - seiFrame.size - 3;
                }
                // The sequence header is rebuilt and queued only when the PPS bytes differ from
                // the stored ones; an unchanged PPS queues nothing for this buffer.
                if (ppsFrame.size > 0 && !ppsFrame.data.equals(writer.pps)) {
                    byte[] ppsBytes = new byte[ppsFrame.size];
                    ppsFrame.data.get(ppsBytes);
                    muxer.sequenceHeaderSent = false;
                    writer.pps = ByteBuffer.wrap(ppsBytes);
                    if (writer.pps != null && writer.sps != null && !muxer.sequenceHeaderSent) {
                        ArrayList<FlvMuxer.FrameBytes> frames = new ArrayList<>();
                        FlvMuxer.RawH264Stream codec = writer.avc;
                        ByteBuffer spsBuffer = writer.sps;
                        ByteBuffer ppsBuffer = writer.pps;

                        // Header buffers are allocated once and rewritten in place for later
                        // sequence headers.
                        if (codec.seqHeader.data == null) {
                            codec.seqHeader.data = ByteBuffer.allocate(5);
                            codec.seqHeader.size = 5;
                        }
                        ((Buffer) codec.seqHeader.data).rewind();
                        // Profile and level are read at offsets 1 and 3 of the SPS, after its NAL
                        // header byte. The final byte 3 of this 5-byte record declares the 4-byte
                        // NAL lengths that frame tags use below.
                        byte profileIdc = spsBuffer.get(1);
                        byte levelIdc = spsBuffer.get(3);
                        codec.seqHeader.data.put((byte) 1);
                        codec.seqHeader.data.put(profileIdc);
                        codec.seqHeader.data.put((byte) 0);
                        codec.seqHeader.data.put(levelIdc);
                        codec.seqHeader.data.put((byte) 3);
                        ((Buffer) codec.seqHeader.data).rewind();
                        frames.add(codec.seqHeader);

                        if (codec.spsHeader.data == null) {
                            codec.spsHeader.data = ByteBuffer.allocate(3);
                            codec.spsHeader.size = 3;
                        }
                        ((Buffer) codec.spsHeader.data).rewind();
                        // Each parameter set is preceded by a count of 1 and its length as a
                        // 16-bit big-endian value, taken from the whole backing array.
                        codec.spsHeader.data.put((byte) 1);
                        codec.spsHeader.data.putShort((short) spsBuffer.array().length);
                        ((Buffer) codec.spsHeader.data).rewind();
                        frames.add(codec.spsHeader);

                        codec.sps.size = spsBuffer.array().length;
                        // duplicate shares the bytes but gives the tag its own position, so
                        // reading the tag does not move the stored SPS.
                        codec.sps.data = spsBuffer.duplicate();
                        frames.add(codec.sps);

                        if (codec.ppsHeader.data == null) {
                            codec.ppsHeader.data = ByteBuffer.allocate(3);
                            codec.ppsHeader.size = 3;
                        }
                        ((Buffer) codec.ppsHeader.data).rewind();
                        codec.ppsHeader.data.put((byte) 1);
                        codec.ppsHeader.data.putShort((short) ppsBuffer.array().length);
                        ((Buffer) codec.ppsHeader.data).rewind();
                        frames.add(codec.ppsHeader);

                        codec.pps.size = ppsBuffer.array().length;
                        codec.pps.data = ppsBuffer.duplicate();
                        frames.add(codec.pps);

                        // Packet type 0 marks an AVC sequence header; tag type 9 is FLV video.
                        writer.videoTag = writer.avc.muxFlvTag(frames, 1, 0);
                        muxer.sequenceHeaderSent = true;
                        Log.i("SrsFlvMuxer", String.format("flv: h264 sps/pps sent, sps=%dB, pps=%dB",
                                Integer.valueOf(writer.sps.array().length), Integer.valueOf(writer.pps.array().length)));
                        sent = writer.queueTag(9, dts, 1, 0, writer.videoTag);
                    }
                }
            } else if (nalType == 1) {
                writeFrame = true;
            }

            if (writeFrame) {
                ArrayList<FlvMuxer.FrameBytes> frames = writer.frames;
                FlvMuxer.RawH264Stream codec = writer.avc;
                // Each frame tag is a 4-byte big-endian length followed by the NAL data.
                if (codec.naluHeader.data == null) {
                    codec.naluHeader.data = ByteBuffer.allocate(4);
                    codec.naluHeader.size = 4;
                }
                ((Buffer) codec.naluHeader.data).rewind();
                codec.naluHeader.data.putInt(frame.size);
                ((Buffer) codec.naluHeader.data).rewind();
                frames.add(codec.naluHeader);
                writer.frames.add(frame);
                // Frames that arrive before both SPS and PPS are known are discarded, because the
                // list is cleared either way.
                if (writer.pps != null && writer.sps != null) {
                    sent = writer.queueTag(9, dts, frameType, 1, writer.videoTag = writer.avc.muxFlvTag(writer.frames, frameType, 1));
                }
                writer.frames.clear();
            }
        }

        // When the frame counter is a multiple of 10, including 0 right after a key frame, a
        // successful send also checks the audio offset.
        if (sent) {
            this.lastSentFrameAt = SystemClock.uptimeMillis();
            if (this.numframesSinceKeyFrame % 10 == 0) {
                this.tryRecoverFromOffsetAudio();
            }
        } else {
            // Example: if the last tag was queued 15,200 ms ago, failingFor is 15,200, which
            // reaches the 15,000 ms limit and stops the recording.
            long failingFor = SystemClock.uptimeMillis() - this.lastSentFrameAt;
            if (failingFor >= timeoutMilliseconds) {
                String reason = "send video has failed for the last " + failingFor + " milliseconds";
                this.stopInternal(reason);
            }
        }
    }

    @Override
    public final void getAacData(ByteBuffer aacBuffer, MediaCodec.BufferInfo info) {
        FlvMuxer.Writer writer = this.flvMuxer.writer;
        int dts = (int) (info.presentationTimeUs / 1000L);
        FlvAllocator.Allocation audioTag = writer.audioTag = this.flvMuxer.allocator.allocate(info.size + 2);
        int soundRate = 3;
        int aacPacketType;
        if (!writer.aacHeaderWritten) {
            // first packet: write the AAC sequence header
            byte objectType = (byte) (info.flags == 2 ? aacBuffer.get(0) & 0xf8 : (aacBuffer.get(0) & 0xf8) / 2);
            int sampleRateIndex;
            // Maps the muxer sample rate to the standard AAC sampling index; 44100 and any
            // unlisted rate fall to the default 4.
            switch (this.flvMuxer.sampleRate) {
                case 11025:
                    sampleRateIndex = 10;
                    break;
                case 12000:
                    sampleRateIndex = 9;
                    break;
                case 16000:
                    sampleRateIndex = 8;
                    break;
                case 22050:
                    sampleRateIndex = 7;
                    break;
                case 24000:
                    sampleRateIndex = 6;
                    break;
                case 32000:
                    sampleRateIndex = 5;
                    break;
                case 48000:
                    sampleRateIndex = 3;
                    break;
                case 64000:
                    sampleRateIndex = 2;
                    break;
                case 88200:
                    sampleRateIndex = 1;
                    break;
                case 96000:
                    sampleRateIndex = 0;
                    break;
                default:
                    sampleRateIndex = 4;
                    break;
            }
            // Example: 48000 gives index 3, so byte 2 gets 3 >> 1 = 1 in its low bits and byte 3
            // gets 0x80 from 3 << 7 plus the channel count shifted left by 3, giving 0x90 for
            // stereo.
            writer.audioTag.put(2, (byte) (objectType | sampleRateIndex >> 1 & 7));
            writer.audioTag.put(3, (byte) ((byte) (sampleRateIndex << 7 & 0x80) | (writer.channels == 2 ? 2 : 1) << 3 & 0x78));
            writer.aacHeaderWritten = true;

            // ADTS header
            FlvAllocator.Allocation tag = writer.audioTag;
            byte[] data = tag.array;
            data[4] = (byte) 0xff;
            data[5] = (byte) 0xf1;
            data[6] = (byte) 0x50;
            data[7] = (byte) (0x80 | (data.length - 2 & 0x1800) >> 11);
            data[8] = (byte) ((data.length - 2 & 0x7f8) >> 3);
            data[9] = (byte) ((data.length - 2 & 7) << 5 | 0x1f);
            data[10] = (byte) 0xfc;
            tag.size += 7;
            aacPacketType = 0;
        } else {
            // Later packets copy the encoder output after the two header bytes.
            aacBuffer.get(audioTag.array, 2, info.size);
            writer.audioTag.size += info.size + 2;
            aacPacketType = 1;
        }

        int stereo = writer.channels == 2 ? 1 : 0;
        int sampleRate = this.flvMuxer.sampleRate;
        // FLV sound rate defaults to 3; 22050 and 11025 map to 2 and 1.
        if (sampleRate == 22050) {
            soundRate = 2;
        } else if (sampleRate == 11025) {
            soundRate = 1;
        }
        // FLV audio tag header: AAC, 16 bit samples
        byte soundFlags = (byte) ((stereo & 1) | 2 | soundRate << 2 & 0xc | 0xa0);
        writer.audioTag.put(0, soundFlags);
        writer.audioTag.put(1, (byte) aacPacketType);
        // Tag type 8 is FLV audio; aacPacketType 0 is the sequence header and 1 is raw data.
        writer.queueTag(8, dts, 0, aacPacketType, writer.audioTag);
    }

    @Override
    public final String getStoppedReason() {
        String reason;
        if (activeInstance == null && this.stoppedReasons.length() != 0) {
            reason = this.stoppedReasons.toString();
            this.stoppedReasons.setLength(0);
        } else {
            reason = null;
        }

        return reason;
    }

    /**
     * Forces a key frame when the counter reaches exactly the encoder's maximum, and a flagged key
     * frame resets the counter to 0. Example: with a maximum of 60 at 30 fps, the log reports 2
     * seconds.
     */
    private final void maybeForceKeyFrame(boolean isKeyFrameFromDiskRecording) {
        ++this.numframesSinceKeyFrame;
        if (isKeyFrameFromDiskRecording) {
            this.numframesSinceKeyFrame = 0;
        }

        if (this.numframesSinceKeyFrame == this.encoder.getMaxFramesBetweenKeyFrame()) {
            Pog.INSTANCE.i(TAG, "forcing key frame bcus " + this.numframesSinceKeyFrame + " frames (" + this.numframesSinceKeyFrame / this.encoder.getFps() + " secs) without key frame");
            this.encoder.forceSyncFrame();
        }
    }

    /**
     * Compares the video presentation time with the time elapsed since the audio encoder's
     * recovery timestamp, both in microseconds. When the video time exceeds it by more than
     * 60,000, the video time is lowered by 30,000 per check, e.g. a gap of 75,000 becomes 45,000.
     */
    private final void tryRecoverFromOffsetAudio() {
        long recoveryNowElapsedTimeUs = Time.uptimeMicros() - this.audioEncoder.getRecoveryTimestamp();
        long diff = this.encoder.presentTimeUs - recoveryNowElapsedTimeUs;
        if (diff > 60000L) {
            Log.d(TAG, "tryRecoverFromOffsetAudio reducing offset (video is behind by " + diff + " microseconds)");
            this.encoder.presentTimeUs -= 30000L;
        }
    }

    @Override
    public final void notifyAudioInputGap() {
        this.audioEncoder.notifyInputGap();
    }

    /**
     * Connect checker that turns the fill level of the muxer's tag queue into an upload speed for
     * BitrateAdapter and applies the adapted bitrate to the video encoder; a connection failure or
     * disconnect stops the recording.
     */
    public final class ResponsiveConnectChecker extends LoggingConnectChecker implements BitrateAdapter.Listener {
        private boolean isConnected;
        private boolean logpls;
        private final BitrateAdapter bitrateChanger;

        public ResponsiveConnectChecker() {
            super("RtmpConnG4G");
            this.logpls = true;
            this.bitrateChanger = new BitrateAdapter(this);
        }

        @Override
        public final boolean isConnected() {
            return this.isConnected;
        }

        @Override
        public final void shouldCheckConnection() {
            FlvMuxer muxer = FlvVideoEncoder.this.flvMuxer;
            // A queue holding at most one tag counts as full speed. Otherwise the free share is
            // used, e.g. 3 queued with 97 free gives 1 - 3/100 = 0.97.
            if (muxer.tagQueue.size() <= 1) {
                this.bitrateChanger.onNewUploadSpeed(1.0F);
            } else {
                int size = muxer.tagQueue.size();
                // share of the send queue that is still free
                double uploadSpeed = 1.0 - (double) size / (muxer.tagQueue.remainingCapacity() + size);
                this.bitrateChanger.onNewUploadSpeed((float) uploadSpeed);
            }
        }

        @Override
        public final void onBitrateAdapted(int bitrate) {
            // A debug bitrate pins the encoder, so adaptation is skipped.
            if (FlvVideoEncoder.debug_videoBitrate != -1) {
                return;
            }
            if (Pog.INSTANCE.shouldLog(Pog.Level.Debug)) {
                int bitrateDiff = bitrate - FlvVideoEncoder.this.encoder.getBitRate();
                // Logs the change in kbps, with a red marker for a drop and a triangle for a rise.
                Log.d(this.getLogTag(), String.format((bitrateDiff < 0 ? "\ud83d\udd34" : "\u25b2") + " %4d kbps  to %4d",
                        Integer.valueOf(bitrateDiff / 1000),
                        Integer.valueOf(FlvVideoEncoder.this.encoder.getBitRate() / 1000),
                        Integer.valueOf(bitrate / 1000)));
            }
            FlvVideoEncoder.this.encoder.setVideoBitrateOnFly(bitrate);
        }

        public final void setMaxBitrate(int maxBitrate) {
            this.bitrateChanger.setMaxBitrate(maxBitrate);
        }

        @Override
        public final void onConnectionSuccessRtmp() {
            Pog.INSTANCE.i(this.getLogTag(), "onConnectionSuccessRtmp");
            this.isConnected = true;
        }

        @Override
        public final void onConnectionFailedRtmp(String reason) {
            Pog.INSTANCE.w(this.getLogTag(), "onConnectionFailedRtmp( " + reason + " )");
            FlvVideoEncoder.this.stopInternal(reason);
        }

        @Override
        public final void onNewBitrateRtmp(long bitrate) {
            this.bitrateChanger.onNewBitrate(bitrate);
            // Only every other report is logged, because logpls flips on each call.
            if (this.logpls) {
                Pog.INSTANCE.v(this.getLogTag(), "onNewBitrateRtmp, past 1 sec: " + bitrate);
            }

            this.logpls = !this.logpls;
        }

        @Override
        public final void onDisconnectRtmp() {
            Pog.INSTANCE.i(this.getLogTag(), "onDisconnectRtmp");
            // isConnected stays false until a later success callback.
            this.isConnected = false;
            FlvVideoEncoder.this.stopInternal("Disconnected");
        }
    }

    /**
     * Gives the audio encoder the video encoder's current presentation time in microseconds.
     */
    private final class PresentTimeSupplier implements kotlin.jvm.functions.Function0<Long> {
        @Override
        public final Long invoke() {
            return FlvVideoEncoder.this.encoder.getCurrentPresentTimeMicros();
        }
    }

    public static final class Companion {

        private final void setActiveInstance(FlvVideoEncoder encoder) {
            Pog.INSTANCE.i(TAG, "activeInstance change: {" + FlvVideoEncoder.activeInstance + "} -> {" + encoder + "}");
            FlvVideoEncoder.activeInstance = encoder;
        }

        public final boolean getDebug_dropPcmSamples() {
            return FlvVideoEncoder.debug_dropPcmSamples;
        }

        public final void setDebug_dropPcmSamples(boolean drop) {
            FlvVideoEncoder.debug_dropPcmSamples = drop;
        }

        /**
         * Requires a positive bitrate. The value is stored even when no encoder is active, so the
         * next start uses it.
         */
        public final void debugTrySetVideoBitrate(int bitrate) {
            if (!(bitrate >= 1)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            FlvVideoEncoder.debug_videoBitrate = bitrate;
            if (FlvVideoEncoder.activeInstance != null) {
                FlvVideoEncoder encoder = FlvVideoEncoder.activeInstance;
                if (encoder != null) {
                    encoder.setVideoBitrate(bitrate);
                }
            } else {
                Pog.INSTANCE.w(TAG, "failed to debugTrySetForcedBitrate, there is no active video encoder");
            }
        }

        /**
         * Removes pending callbacks from the active encoder's timeout handler; does nothing when
         * no encoder is active.
         */
        public static final void cancelTimeout() {
            FlvVideoEncoder encoder = FlvVideoEncoder.activeInstance;
            if (encoder != null) {
                Handler handler = encoder.getTimeoutHandler();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }

        /**
         * Does nothing while a surface streamer instance is running or when no encoder is active.
         * Otherwise it passes secs and BackgroundTimeoutAction to CallbacksKt.after on the
         * main-looper handler, where cancelTimeout or stopInternal can remove it.
         */
        public static final void beginBackgroundTimeout(int secs) {
            if (RtmpSurfaceStreamer.isInstanceRunning) {
                return;
            }
            FlvVideoEncoder encoder = FlvVideoEncoder.activeInstance;
            if (encoder != null) {
                Pog.INSTANCE.i(TAG, "beginBackgroundTimeout", secs);
                CallbacksKt.after(encoder.getTimeoutHandler(), secs, BackgroundTimeoutAction.INSTANCE);
            }
        }

        /**
         * Moves the encoder output from one renderer to the other while recording. from is
         * detached first, so if the encoder surface is not ready, the error is reported and
         * neither renderer draws into the encoder; a null surface throws NullPointerException.
         */
        public static final void trySwapVideoPainter(render.Renderer from, render.Renderer to) {
            FlvVideoEncoder encoder = FlvVideoEncoder.activeInstance;
            if (encoder != null) {
                Pog.INSTANCE.i(TAG, "swapVideoPainter now from " + from + " to " + to);
                from.setOutputVideoSurface(null);

                try {
                    Surface inputSurface = encoder.encoder.getInputSurface();
                    Objects.requireNonNull(inputSurface);
                    to.setOutputVideoSurface(inputSurface);
                } catch (od.EncoderNotReadyException e) {
                    UnityApplication.reportPluginError(e);
                }
            }
        }

        private Companion() {
        }
    }
}
