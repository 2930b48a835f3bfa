// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetectorOptions), not
// served on Maven Central.
package com.google.mlkit.vision.face;

import java.util.concurrent.Executor;

/**
 * Performance, landmark and classification modes are ignored here, unlike ML Kit; without
 * setExecutor, process runs on the calling thread rather than on ML Kit's background executor.
 */
public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int PERFORMANCE_MODE_FAST = 1;

    final int contourMode;
    final float minFaceSize;
    final Executor executor;

    private FaceDetectorOptions(int contourMode, float minFaceSize, Executor executor) {
        this.contourMode = contourMode;
        this.minFaceSize = minFaceSize;
        this.executor = executor;
    }

    public static class Builder {
        private int contourMode = CONTOUR_MODE_NONE;
        private float minFaceSize = 0.1f;
        private Executor executor = Runnable::run;

        public Builder setPerformanceMode(int mode) { return this; }
        public Builder setLandmarkMode(int mode) { return this; }
        public Builder setClassificationMode(int mode) { return this; }
        public Builder setContourMode(int mode) { contourMode = mode; return this; }
        public Builder setMinFaceSize(float size) { minFaceSize = size; return this; }
        public Builder setExecutor(Executor executor) { this.executor = executor; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(contourMode, minFaceSize, executor); }
    }
}
