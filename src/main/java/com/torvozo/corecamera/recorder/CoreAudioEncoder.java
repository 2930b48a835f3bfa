/*
 * Base for AAC encoders that wraps an AudioEncoder writing to the given sink. prepareAudio checks
 * the channel count, stores bitrate, sample rate and channels, and configures a MediaCodec; only a
 * successful configuration sets prepared, which start requires. appendPcmData hands frames to the
 * encoder and reports every failed or discarded frame to the subclass through onEncoderError with
 * a running count. stop clears prepared, so prepareAudio must run again before the next start.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import fd.Frame;

import gd.AudioEncoder;
import gd.GetAacData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nd.CodecUtil;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoreAudioEncoder {
    private final AudioEncoder encoder;

    /**
     * Total failed appends over the object's life; nothing here resets it, so subclasses can react
     * to exact counts.
     */
    private int encodingErrors;

    /**
     * Defaults until prepareAudio stores real values; -1 marks channel count and sample rate as
     * not yet set.
     */
    private int bitRate = 128 * 1000;
    private int numChannels = -1;
    private int sampleRate = -1;

    private boolean prepared;

    public CoreAudioEncoder(final GetAacData sink) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        this.encoder = new AudioEncoder(sink);
    }

    public final void appendPcmData(final Frame frame, final long timestampMicros) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        boolean pass;
        // A frame counts as an error both when the encoder isn't running and when encoding throws
        // IllegalStateException.
        if (this.encoder.running) {
            try {
                this.encoder.getDataFromEncoder(frame, timestampMicros);
                pass = true;
            } catch (IllegalStateException e) {
                Log.w("AudioEncoder", "Encoding error", e);
                pass = false;
            }
        } else {
            Log.i("AudioEncoder", "pcm frame was discarded");
            pass = false;
        }

        if (!pass) {
            ++this.encodingErrors;
            this.onEncoderError(this.encodingErrors);
        }
    }


    /**
     * Sends pcm audio data corresponding to a specific timestamp(s) for appropriate timestamp keeping.
     */
    public abstract void appendPcmFrame(final Frame frame,
                               final int numberOfChannels, final long inputBasedTimeMicros);

    public final int getBitRate() {
        return this.bitRate;
    }

    public final int getNumChannels() {
        return this.numChannels;
    }

    public final boolean getPrepared() {
        return this.prepared;
    }

    public final boolean getRunning() {
        return this.encoder.running;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public abstract void onEncoderError(int errorNumber);

    public void prepareAudio(int bitRate, int sampleRate, int numberOfChannels) {
        if (!(numberOfChannels == 2 || numberOfChannels == 1)) {
            String message = "numberOfChannels must be 1 or 2";
            throw new IllegalArgumentException(message.toString());
        }

        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.numChannels = numberOfChannels;
        // Parameters are stored before configuring, so a later restart reuses them even if this
        // attempt fails; a failure leaves prepared as it was.
        boolean success = prepareAudioEncoder(bitRate, sampleRate, numberOfChannels == 2);
        if (success) {
            this.prepared = true;
        }
    }

    /**
     * Picks an AAC codec according to the encoder's force setting and configures it.
     */
    private boolean prepareAudioEncoder(int bitRate, int sampleRate, boolean isStereo) {
        encoder.isBufferMode = true;
        try {
            // Any force value other than HARDWARE, SOFTWARE or FIRST_COMPATIBLE_FOUND leaves this
            // list empty and fails below.
            List<MediaCodecInfo> encoders = new ArrayList<>();
            CodecUtil.Force force = encoder.force;
            if (force == CodecUtil.Force.HARDWARE) {
                encoders = CodecUtil.getAllHardwareEncoders("audio/mp4a-latm");
            } else if (force == CodecUtil.Force.SOFTWARE) {
                encoders = CodecUtil.getAllSoftwareEncoders("audio/mp4a-latm");
            }

            if (encoder.force == CodecUtil.Force.FIRST_COMPATIBLE_FOUND) {
                MediaCodecInfo info = encoder.chooseEncoder("audio/mp4a-latm");
                if (info == null) {
                    Log.e("AudioEncoder", "Valid encoder not found");
                    return false;
                }
                encoder.codec = MediaCodec.createByCodecName(info.getName());
            } else {
                if (encoders.isEmpty()) {
                    Log.e("AudioEncoder", "Valid encoder not found");
                    return false;
                }
                // The first listed codec of the forced kind is used.
                encoder.codec = MediaCodec.createByCodecName(encoders.get(0).getName());
            }

            // audio/mp4a-latm is the AAC MIME type; the codec is configured for AAC LC with 2
            // channels for stereo or 1 for mono.
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, isStereo ? 2 : 1);
            format.setInteger("bitrate", bitRate);
            format.setInteger("max-input-size", 0);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            encoder.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.running = false;
            Log.i("AudioEncoder", "prepared");
            return true;
        } catch (IOException | IllegalStateException e) {
            Log.e("AudioEncoder", "Create AudioEncoder failed.", e);
            return false;
        }
    }

    public final void start() {
        // Throws unless the last prepareAudio succeeded and no stop has happened since.
        if (!this.prepared) {
            String message = "audio encoder must be prepared before start()";
            throw new IllegalStateException(message.toString());
        }

        this.encoder.start(true);
    }

    public final void stop() {
        // Only a running encoder is stopped; prepared is cleared even if that stop throws, forcing
        // a new prepareAudio before start.
        if (this.encoder.running) {
            try {
                this.encoder.stop();
            } finally {
                this.prepared = false;
            }
        }
    }
}
