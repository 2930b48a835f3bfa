/*
 * Carries encoded audio and video from the streaming pipeline, which calls the StreamOutput
 * methods, to a Unity consumer, which calls the static @Unity methods. Encoded frames become
 * FlvTag entries in one bounded static queue. Format and resolution changes are signalled by two
 * shared empty marker tags in the same queue, so the consumer meets them in order with the frames.
 * When poll returns the metadata or formats code, the consumer fetches the value with
 * consumePendingMetaData or consumePendingFormats. All state is static, so INSTANCE and the static
 * methods share it, and close resets it for the next session.
 */
package com.torvozo.corecamera.recorder;

import android.media.MediaFormat;
import android.util.Size;

import com.torvozo.corecamera.PollResult;
import com.torvozo.util.Pog;
import com.torvozo.util.Unity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stream.StreamOutput;

public final class FlvDataForwarder implements StreamOutput {

    private static final String TAG = "FlvDataForwarder";

    /**
     * Shared by audio and video drops and used only to thin out the warning log.
     */
    private static int droppedTags = 0;


    /**
     * Holds at most 50 tags. Media tags use offer and are dropped when the queue is full. Markers
     * go through addMarker, which drops the oldest media tags to make room when the queue is full.
     */
    private static final LinkedBlockingQueue<FlvTag> tagQueue = new LinkedBlockingQueue<>(50);
    /**
     * Latest size from setVideoResolution, taken and cleared by consumePendingMetaData.
     */
    private static Size pendingMetaData;
    private static MediaFormat audioFormat, videoFormat;
    /**
     * Guards the two formats in the setters and in close, so both formats are checked and the
     * marker queued under one lock.
     */
    private static Object syncFormats = new Object();
    // A tag that did not fit the caller's buffer; poll hands it out again before taking a new one.
    private static FlvTag heldTag;

    /**
     * Both markers are empty tags recognised by identity in addMarker and poll, so a media tag,
     * even one with empty data, is never taken for a marker.
     */
    private static final FlvTag MarkPendingMetaData = new FlvTag(new byte[0], 0);
    private static final FlvTag PendingMediaFormats = new FlvTag(new byte[0], 0);
    public static final FlvDataForwarder INSTANCE = new FlvDataForwarder();

    private FlvDataForwarder() { }

    /**
     * Clears the queue, any held tag and the pending values, so queued markers are discarded too
     * and a later session starts empty.
     */
    @Override
    public void close() {
        droppedTags = 0;
        tagQueue.clear();
        heldTag = null;
        pendingMetaData = null;
        synchronized (syncFormats) {
            audioFormat = null;
            videoFormat = null;
        }
    }


    /**
     * noop!
     */
    @Override
    public boolean connect(String url) {
        return true;
    }

    /**
     * this method does nothing and always returns true.
     */
    @Override
    public boolean publish(String url) {
        return true;
    }

    /**
     * no op
     */
    @Override
    public void setAuthorization(String user, String password) { }

    @Override
    public void publishAudioData(byte[] audioData, int size, int dts) {
        // Arrays.copyOf keeps just the first size bytes in a new array, so the caller may reuse
        // audioData at once.
        if (!tagQueue.offer(new FlvTag(Arrays.copyOf(audioData, size), dts))) {
            // The counter is tested before it is incremented, so the warning fires on the 1st drop
            // and then on every 20th (counts 0, 20, 40, ...).
            if (droppedTags++ % 20 == 0) {
                Pog.INSTANCE.w(TAG, "aac frames were dropped, tagQueue is full! Is Unity not polling the queue?");
            }
        }
    }

    @Override
    public void publishVideoData(byte[] videoData, int size, int dts) {
        // Same bounded offer as for audio: a full queue drops this frame instead of blocking the
        // encoder.
        if (!tagQueue.offer(new FlvTag(Arrays.copyOf(videoData, size), dts))) {
            if (droppedTags++ % 20 == 0) {
                Pog.INSTANCE.w(TAG, "compressed video frames were dropped, tagQueue is full! Is Unity not polling the queue?");
            }
        }
    }

    @Override
    public void setAudioFormat(MediaFormat fmt) {
        synchronized (syncFormats) {
            audioFormat = fmt;
            if (videoFormat != null) {
                // The marker is queued only once both formats are known. Each later format change
                // queues another one, unless one is still waiting.
                addMarker(PendingMediaFormats);
            }
        }
    }

