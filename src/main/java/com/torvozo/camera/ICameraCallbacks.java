/*
 * Declares what a camera reports back to Unity: errors with a fatal flag, per-frame notices, face
 * found or lost results with camera and detector flags, and integer status updates.
 */
package com.torvozo.camera;

import com.torvozo.util.Unity;

@Unity
public interface ICameraCallbacks {
    public void onException(String err, boolean fatalError);

    public void onCameraFrame(long timestamp, int left, int width);

    public void onFaceDetected(long timestamp, int rectLeft, int rectTop, int rectWidth, int rectHeight, boolean isFrontCamera, boolean useHandLandmarkDetector);

    public void onFaceNotFound(boolean isFrontCamera, boolean useHandLandmarkDetector);

    public void setStatus(int status);



}
