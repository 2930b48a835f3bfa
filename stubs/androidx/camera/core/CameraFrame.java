// Part of the CameraX stand-in (not served on Maven Central): one NV21 preview frame of
// android.hardware.Camera seen as a YUV_420_888 ImageProxy (Y, U, V planes over one direct buffer),
// or one JPEG picture (a single plane).
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

final class CameraFrame implements ImageProxy {
    private final int width, height, rotationDegrees, format;
    private final PlaneProxy[] planes;

    CameraFrame(byte[] data, int format, int width, int height, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotationDegrees = rotationDegrees;
        ByteBuffer all = ByteBuffer.allocateDirect(data.length).put(data);
        if (format == ImageFormat.JPEG) {
            planes = new PlaneProxy[] {plane(all, 0, data.length, 0, 0)};
        } else {
            int ySize = width * height;
            planes = new PlaneProxy[] {plane(all, 0, ySize, width, 1),
                plane(all, ySize + 1, data.length, width, 2), plane(all, ySize, data.length - 1, width, 2)};
        }
    }

    private static PlaneProxy plane(ByteBuffer all, int from, int to, int rowStride, int pixelStride) {
        ByteBuffer b = all.duplicate();
        b.position(from).limit(to);
        ByteBuffer slice = b.slice();
        return new PlaneProxy() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return pixelStride; }
            public ByteBuffer getBuffer() { return slice.duplicate(); }
        };
    }

    /**
     * Closing does nothing here, whereas a CameraX ImageProxy releases its image on close, and
     * under the default strategy no further frame is analyzed until it is closed.
     */
    public void close() {}
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public PlaneProxy[] getPlanes() { return planes; }
    public ImageInfo getImageInfo() { return () -> rotationDegrees; }

    public Image getImage() {
        return new Image() {
            public int getFormat() { return format == ImageFormat.JPEG ? format : ImageFormat.YUV_420_888; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            // Always 0 in this stub; a real Image gives the capture time in nanoseconds.
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public void close() {}
            public Plane[] getPlanes() {
                Plane[] out = new Plane[planes.length];
                for (int i = 0; i < planes.length; i++) {
                    PlaneProxy p = planes[i];
                    out[i] = new Plane() {
                        public int getRowStride() { return p.getRowStride(); }
                        public int getPixelStride() { return p.getPixelStride(); }
                        public ByteBuffer getBuffer() { return p.getBuffer(); }
                    };
                }
                return out;
            }
        };
    }
}
