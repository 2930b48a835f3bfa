// Stand-in for CameraX (androidx.camera.core.ImageAnalysis), not served on Maven Central: hands
// each camera frame to the analyzer on its executor (ProcessCameraProvider feeds the frames).
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int targetRotation;
        private Size targetResolution;

        /**
         * The strategy is ignored: deliver queues every preview frame on the executor, whereas
         * CameraX by default keeps only the latest frame and drops others while one is open.
         */
        public Builder setBackpressureStrategy(int strategy) { return this; }
        public Builder setTargetRotation(int rotation) { targetRotation = rotation; return this; }
        public Builder setTargetResolution(Size resolution) { targetResolution = resolution; return this; }
        public ImageAnalysis build() { return new ImageAnalysis(targetRotation, targetResolution); }
    }

    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(int targetRotation, Size targetResolution) {
        super(targetRotation, targetResolution);
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        analyzer = null;
    }

    synchronized void deliver(ImageProxy frame) {
        Analyzer a = analyzer;
        if (a != null) executor.execute(() -> a.analyze(frame));
    }
}
