// Stand-in for CameraX (androidx.camera.core.CameraInfoUnavailableException), not served on Maven Central.
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
}