    @Override
    public void setVideoFormat(MediaFormat fmt) {
        synchronized (syncFormats) {
            videoFormat = fmt;
            if (audioFormat != null) {
                addMarker(PendingMediaFormats);
            }
        }
    }

    /**
     * Queues a marker at most once. When the queue is full, the oldest entries are removed one by
     * one: media tags are dropped, while a removed marker is put back at the tail, so markers
     * survive but may move behind newer frames. Example: with 50 media tags queued, one poll drops
     * the oldest and the next offer of the marker succeeds.
     */
    private static void addMarker(FlvTag marker) {
        if (tagQueue.contains(marker)) return;
        while (!tagQueue.offer(marker)) {
            FlvTag oldest = tagQueue.poll();
            if (oldest == MarkPendingMetaData || oldest == PendingMediaFormats) {
                tagQueue.offer(oldest);
            }
        }
    }

    @Override
    public void setVideoResolution(int w, int h) {
        pendingMetaData = new Size(w, h);
        // Only the latest size is kept, and at most one marker for it waits in the queue.
        addMarker(MarkPendingMetaData);
    }


    /**
     * Throws if either format is still unset.
     */
    @Unity
    public static int consumePendingFormats(ByteBuffer directBuffer) {
        // The block starts at index 0, so the returned position is its length in bytes: audio
        // format first, then video, in the layout FormatSerde.readFormats expects.
        directBuffer.rewind();
        // The formats are read into locals so each null check and the serialization see the same
        // value.
        MediaFormat audioFormat = FlvDataForwarder.audioFormat;
        if (audioFormat == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        MediaFormat videoFormat = FlvDataForwarder.videoFormat;
        if (videoFormat == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        directBuffer.put(Mp4Writer.FormatSerde.INSTANCE.writeFormats(audioFormat, videoFormat));
        return directBuffer.position();
    }

    /**
     * Returns the latest size once and clears it; null when no new size was set.
     */
    @Unity
    public static Size consumePendingMetaData() {
        Size pending = pendingMetaData;
        pendingMetaData = null;
        return pending;
    }

    @Unity
    public static int poll(ByteBuffer directBuffer, int timeoutMs) {
        // A tag kept back by an earlier too-small buffer is handed out first, without waiting on
        // the queue.
        FlvTag tag = heldTag;
        heldTag = null;

        try {
            // Waits up to timeoutMs; a timeout and an interruption both report Empty.
            if (tag == null) tag = tagQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (tag == null) return PollResult.Empty.getCode();
        } catch (InterruptedException e) {
            return PollResult.Empty.getCode();
        }

        // Markers carry no data, so nothing is written to the buffer for them.
        if (tag == MarkPendingMetaData) {
            return PollResult.PendingMetaData.getCode();
        } else if (tag == PendingMediaFormats) {
            return PollResult.PendingMediaFormats.getCode();
        } else {
            byte[] data = tag.getData();
            int tagSize = data.length;
            // After rewind, remaining equals the buffer's limit, so the space check counts from
            // index 0.
            directBuffer.rewind();
            // 4 bytes for the dts followed by the tag data
            if (directBuffer.remaining() < tagSize + 4) {
                // Example: a 100-byte tag needs a limit of at least 104. With less, the tag is
                // kept for the next call and ProvidedBufferTooSmall lets the caller retry with a
                // larger buffer.
                heldTag = tag;
                return PollResult.ProvidedBufferTooSmall.getCode();
            } else {
                // The dts is written with putInt, in the buffer's byte order.
                directBuffer.putInt(tag.getDts());
                directBuffer.put(data);
            }
            // The returned count leaves out the 4-byte dts prefix, so the caller reads tagSize + 4
            // bytes in all.
            return tagSize;
        }
    }


    /**
     * Holds the frame bytes and decode timestamp as received by the publish methods.
     */
    public static final class FlvTag {
        private final byte[] data;
        private final int dts;

        public final byte[] getData() {
            return this.data;
        }

        public final int getDts() {
            return this.dts;
        }

        public FlvTag(byte[] data, int dts) {
            this.data = data;
            this.dts = dts;
        }
    }
}
