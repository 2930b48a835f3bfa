/*
 * Describes the layout of one processed frame stored in a single ByteBuffer. The constructor
 * derives per-plane widths, heights, strides and offsets from the size and format. The getters
 * read those arrays, and getPlaneBuffer uses them to slice one plane out of the buffer.
 * YUV_420_888 is laid out as three planes sharing one 8-byte aligned stride, RGBA_8888 as one
 * packed plane, and any other format throws.
 */
package com.fenriro.sdk.offscreen;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@SuppressWarnings({"unused","FieldCanBeLocal"})
@Keep
public class ImageProcessResult {

    private final int format;
    private final int[] rowStrides;
    private final int[] pixelStrides;
    private final long timestamp;
    private final ImageOrientation orientation;
    private final ByteBuffer buffer;
    private final int[] planesOffsets;
    private final int[] planesHeights;
    private final int[] planesWidths;
    private final int planeCount;


    public ImageProcessResult(final int width, final int height, final int format, final long timestamp, final ImageOrientation orientation, final ByteBuffer byteBuffer) {
        this.format = format;

        this.timestamp = timestamp;
        this.orientation = orientation;
        this.buffer = byteBuffer;

        if (format == ImageFormat.YUV_420_888) {
            planeCount = 3;

            planesHeights = new int[planeCount]; // Yh Uh Vh
            planesHeights[0] = height;
            // Halved with integer division, so an odd height of 481 gives chroma planes of 240
            // rows.
            planesHeights[1] = planesHeights[2] = height / 2;

            planesWidths = new int[planeCount]; // Yw Uw Vw
            planesWidths[0] = width;
            planesWidths[1] = planesWidths[2] = width / 2;

            pixelStrides = new int[]{1, 1, 1}; // Ypix Upix Vpix
            final int pixStride = 1;

            // Rounds width up to a multiple of 8: width 1005 becomes 1012, which the mask cuts to
            // 1008, while 640 stays 640.
            final int bytesPerRow = ((width + 7) & ~7) * pixStride; // row stride aligned to 8 bytes
            rowStrides = new int[]{bytesPerRow, bytesPerRow, bytesPerRow}; // all planes share the aligned stride

            planesOffsets = new int[planeCount];
            planesOffsets[0] = 0;
            // The U plane starts after the whole Y plane; for 640 by 480 that offset is 640 times
            // 480, which is 307200.
            planesOffsets[1] = (bytesPerRow * height) + planesOffsets[0];
            // V follows U, which takes half as many bytes as Y: 307200 plus 153600 gives 460800,
            // and the frame ends at 614400.
            planesOffsets[2] = (bytesPerRow * height) / 2 + planesOffsets[1];

        } else if (format == PixelFormat.RGBA_8888) {
            planeCount = 1;

            // Four bytes per pixel and no padding, so a width of 720 gives a stride of 2880.
            rowStrides = new int[]{width * 4};
            pixelStrides = new int[]{4};
            planesOffsets = new int[]{0};
            planesHeights = new int[]{height};
            planesWidths = new int[]{width};
        } else {
            throw new RuntimeException("Unknown Image format = " + format);
        }
    }

    public int getFormat() {
        return format;
    }

    // Returns the stride of plane 0 only.
    public int getBytesPerRow() {
        return rowStrides[0];
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return planesWidths[0];
    }

    public int getHeight() {
        return planesHeights[0];
    }

    public ByteBuffer getBuffer() {
        // Resets position and limit on the shared buffer, undoing whatever getPlaneBuffer left
        // there.
        buffer.position(0);
        buffer.limit(buffer.capacity());
        return buffer;
    }
    public ByteBuffer getPlaneBuffer(int planeNum) {

        // Moves the shared buffer's position and limit and leaves them there; the slice has its
        // own position but shares the bytes. For plane 2 of a 640 by 480 YUV frame the range is
        // 460800 to 614400, and a limit past the buffer's capacity makes ByteBuffer throw.
        buffer.position(getOffsetOfPlane(planeNum));
        buffer.limit(getOffsetOfPlane(planeNum) + (getBytesPerRowOfPlane(planeNum) * getHeightOfPlane(planeNum)));

        return buffer.slice();
    }

    public ImageOrientation getOrientation() {
        return orientation;
    }

    public int getOffsetOfPlane(int plane) {
        return planesOffsets[plane];
    }

    public int getWidthOfPlane(int plane) {
        return planesWidths[plane];
    }

    public int getHeightOfPlane(int plane) {
        return planesHeights[plane];
    }

    public int getBytesPerRowOfPlane(int plane) {
        return rowStrides[plane];
    }

    public int[] getRowStrides() {
        return rowStrides;
    }

    public int[] getPixelStrides() {
        return pixelStrides;
    }

    public int getRowStride(int plane) {
        return rowStrides[plane];
    }

    public int getPixelStride(int plane) {
        return pixelStrides[plane];
    }

    public int getPlaneCount() {
        return planeCount;
    }

}
