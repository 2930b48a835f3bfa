/*
 * Lets callers feed already-encoded audio samples straight into the muxer that the parent wrapper
 * owns. The caller writes each sample through writeAudioSampleData, which only accepts data once
 * the parent has started the muxer.
 */
package com.fenriro.sdk.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.Keep;

import com.fenriro.sdk.encoding.sync.IEncoderSync;
import com.fenriro.sdk.internal.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.internal.encoding.RecordingListenerHandler;
import com.fenriro.sdk.internal.renderer.RenderHandler;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class allows to write audio samples manually.
 *
 * {@link #writeAudioSampleData(ByteBuffer, MediaCodec.BufferInfo)}
 */
@Keep
public class MediaMuxerWrapperExternalAudio extends MediaMuxerWrapper {

    public MediaMuxerWrapperExternalAudio(RenderHandler renderHandler, RecordingListenerHandler handler, String path, IEncoderSync encoderSyncRunnable, long audioEncodeBitsPerSecond, float videoFps, final int frameWidth, final int frameHeight, final MediaFormat mediaVideoFormat, final MediaFormat mediaAudioFormat) throws IOException {
        // The fourth argument, 3, is passed to the parent as given. All other arguments are
        // forwarded unchanged.
        super(renderHandler, handler, path, 3, encoderSyncRunnable, audioEncodeBitsPerSecond, videoFps, frameWidth, frameHeight, mediaVideoFormat, mediaAudioFormat);
    }

    /**
     * Synchronized on this instance, so calls are serialized with other synchronized methods of
     * this object. The method returns false and drops the sample when mStartedCount is not
     * positive.
     */
    @Keep
    public synchronized boolean writeAudioSampleData(final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        if (mStartedCount > 0) {
            mMediaMuxer.writeSampleData(mExternalAudioTrackIndex, byteBuf, bufferInfo);
            // Keeps the timestamp of the last audio sample written, for parent logic that reads
            // it.
            mAudioPresentationTimeUsLast = bufferInfo.presentationTimeUs;
            return true;
        }
        return false;
    }
}
