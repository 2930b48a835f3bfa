/*
 * Throttles CameraX analysis frames, runs ML Kit face detection on them, and passes the first
 * face's box and contour points to IFaceCallbacks on the Unity main thread, converted to Unity's
 * bottom-up coordinates. Each frame goes from analyze through shouldProcessFrame to analyzeImage,
 * then to the detector, then faceHandler, then getFaces. The isProcessing flag is set when a
 * detection starts and cleared on success, failure or a thrown error, so frames are dropped while
 * one is in flight. The processingWidth and processingHeight fields carry the frame size from
 * analyzeImage to faceHandler. After a detection failure, acceptedFramesZeroAt is pushed forward,
 * which pauses the rate window in shouldProcessFrame.
 */
package com.torvozo.corecamera.detectface;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.os.SystemClock;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.torvozo.corecamera.CoreCamera;
import com.torvozo.corecamera.IFaceCallbacks;
import com.torvozo.deviceinfo.DeviceInfo;
import com.torvozo.util.LangKt;
import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class FaceRectDetecter implements ImageAnalysis.Analyzer {

    /** Limits how many frames per second are handed to the face detector. */
    @Deprecated
    public static final int maxAcceptedFramesPerSec = 3;

    /**
     * Frames accepted since acceptedFramesZeroAt; shouldProcessFrame divides it by the elapsed
     * milliseconds to get a per-second rate.
     */
    private int acceptedFrames;
    private boolean isProcessing;
    private int processingHeight;
    private int processingWidth;
    private final int contourMode;
    private final IFaceCallbacks faceCallbacks;
    private CoreCamera.CameraFacing lensFacing;
    private final String tag = "FaceRectDetecter";
    private long acceptedFramesZeroAt;
    private final OnSuccessListener<List<Face>> faceHandler;
    private final Function3<List<? extends Face>, Integer, Integer, Unit> getFaces;
    private final ByteBuffer reusedContoursBuffer;
    private final Lazy<FaceDetector> detector;
    private final Executor synchronousExecutor;

    public FaceRectDetecter(int contourMode, IFaceCallbacks faceCallbacks, CoreCamera.CameraFacing lensFacing) {
        this.contourMode = contourMode;
        this.faceCallbacks = faceCallbacks;
        this.lensFacing = lensFacing;
        acceptedFramesZeroAt = SystemClock.uptimeMillis();
        // 1064 bytes hold 266 native-order floats, that is 133 x,y points; every frame's contours
        // are written from index 0 of this one buffer.
        reusedContoursBuffer = ByteBuffer.allocateDirect(1064).order(ByteOrder.nativeOrder());
        // runs the detector's work on the calling thread
        synchronousExecutor = Runnable::run;

        getFaces = (faces, frameWidth, frameHeight) -> {
            // only the first detected face is used
            Face face = faces.get(0);
            Rect boundingBox = face.getBoundingBox();

            // Front-lens and emulator frames are mirrored, so x positions are reflected across the
            // frame width below.
            boolean isMirrored = getLensFacing() == CoreCamera.CameraFacing.FRONT || DeviceInfo.IsEmulator();
            List<PointF> contours = new ArrayList<>();
            List<Boolean> contoursResult = new ArrayList<>();
            // Joins the points of every contour into one flat list, in the order getAllContours
            // returns them.
            for (FaceContour contour : face.getAllContours()) {
                contoursResult.add(contours.addAll(contour.getPoints()));
            }

            // Everything the lambda needs is computed here and captured, so the Unity-thread task
            // reads no Face object.
            UnityApplication.INSTANCE.runOnUnityMain(() -> {
                int x = boundingBox.left;
                if (isMirrored) {
                    // Reflects the box so its left edge stays on the left, for example width 480,
                    // left 100, box width 200 gives x = 180.
                    x = frameWidth - x - boundingBox.width();
                }
                // The bottom edge becomes the lower-left y, for example height 640, bottom 400
                // gives y = 240.
                int y = frameHeight - boundingBox.bottom; // flip to unity coord sys
                faceCallbacks.onFaceDetected(x, y, boundingBox.width(), boundingBox.height(), frameWidth, frameHeight);

                // No contour callback is made when no points were found.
                if (!contours.isEmpty()) {
                    float[] contoursNormalizedPoints = new float[contours.size() * 2];
                    float viewRenderCurrentWidth = frameWidth;
                    float viewRenderCurrentHeight = frameHeight;
                    int index = 0;
                    for (PointF point : contours) {
                        float normalizedX = point.x / viewRenderCurrentWidth;
                        float pointX = isMirrored ? 1f - normalizedX : normalizedX;
                        float pointY = 1f - point.y / viewRenderCurrentHeight; // flip to unity coord sys
                        contoursNormalizedPoints[index * 2] = pointX;
                        contoursNormalizedPoints[index * 2 + 1] = pointY;
                        index++;
                    }
                    reusedContoursBuffer.asFloatBuffer().put(contoursNormalizedPoints);
                    faceCallbacks.onFaceContours(reusedContoursBuffer, contoursNormalizedPoints.length,
                            frameWidth, frameHeight);
                }
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        };

        faceHandler = faces -> {
            // Cleared before dispatch so the next frame can be accepted even when no face is
            // found.
            isProcessing = false;
            if (!faces.isEmpty()) {
                getFaces.invoke(faces, processingWidth, processingHeight);
            }
        };

        // Built on the first getDetector call, with no thread synchronization; the contour mode
        // given to the constructor is fixed at that point.
        detector = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> {
            FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                    .setContourMode(getContourMode())
                    .setMinFaceSize(0.2f)
                    .setExecutor(synchronousExecutor)
                    .build();
            return FaceDetection.getClient(options);
        });
    }

    private FaceDetector getDetector() {
        return detector.getValue();
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        // Try-with-resources closes every frame, including skipped ones, so the analysis stream
        // keeps delivering images.
        try (ImageProxy image = imageProxy) {
            if (!shouldProcessFrame()) {
                return;
            }
            try {
                Image mediaImage = image.getImage();
                analyzeImage(InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees()));
            } catch (Throwable e) {
                UnityApplication.reportPluginError(e);
                // Without this reset, an exception thrown before the listeners are attached would
                // leave isProcessing true and block all later frames.
                isProcessing = false;
            }
        }
    }

    /** Hands the image to the face detector; results arrive through faceHandler. */
    public void analyzeImage(InputImage inputImage) {
        isProcessing = true;
        processingWidth = inputImage.getWidth();
        processingHeight = inputImage.getHeight();

        // Success and failure listeners are attached without an executor, so under the Tasks API
        // they run on the main thread.
        getDetector().process(inputImage).addOnSuccessListener(faceHandler)
                .addOnFailureListener(e -> {
                    isProcessing = false;
                    if (e instanceof MlKitException) {
                        Pog.INSTANCE.i(tag, e);
                    } else {
                        Pog.INSTANCE.wtf(tag, e);
                    }
                    // pause accepting frames for 5 seconds after a failure
                    acceptedFramesZeroAt = SystemClock.uptimeMillis() + 5000;
                });
    }

    public void close() {
        // Calling this before any frame was analyzed first builds a detector and then closes it.
        getDetector().close();
    }

    public int getContourMode() {
        return contourMode;
    }

    public CoreCamera.CameraFacing getLensFacing() {
        return lensFacing;
    }

    public void setLensFacing(CoreCamera.CameraFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** Caps accepted frames at maxAcceptedFramesPerSec and skips frames while a detection is running. */
    public boolean shouldProcessFrame() {
        long elapsed = LangKt.timeSinceNow(acceptedFramesZeroAt);
        if (elapsed < 0L) {
            // still inside the pause that follows a detector failure
            return false;
        }
        boolean shouldProcessFrame = true;
        // When no time has passed, the rate cannot be computed, so the frame is counted and
        // accepted whenever nothing is in flight.
        if (elapsed == 0L) {
            acceptedFrames++;
            return !isProcessing;
        }
        // Integer rate, for example 2 frames in 500 ms gives 4, which is above 3 and is rejected,
        // while 1 frame in 400 ms gives 2 and is accepted.
        long acceptedFramesPerSec = acceptedFrames * 1000 / elapsed;

        // The window restarts after the rate is computed, so the frame that crosses one second is
        // still judged by the old window.
        if (elapsed >= 1000L) {
            acceptedFramesZeroAt = SystemClock.uptimeMillis();
            acceptedFrames = 0;
        }
        if (isProcessing || acceptedFramesPerSec > maxAcceptedFramesPerSec) {
            shouldProcessFrame = false;
        } else {
            // Only accepted frames raise the count; rejected frames leave the rate unchanged.
            acceptedFrames++;
        }
        return shouldProcessFrame;
    }

    /**
     * Runs each task at once on the thread that calls execute.
     */
    private static final class CallingThreadExecutor implements Executor {
        public static final CallingThreadExecutor INSTANCE;

        @Override
        public final void execute(Runnable it) {
            it.run();
        }

        static {
            CallingThreadExecutor instance = new CallingThreadExecutor();
            INSTANCE = instance;
        }
    }
}
