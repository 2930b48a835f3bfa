package com.torvozo.corecamera.detectface;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public final class YuvPlaneUtil {
    public static final YuvPlaneUtil INSTANCE = new YuvPlaneUtil();

    /** Converts YUV_420_888 planes to NV21 and writes the result into outBuffer. */
    public void flattenToNV21(ImageProxy.PlaneProxy[] planes, int width, int height, ByteBuffer outBuffer) {
        // This is the Y byte count. For 640x480 it is 307200, and NV21 adds 153600 chroma bytes.
        int surface = width * height;

        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();

        int vPos = v.position();
        int uLimit = u.limit();
        // the V plane shifted by one byte equals the U plane when the chroma is already interleaved as NV21
        v.position(vPos + 1);
        u.limit(uLimit - 1);
        // Example: 640x480 requires 153598 remaining bytes after the one-byte shift on each side.
        boolean isSamsung = v.compareTo(u) == 0 && v.remaining() == surface * 2 / 4 - 2;
        // Position and limit are restored so the planes are read unchanged below.
        v.position(vPos);
        u.limit(uLimit);

        if (isSamsung) {
            ByteBuffer yBuffer = planes[0].getBuffer();
            // Copies exactly width*height bytes from index 0; no row stride is applied.
            yBuffer.position(0);
            yBuffer.limit(surface);
            outBuffer.put(yBuffer);
            // first byte of the V plane, then the interleaved rest from the U plane
            v.limit(1);
            outBuffer.put(v);
            int uPos = u.position();
            // Leaves surface/2 - 1 bytes, so with the one V byte the chroma totals surface/2.
            u.limit(surface * 2 / 4 + uPos - 1);
            outBuffer.put(u);
        } else {
            // For example, 640x480 gives 307200 + 153600 = 460800 bytes. outBuffer must have that
            // much room.
            byte[] nv21 = new byte[surface + surface / 4 * 2];
            flattenToNV21(planes[0], width, height, nv21, 0, 1);
            // NV21 stores V first, so V fills the even slots from surface and U the odd slots from
            // surface + 1.
            flattenToNV21(planes[1], width, height, nv21, surface + 1, 2);
            flattenToNV21(planes[2], width, height, nv21, surface, 2);

            outBuffer.put(nv21);
        }
    }

    /** @param outputOffset the index in nv21 at which the first byte is written.
     * @param outputStride the distance in nv21 between two written bytes.
     */
    private void flattenToNV21(ImageProxy.PlaneProxy plane, int width, int height, byte[] nv21,
            int outputOffset, int outputStride) {
        ByteBuffer buffer = plane.getBuffer();
        int savePosition = buffer.position();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        // Rounds up because the last row can be shorter than rowStride.
        int rowCount = (buffer.remaining() + rowStride - 1) / rowStride;
        // Example: a chroma plane with 240 rows of a 640x480 image gives 640 / (480 / 240) = 320.
        int pixelsPerRow = width / (height / rowCount);

        int outputIndex = outputOffset;
        for (int row = 0; row < rowCount; row++) {
            int inputIndex = row * rowStride;
            for (int col = 0; col < pixelsPerRow; col++) {
                nv21[outputIndex] = buffer.get(inputIndex);
                outputIndex += outputStride;
                inputIndex += pixelStride;
            }
        }

        buffer.position(savePosition);
    }

    private YuvPlaneUtil() {}
}
