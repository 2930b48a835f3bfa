/*
 * Writes encoded H.264 and AAC samples from a Unity caller into an mp4 through MuxerRecorder and
 * MediaMuxer. Calls come in order: begin reads the two formats serialized by FormatSerde, opens a
 * muxer on a temp file in the cache directory and sets status STARTED; writeVideo adds the video
 * track on a key frame; writeAudio is accepted only while recording; finish stops the muxer and
 * produces the output file. Stats counts frames and the last timestamp so finish can report them
 * on failure. FormatSerde also produces, for FlvDataForwarder, the format block that begin reads.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.torvozo.util.BytesKt;
import com.torvozo.util.DebugKt;
import com.torvozo.util.Pog;
import com.torvozo.util.ResourcesKt;
import com.torvozo.util.Time;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import faststart.FastStartConverter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.Pair;

import muxer.MuxerRecorder;

@Unity
public final class Mp4Writer {

    public static final Companion Companion = new Companion();

    private static final String TAG = "Mp4Writer";
    private final MuxerRecorder recorder;
    private final File tempFile;
    private final String outputFilepath;
    private final Mp4Writer.Stats stats;
    private final MediaCodec.BufferInfo bufferInfoVideo;
    private final MediaCodec.BufferInfo bufferInfoAudio;

    /**
     * The buffer must hold both formats, audio then video, even when one is unused, since
     * readFormats parses them in that order.
     */
    @Unity
    public final void begin(ByteBuffer formatsByteBuffer, boolean willWriteAudio, boolean willWriteVideo) throws IOException {
        Pog.INSTANCE.i(TAG, "begin", "willWriteAudio=" + willWriteAudio + " willWriteVideo=" + willWriteVideo);

        Pair<MediaFormat, MediaFormat> pair = FormatSerde.INSTANCE.readFormats(formatsByteBuffer);

        boolean checkIsOnlyFormat;

        // Only-audio means audio without video; with both flags true neither only-flag is set.
        // Example: willWriteAudio=true and willWriteVideo=false give isOnlyAudio=true and skip the
        // video branch.
        if(willWriteAudio) {
            checkIsOnlyFormat = willWriteAudio && !willWriteVideo;
            // The recorder keeps its flags across calls, so a second begin that asks for the
            // opposite single track throws here.
            if (this.recorder.isOnlyVideo) {
                throw new IllegalStateException("setAudioFormat called, but isOnlyVideo is already true");
            }
            this.recorder.audioFormat = pair.getFirst();
            this.recorder.isOnlyAudio = checkIsOnlyFormat;
            if (checkIsOnlyFormat && this.recorder.status == MuxerRecorder.Status.STARTED) {
                this.recorder.startIfReady();
            }
        }

        if(willWriteVideo) {
            checkIsOnlyFormat = willWriteVideo && !willWriteAudio;
            if (this.recorder.isOnlyAudio) {
                throw new IllegalStateException("setVideoFormat called, but isOnlyAudio is already true");
            }
            this.recorder.videoFormat = pair.getSecond();
            this.recorder.isOnlyVideo = checkIsOnlyFormat;
            if (checkIsOnlyFormat && this.recorder.status == MuxerRecorder.Status.STARTED) {
                this.recorder.startIfReady();
            }
        }

        // A muxer left by an earlier begin is released before a new one is created on the same
        // temp path.
        if (recorder.mediaMuxer != null) {
            recorder.mediaMuxer.release();
        }
        recorder.mediaMuxer = new MediaMuxer(tempFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // STARTED is set once the new muxer is in place; writeVideo relies on it to add the video
        // track at the first key frame.
        recorder.status = MuxerRecorder.Status.STARTED;
        recorder.startIfReady();
    }

    /**
     * Returns null on success, or the Stats text with the exception when a step fails; the temp
     * file is deleted in every case.
     */
    @Unity
    public final String finish() {
        Pog.INSTANCE.i(TAG,"finish", "finishing...");
        try {
            MuxerRecorder.Status status = this.recorder.status;
            // Any other status, such as STOPPED after an earlier finish, skips all work, so the
            // call returns null and only deletes the temp file.
            if (status == MuxerRecorder.Status.STARTED || status == MuxerRecorder.Status.RECORDING
                    || status == MuxerRecorder.Status.RESUMED || status == MuxerRecorder.Status.PAUSED) {
                // Status becomes STOPPED before the muxer stops, so even a failed stop leaves the
                // writer stopped and a repeated finish does nothing.
                this.recorder.status = MuxerRecorder.Status.STOPPED;
                MediaMuxer mediaMuxer = this.recorder.mediaMuxer;
                if (mediaMuxer != null) {
                    // A muxer that fails to stop leaves an unfinished mp4: the error is reported
                    // below, and the temp file is neither converted nor moved.
                    try {
                        mediaMuxer.stop();
                    } finally {
                        mediaMuxer.release();
                    }
                }
                this.recorder.mediaMuxer = null;
                // Track indices are reset to -1, outside the range of indices addTrack returns.
                this.recorder.videoTrack = -1;
                this.recorder.audioTrack = -1;
                File finalFile = new File(this.outputFilepath);
                // FastStartConverter writes the final file from the temp file; when it returns
                // false, the temp file is moved to the output path unchanged.
                if (!FastStartConverter.convert(tempFile, finalFile)) {
                    Pog.INSTANCE.i(TAG, "QtFastStart did nothing, so the mp4 is copied and used as-is");
                    ResourcesKt.move(tempFile, finalFile);
                }
            }
        } catch (Throwable exception) {
            // Stats keeps the full exception text, and the returned report also gives the frame
            // counts and last timestamp.
            this.stats.setException(Pog.toFullString(exception));
            return stats.toPrettyString();
        } finally {
            tempFile.delete();
        }
        Pog.INSTANCE.i(TAG,"finish", "finished.");
        return null;
    }

    /**
     * Throws unless the recorder status is RECORDING, so audio has to wait until writing has
     * begun; codecConfig marks the sample with BUFFER_FLAG_CODEC_CONFIG.
     */
    @Unity
    public final void writeAudio(ByteBuffer buffer, int bufferSizeBytes, long presentationTimeUs, boolean codecConfig) {
        MuxerRecorder.Status status = this.recorder.status;
        if (status != MuxerRecorder.Status.RECORDING) {
            throw new IllegalStateException("you must provide a video keyframe to writeVideo before calling writeAudio");
        }
        this.bufferInfoAudio.flags = codecConfig ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
        this.bufferInfoAudio.presentationTimeUs = presentationTimeUs;
        this.bufferInfoAudio.offset = 0;
        this.bufferInfoAudio.size = bufferSizeBytes;
        if (status == MuxerRecorder.Status.RECORDING) {
            // The sample goes to the muxer through the recorder's own BufferInfo, copied from
            // bufferInfoAudio, at offset 0 for bufferSizeBytes bytes.
            MediaCodec.BufferInfo audioInfo = this.recorder.audioInfo;
            audioInfo.flags = this.bufferInfoAudio.flags;
            audioInfo.offset = 0;
            audioInfo.size = bufferSizeBytes;
            audioInfo.presentationTimeUs = presentationTimeUs;
            this.recorder.mediaMuxer.writeSampleData(this.recorder.audioTrack, buffer, audioInfo);
        }
        // Counted only after writeSampleData returns, so a throwing write leaves the stats
        // unchanged.
        this.stats.setNumAudioFrames(this.stats.getNumAudioFrames() + 1);
        this.stats.setLastTimestamp(presentationTimeUs);
    }

    /**
     * Every call is counted in stats, even for frames not written, such as those before the first
     * key frame.
     */
    @Unity
    public final void writeVideo(ByteBuffer h264Buffer, int bufferSizeBytes, long presentationTimeUs, boolean keyFrame) {
        this.bufferInfoVideo.flags = keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        this.bufferInfoVideo.presentationTimeUs = presentationTimeUs;
        this.bufferInfoVideo.offset = 0;
        this.bufferInfoVideo.size = bufferSizeBytes;
        // Audio counts as ready once its format is set, or when the recording is video only.
        boolean audioReady = this.recorder.audioFormat != null || this.recorder.isOnlyVideo;
        MuxerRecorder.Status status = this.recorder.status;
        // the video track is added and recording begins only on a key frame
        if (status == MuxerRecorder.Status.STARTED && this.recorder.videoFormat != null && audioReady) {
            // A frame counts as a key frame if the caller flags it or recorder.isKeyFrame finds
            // one in the buffer.
            if (keyFrame || this.recorder.isKeyFrame(h264Buffer)) {
                this.recorder.videoTrack = this.recorder.mediaMuxer.addTrack(this.recorder.videoFormat);
                this.recorder.startIfReady();
            }
        } else if (status == MuxerRecorder.Status.RESUMED && (keyFrame || this.recorder.isKeyFrame(h264Buffer))) {
            // After a resume, writing restarts only at the next key frame.
            this.recorder.status = MuxerRecorder.Status.RECORDING;
        }
        // Status is read again because the branch above may have changed it.
        if (this.recorder.status == MuxerRecorder.Status.RECORDING) {
            MediaCodec.BufferInfo videoInfo = this.recorder.videoInfo;
            videoInfo.flags = this.bufferInfoVideo.flags;
            videoInfo.offset = this.bufferInfoVideo.offset;
            videoInfo.size = this.bufferInfoVideo.size;
            videoInfo.presentationTimeUs = this.bufferInfoVideo.presentationTimeUs;
            this.recorder.mediaMuxer.writeSampleData(this.recorder.videoTrack, h264Buffer, videoInfo);
        }
        this.stats.setNumVideoFrames(this.stats.getNumVideoFrames() + 1);
        this.stats.setLastTimestamp(presentationTimeUs);
    }

    public Mp4Writer(String outputFilepath) {
        this.outputFilepath = outputFilepath;
        this.recorder = new MuxerRecorder();
        // The uptime in microseconds makes the temp file name differ between writers created at
        // different times.
        this.tempFile = new File(UnityApplication.INSTANCE.getTemporaryCachePath(), "Mp4Writer_temp_" + Time.uptimeMicros() + ".mp4");
        this.stats = new Mp4Writer.Stats();
        this.bufferInfoVideo = new MediaCodec.BufferInfo();
        this.bufferInfoAudio = new MediaCodec.BufferInfo();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Serializes the MediaFormat fields an H.264 or AAC track needs into a flat byte layout and
     * back. A string is an int length then UTF-16 chars; an integer entry is a key string then an
     * int; a byte-buffer entry is a key string, an int size and the bytes. Example: the key
     * "width" takes 4 + 5*2 = 14 bytes, plus 4 for its value.
     */
    public static final class FormatSerde {
        public static final Mp4Writer.FormatSerde INSTANCE = new Mp4Writer.FormatSerde();

        private final void putString(ByteBuffer directBuffer, String string) {
            char[] chars = string.toCharArray();
            int size = chars.length;
            directBuffer.putInt(size);

            for(int index = 0; index < size; ++index) {
                directBuffer.putChar(chars[index]);
            }

        }

        private final String getString(ByteBuffer buffer) {
            int size = buffer.getInt();
            // The length bound stops a misaligned read from allocating a huge array; stepping the
            // position back 4 makes the hex dump in the message start at the bad length.
            if (size < 0 || size >= 1000000) {
                buffer.position(buffer.position() - 4);
                throw new IllegalStateException("refusing to allocate a CharArray of size " + size + "! bad bytes? **" + BytesKt.hex(buffer, 100) + "**");
            } else {
                char[] array = new char[size];

                for(int index = 0; index < size; ++index) {
                    array[index] = buffer.getChar();
                }

                return new String(array);
            }
        }

        private final void writeInteger(MediaFormat format, String key, ByteBuffer directBuffer) {
            putString(directBuffer, key);
            int value = format.getInteger(key);
            directBuffer.putInt(value);
        }

        private final void readInteger(MediaFormat dst, ByteBuffer srcDirectBuffer) {
            dst.setInteger(getString(srcDirectBuffer), srcDirectBuffer.getInt());
        }

        private final void writeByteBuffer(MediaFormat format, String key, ByteBuffer directBuffer) {
            putString(directBuffer, key);
            ByteBuffer srcCsd = format.getByteBuffer(key);
            // A read-only view has its own position, so copying from it leaves the position of the
            // format's csd buffer as it was.
            ByteBuffer readonly = srcCsd.asReadOnlyBuffer();
            int size = readonly.remaining();
            directBuffer.putInt(size);
            directBuffer.put(readonly);
        }

        private final void readByteBuffer(MediaFormat dst, ByteBuffer srcDirectBuffer) {
            String key = getString(srcDirectBuffer);
            int size = srcDirectBuffer.getInt();
            // A heap buffer is used so its backing array can be filled in place; rewind leaves it
            // at position 0 for MediaFormat.
            ByteBuffer dstCsd = ByteBuffer.allocate(size);
            srcDirectBuffer.get(dstCsd.array(), dstCsd.arrayOffset(), size);
            dstCsd.rewind();
            dst.setByteBuffer(key, dstCsd);
        }

        /**
         * Key order must match readKeys exactly: the reader takes key names from the stream but
         * relies on position to tell integers from byte buffers. Video writes width, height,
         * csd-0, csd-1; audio writes sample-rate, channel-count, csd-0.
         */
        private final void writeKeys(MediaFormat format, ByteBuffer directBuffer) {
            String mime = format.getString("mime");
            putString(directBuffer, mime);

            if(mime.equals("video/avc")) {
                writeInteger(format, "width", directBuffer);
                writeInteger(format, "height", directBuffer);
                writeByteBuffer(format, "csd-0", directBuffer);
                writeByteBuffer(format, "csd-1", directBuffer);
            } else if(mime.equals("audio/mp4a-latm")) {
                writeInteger(format, "sample-rate", directBuffer);
                writeInteger(format, "channel-count", directBuffer);
                writeByteBuffer(format, "csd-0", directBuffer);
            } else {
                // Any other mime goes to DebugKt.throwException, with nothing written after the
                // mime.
                DebugKt.throwException("Unexpected mime '" + mime + "'. Should be the mime for H264 or AAC.");
            }
        }

        private final void readKeys(MediaFormat dst, ByteBuffer srcDirectBuffer) {
            String mime = getString(srcDirectBuffer);
            dst.setString("mime", mime);

            if(mime.equals("video/avc")) {
                readInteger(dst, srcDirectBuffer);
                readInteger(dst, srcDirectBuffer);
                readByteBuffer(dst, srcDirectBuffer);
                readByteBuffer(dst, srcDirectBuffer);
            } else if(mime.equals("audio/mp4a-latm")) {
                readInteger(dst, srcDirectBuffer);
                readInteger(dst, srcDirectBuffer);
                readByteBuffer(dst, srcDirectBuffer);
            } else {
                DebugKt.throwException("Unexpected mime '" + mime + "'. Should be the mime for H264 or AAC.");
            }
        }

        public final ByteBuffer writeFormat(MediaFormat fmt) {
            // One format must fit in 2048 bytes, or put throws BufferOverflowException.
            ByteBuffer directBuffer = ByteBuffer.allocate(2048);
            writeKeys(fmt, directBuffer);

            // Setting the limit to the position and rewinding leaves exactly the written bytes
            // remaining.
            directBuffer.limit(directBuffer.position());
            directBuffer.rewind();
            return directBuffer;
        }

        public final Pair<MediaFormat, MediaFormat> readFormats(ByteBuffer directBuffer) {
            MediaFormat audio = readFormat(directBuffer);
            MediaFormat video = readFormat(directBuffer);
            return new Pair<>(audio, video);
        }

        public final ByteBuffer writeFormats(MediaFormat audioFormat, MediaFormat videoFormat) {
            ByteBuffer audioBuffer = writeFormat(audioFormat);
            ByteBuffer videoBuffer = writeFormat(videoFormat);
            // The combined buffer is sized exactly to both parts, audio first, matching the order
            // readFormats reads.
            ByteBuffer bigBuffer = ByteBuffer.allocate(audioBuffer.remaining() + videoBuffer.remaining());
            bigBuffer.put(audioBuffer);
            bigBuffer.put(videoBuffer);
            bigBuffer.rewind();
            return bigBuffer;
        }

        public final MediaFormat readFormat(ByteBuffer fromBuffer) {
            MediaFormat fmt = new MediaFormat();
            readKeys(fmt, fromBuffer);
            return fmt;
        }

        private FormatSerde() {
        }
    }

    /**
     * Per-writer counts of frames passed to writeAudio and writeVideo, the last timestamp seen,
     * and the text of a failure in finish.
     */
    public static final class Stats {
        private int numAudioFrames;
        private int numVideoFrames;
        private long lastTimestamp;
        private String exception;

        public final int getNumAudioFrames() {
            return this.numAudioFrames;
        }

        public final void setNumAudioFrames(int value) {
            this.numAudioFrames = value;
        }

        public final int getNumVideoFrames() {
            return this.numVideoFrames;
        }

        public final void setNumVideoFrames(int value) {
            this.numVideoFrames = value;
        }

        public final long getLastTimestamp() {
            return this.lastTimestamp;
        }

        public final void setLastTimestamp(long value) {
            this.lastTimestamp = value;
        }

        public final String getException() {
            return this.exception;
        }

        public final void setException(String value) {
            this.exception = value;
        }

        public final String toPrettyString() {
            return new StringBuilder("numAudioFrames: ").append(this.numAudioFrames).append("\nnumVideoFrames: ").append(this.numVideoFrames).append("\nlastTimestamp: ").append(this.lastTimestamp).append("\nexception: ").append(this.exception).toString();
        }
    }
}
