/*
 * Process-wide microphone capture that outside callers start, poll for PCM bytes and stop. start
 * picks an audio source by device maker and has DefaultMicrophoneManager initialize and begin
 * recording; getPcmSamples copies recorded bytes into a caller-supplied direct buffer; stop halts
 * and releases the AudioRecord. Reads and stop both synchronize on the manager, so the record is
 * not released in the middle of a read. After start or stop, the StreamerService instance, if any,
 * refreshes its notification.
 */
package com.torvozo.corecamera.capture;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import audio.DefaultMicrophoneManager;

import com.torvozo.corecamera.PollResult;
import com.torvozo.corecamera.StreamerService;
import com.torvozo.util.Pog;
import com.torvozo.util.Unity;

import app.events.SdkInitializer;

import java.nio.ByteBuffer;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Microphone {

    public static final int numberOfChannels = 1;
    private static final String TAG = "Microphone";
    public static final Microphone instance = new Microphone();

    /**
     * Owns the AudioRecord and the running and initialized flags read and written below.
     */
    private final DefaultMicrophoneManager manager = new DefaultMicrophoneManager();
    /**
     * Stays -1 until the first start call, then keeps the last requested rate even if starting
     * failed.
     */
    private int sampleRate = -1;
    /**
     * True only while start is inside its try block, so a second start call during that time
     * returns early.
     */
    private boolean starting;
    public static final Companion Companion = new Companion(null);

    private Microphone() {
    }

    // To use from unity
    @Unity
    public final int getPcmSamples(ByteBuffer directBuffer, int byteCount) { // in bytes
        try {
            Intrinsics.checkNotNullParameter(directBuffer, "directBuffer");
            // Sleeping 5 ms before returning Empty keeps a caller that polls in a loop from
            // spinning while nothing is recorded.
            if (!isRunning()) {
                Thread.sleep(5L);
                return PollResult.Empty.getCode();
            }
            // Rewinding makes each read fill the buffer from position 0.
            directBuffer.rewind();
            int read = 0;
            // running is checked again under the lock because stop may have released the record
            // after the check above.
            synchronized (manager) {
                AudioRecord audioRecord = manager.audioRecord;
                if (manager.running && audioRecord != null) {
                    read = audioRecord.read(directBuffer, byteCount);
                }
            }
            if (read <= 0) {
                Thread.sleep(5L);
                // A negative count is an AudioRecord error code and maps to UnspecifiedError; zero
                // maps to Empty.
                return read < 0 ? PollResult.UnspecifiedError.getCode() : PollResult.Empty.getCode();
            }
            // Each sample is taken as two bytes, so 960 bytes read give 480.
            return read / 2; // return num samples
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    @Unity
    public final boolean isRunning() {
        return this.manager.running;
    }

    @Unity
    public final void start(int sampleRate) {
        if (manager.running) {
            Pog.INSTANCE.w(TAG, "Microphone is running already, ignoring call to start()");
            return;
        }
        if (this.starting) {
            Pog.INSTANCE.w(TAG, "Microphone already starting, ignoring extra start() call");
            return;
        }
        this.sampleRate = sampleRate;
        try {
            this.starting = true;
            // stop clears initialized, so each start after a stop runs initialize again.
            if (!manager.initialized) {
                String manufacturer = Build.MANUFACTURER;
                Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
                String lowerCase = manufacturer.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                // The one maker string compared here records from the DEFAULT source; every other
                // device uses VOICE_COMMUNICATION.
                boolean notSamsung = !Intrinsics.areEqual(lowerCase, "samsung");
                if (notSamsung) {
                    manager.initialize(sampleRate, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                } else {
                    manager.initialize(sampleRate, MediaRecorder.AudioSource.DEFAULT);
                }
            }
            this.manager.startRecording();
            StreamerService instance = StreamerService.Companion.getInstance();
            if (instance != null) {
                instance.updateNotification();
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no exception.
            Pog.e(TAG, e);
        } finally {
            // Cleared on both success and failure so later start calls are not blocked.
            this.starting = false;
        }
    }

    @Unity
    public final void stop() {
        if (manager.running) {
            synchronized (manager) {
                manager.running = false;
                // Clearing initialized makes the next start call initialize again.
                manager.initialized = false;
                AudioRecord audioRecord = manager.audioRecord;
                if (audioRecord != null) {
                    // The listener is detached before stop and release, and the field is nulled so
                    // later reads find no record.
                    audioRecord.setRecordPositionUpdateListener(null);
                    manager.audioRecord.stop();
                    manager.audioRecord.release();
                    manager.audioRecord = null;
                }
                Log.i("MicrophoneManager", "Microphone stopped");
            }
            StreamerService instance = StreamerService.Companion.getInstance();
            if (instance != null) {
                instance.updateNotification();
            }
        } else {
            Pog.INSTANCE.w(TAG, SdkInitializer.newBuilderWith("Microphone is not running (isRunning=").append(this.manager.running).append(", starting=").append(this.starting).append("), ignoring call to stop()").toString());
        }
    }

    // Rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException occurs and the original
        // throwable propagates; the RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Microphone getInstance() {
            return Microphone.instance;
        }
    }
}
