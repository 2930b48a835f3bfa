/*
 * Tests Mp4Writer and its FormatSerde. The first test writes AAC and H.264 formats into a direct
 * buffer and begins a writer. It checks that audio is refused before the first video key frame,
 * then writes a key frame and audio and expects a non-empty file. A second writer finished with no
 * samples returns an error string and leaves no file. The second test checks that formats survive
 * a round trip through FormatSerde.
 */
package com.torvozo.corecamera.recorder;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Mp4WriterTest {
    @Test
    public void writesAnMp4File() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // After the 4-byte start code, 0x67 is a NAL header of type 7, an SPS. Likewise 0x68 in
        // csd-1 is type 8, a PPS.
        video.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42}));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, 0x01}));
        ByteBuffer formats = ByteBuffer.allocateDirect(4096).put(Mp4Writer.FormatSerde.INSTANCE.writeFormats(audio, video));
        // Rewinding is needed after put, or begin would read from the end of the written data.
        formats.rewind();

        File out = new File(UnityPlayer.currentActivity.getCacheDir(), "replay.mp4");
        Mp4Writer writer = new Mp4Writer(out.getAbsolutePath());
        writer.begin(formats, true, true);
        try {
            writer.writeAudio(ByteBuffer.allocateDirect(8), 8, 0, false);
            // Reached only when audio is accepted before any key frame.
            fail("audio before the first video key frame");
        } catch (IllegalStateException expected) {
        }
        // 0x65 & 0x1f = 5, the IDR slice type, which marks this frame as a key frame.
        ByteBuffer idr = ByteBuffer.allocateDirect(8).put(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        // Rewinding sets the position back to the start after put.
        idr.rewind();
        writer.writeVideo(idr, 8, 0, false); // found a key frame by its NAL type
        writer.writeAudio(ByteBuffer.allocateDirect(8), 8, 1000, false);
        // A null result means finish succeeded; a failure returns a message.
        assertNull(writer.finish());
        assertTrue(out.length() > 0);

        // Stopped before the first key frame: the muxer never started, so no mp4 is made.
        File none = new File(UnityPlayer.currentActivity.getCacheDir(), "none.mp4");
        Mp4Writer early = new Mp4Writer(none.getAbsolutePath());
        // The first begin consumed the buffer, so it is rewound before reuse.
        formats.rewind();
        early.begin(formats, true, true);
        // The muxer never started, so finish reports the IllegalStateException in its message.
        assertTrue(early.finish().contains("exception: java.lang.IllegalStateException"));
        assertFalse(none.exists());
    }

    @Test
    public void formatsSurviveTheirRoundTrip() {
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x11, (byte) 0x90}));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        video.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x67}));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0x68}));
        kotlin.Pair<MediaFormat, MediaFormat> read = Mp4Writer.FormatSerde.INSTANCE.readFormats(
                Mp4Writer.FormatSerde.INSTANCE.writeFormats(audio, video));
        // The channel count, the height and the first csd-1 byte are each read back as written.
        assertEquals(2, read.getFirst().getInteger("channel-count"));
        assertEquals(720, read.getSecond().getInteger("height"));
        assertEquals(0x68, read.getSecond().getByteBuffer("csd-1").get(0));
    }
}
