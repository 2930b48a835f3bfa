/*
 * Tests the FLV encoding path, the FlvDataForwarder queue that Unity polls, and RTMP publishing to
 * a local socket. Setup registers AAC and H.264 encoders in Robolectric's codec list that copy
 * input to output, and a shadow gives MediaCodec an input surface. The tests feed PCM and read
 * back FLV tags, or fill the forwarder queue to check its overflow handling. The last accepts the
 * RTMP connection and reads the FLV header.
 */
package com.torvozo.corecamera.recorder;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.AVEncoders;
import com.torvozo.corecamera.CameraTestSupport;
import com.torvozo.corecamera.Creator;
import com.torvozo.corecamera.IRtmpStream;
import com.torvozo.corecamera.PollResult;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlvRecordingTest.SurfaceInputCodec.class)
public class FlvRecordingTest {
    /** Robolectric's MediaCodec has no input surface: give the H.264 encoder one. */
    @Implements(MediaCodec.class)
    public static class SurfaceInputCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // Texture name 0 is enough to give the encoder a Surface object.
            return new Surface(new SurfaceTexture(0));
        }
    }

    private static void addEncoder(String mime, MediaFormat format) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
        // Video encoders advertise the surface color format, so surface input can be chosen for
        // them.
        if (mime.startsWith("video")) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        // The codec is listed under its MIME type as its name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        // a stand-in "codec" that copies its input through
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    @Before
    public void setUp() {
        FlvVideoEncoder.debug_dropPcmSamples = false; // adb tweaks another test sent
        // A height of -1 removes any forced RTMP height.
        RtmpSurfaceStreamer.debug_forceHeight = -1;
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
        addEncoder("audio/mp4a-latm", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        addEncoder("video/avc", MediaFormat.createVideoFormat("video/avc", 640, 360));
    }

    @After
    public void tearDown() {
        // Closing the shared forwarder keeps queued tags from reaching the next test.
        FlvDataForwarder.INSTANCE.close();
    }

    private static ByteBuffer pcm(int bytes) {
        ByteBuffer pcm = ByteBuffer.allocateDirect(bytes);
        // Byte i holds i, wrapping at 256, so any byte of the payload can be checked by its
        // position.
        for (int i = 0; i < bytes; i++) pcm.put((byte) i);
        return pcm;
    }

    @Test
    public void pcmInFlvAudioTagsOut() {
        AVEncoders encoder = Creator.createEncoder();
        ((FlvVideoEncoder) encoder).prepareAudio(64000, 44100, 1);
        assertTrue(encoder.start(640, 360, 1_000_000, 2));
        encoder.appendPcmSamplesInt16(pcm(2048), 2048, 1, 0);
        // The second chunk is 1024 mono 16-bit samples later, about 23 ms at 44100 Hz.
        encoder.appendPcmSamplesInt16(pcm(2048), 2048, 1, 23000);

        ByteBuffer out = ByteBuffer.allocateDirect(1 << 16);
        int header = -1, raw = -1;
        // Each poll waits up to 200 for data, and the loop stops once a raw audio tag is seen or
        // after 20 tries.
        for (int n = 0; n < 20 && raw < 0; n++) {
            int code = FlvDataForwarder.poll(out, 200);
            // Pending metadata is not a tag: it must be consumed, and its width is the one passed
            // to start.
            if (code == PollResult.PendingMetaData.getCode()) {
                assertEquals(640, FlvDataForwarder.consumePendingMetaData().getWidth());
            } else if (code > 0 && (out.get(4) & 0xff) == 0xae) { // AAC, 44 kHz, 16 bit, mono
                // The byte after the sound flags is the AAC packet type: 0 for the sequence
                // header, anything else for raw frames.
                if (out.get(5) == 0) header = code;
                else raw = code;
            }
        }
        encoder.stop();
        assertEquals(11, header); // sound flags, packet type, AudioSpecificConfig, ADTS header
        // The 2048 PCM bytes come through the copying codec, plus the flags byte and the packet
        // type byte.
        assertEquals(2048 + 2, raw);
        // The offset skips 4 leading bytes and the 2 tag header bytes. Payload byte 5 must then be
        // 5, since byte i of the PCM holds i.
        assertEquals(5, out.get(4 + 2 + 5)); // the payload is what the encoder gave for the PCM
        // A stopped encoder reports a reason for stopping.
        assertNotNull(encoder.getStoppedReason());
    }

    /** Unity polls slowly: the queue is full when the formats come, and its buffer is too small. */
    @Test
    public void fullQueueStillTellsOfNewFormatsAndATooBigTagWaits() {
        FlvDataForwarder forwarder = FlvDataForwarder.INSTANCE;
        // Sixty 3-byte video tags fill the queue before the formats arrive.
        for (int dts = 0; dts < 60; dts++) forwarder.publishVideoData(new byte[]{1, 2, 3}, 3, dts);
        forwarder.setVideoFormat(MediaFormat.createVideoFormat("video/avc", 640, 360));
        forwarder.setAudioFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));

        // A 4-byte buffer is too small for the next item, so the code says so and the item stays
        // queued.
        assertEquals(PollResult.ProvidedBufferTooSmall.getCode(), FlvDataForwarder.poll(ByteBuffer.allocateDirect(4), 0));
        ByteBuffer out = ByteBuffer.allocateDirect(64);
        // The return value is the number of bytes copied, here the 3-byte tag.
        assertEquals(3, FlvDataForwarder.poll(out, 0));
        assertEquals(1, out.getInt(0)); // the oldest tag made room for the marker; the next one was kept
        int code;
        // All the 3-byte tags are drained. The first other code must be the marker for the new
        // formats.
        do code = FlvDataForwarder.poll(out, 0); while (code == 3);
        assertEquals(PollResult.PendingMediaFormats.getCode(), code);
    }

    @Test
    public void streamReachesTheRtmpServer() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            // The publisher connects to this local address instead of the host in the URL.
            p5.RtmpPublisher.server = "127.0.0.1:" + server.getLocalPort();
            AVEncoders streamer = Creator.createStreamer("rtmp://live.example.invalid/app//", "key");
            streamer.prepareAudio(64000, 44100, 1);
            assertTrue(streamer.start(640, 360, 1_000_000, 2));
            streamer.appendPcmSamplesInt16(pcm(2048), 2048, 1, 0);
            // accept blocks until the streamer opens its connection.
            try (Socket client = server.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                // The 9-byte FLV header is followed by the 4-byte size of the previous tag, which
                // makes 13 bytes before the first tag.
                byte[] flvHeader = new byte[13];
                in.readFully(flvHeader);
                assertEquals("FLV", new String(flvHeader, 0, 3, "US-ASCII"));
                assertEquals(8, in.readByte()); // first tag: audio
                assertTrue(((IRtmpStream) streamer).isConnected());
            } finally {
                // Stopping in finally closes the streamer and resets the server address even when
                // an assertion fails.
                streamer.stop();
                p5.RtmpPublisher.server = null;
            }
            // The disconnect happens asynchronously after stop, so it is awaited.
            CameraTestSupport.await(() -> !((IRtmpStream) streamer).isConnected());
        }
    }
}
