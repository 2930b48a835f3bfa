// Stand-in for CameraX (androidx.camera.core.ImageInfo), not served on Maven Central.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
