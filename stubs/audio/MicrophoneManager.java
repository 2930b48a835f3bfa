// Stand-in for the RTMP/encoder library's microphone manager (outside code, not served): 16-bit mono
// PCM from Android's AudioRecord. Its caller reads audioRecord and stops it itself.
package audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

public class MicrophoneManager {
    public AudioRecord audioRecord;
    public volatile boolean running;
    public boolean initialized;

    @SuppressLint("MissingPermission")
    public void initialize(int sampleRate, int audioSource) {
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
        initialized = true;
    }

    public synchronized void startRecording() {
        audioRecord.startRecording();
        running = true;
        Log.i("MicrophoneManager", "Microphone started");
    }
}
