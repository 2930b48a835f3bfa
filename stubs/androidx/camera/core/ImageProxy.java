// Stand-in for CameraX (androidx.camera.core.ImageProxy), not served on Maven Central: an image
// from the camera, as planes of bytes.
package androidx.camera.core;

import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }

    @Override
    void close();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    Image getImage();
}
