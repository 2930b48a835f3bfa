// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetection), not served on
// Maven Central.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
