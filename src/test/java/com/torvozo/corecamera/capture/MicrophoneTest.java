/*
 * Tests two audio inputs. The microphone reads from a Robolectric AudioRecord source that fills
 * every read with the byte 7, and is polled for 16-bit samples. WebAudioCapture takes interleaved
 * 16-bit stereo buffers and is polled back as mono floats.
 */
package com.torvozo.corecamera.capture;

import static org.junit.Assert.*;

import android.app.Application;

import com.torvozo.corecamera.AVEncoders;
import com.torvozo.corecamera.Creator;
import com.torvozo.corecamera.PollResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneTest {
    @Test
    public void pcmFromTheMicrophoneToUnity() {
        // Each read fills all the requested bytes and reports a full read, so every poll can
        // return a whole buffer.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer audioBuffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) audioBuffer.put(i, (byte) 7);
                return sizeInBytes;
            }
        });
        Microphone mic = Creator.createMicrophone();
        ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
        // Before start, the poll returns the Empty code rather than a count.
        assertEquals(PollResult.Empty.getCode(), mic.getPcmSamples(buffer, 1024));
        mic.start(44100);
        assertTrue(mic.isRunning());
        assertEquals(512, mic.getPcmSamples(buffer, 1024)); // samples, 2 bytes each
        // A 7 in the last byte shows the whole 1024-byte buffer was filled.
        assertEquals(7, buffer.get(1023));
        mic.stop();
        assertFalse(mic.isRunning());
    }

    @Test
    public void webAudioIsMixedToMonoFloats() throws Exception {
        AVEncoders encoder = Creator.createEncoder();
        ((com.torvozo.corecamera.recorder.FlvVideoEncoder) encoder).prepareAudio(64000, 44100, 2);
        WebAudioCapture.INSTANCE.flush(44100, 2, 2);
        ByteBuffer pcm = ByteBuffer.allocate(4 * 20000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort((short) 32767).putShort((short) -32767);
        pcm.flip();
        // The duplicate has its own position, so the second call still reads the same data from
        // its start.
        WebAudioCapture.INSTANCE.handleBuffer(pcm.duplicate());
        WebAudioCapture.INSTANCE.handleBuffer(pcm); // the first is held back as the playback delay
        ByteBuffer out = ByteBuffer.allocateDirect(4 * 20000);
        // One sample comes back per stereo frame, so 20000 frames give 20000 mono values.
        assertEquals(20000, WebAudioCapture.poll(out, 0));
        // The channels cancel: (32767 + -32767) / 2 = 0.
        assertEquals(0f, out.asFloatBuffer().get(0), 0f);
        assertFalse(WebAudioCapture.isCapturingContent());
    }
}
