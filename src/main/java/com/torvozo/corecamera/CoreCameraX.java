/*
 * Drives a CameraX session for a CoreCamera: startRunningSession binds a frame-reading analysis, a
 * face-detection analysis and, when photo callbacks exist, a still-capture use case to the
 * activity's lifecycle, and stopRunning unbinds them. Each analyzed frame goes through
 * FrameConverter, which hands raw YUV plane pointers to the frame callbacks and then closes the
 * image. Session changes are posted with runOnUiThread and share the nullable use-case fields,
 * with frameReader doubling as the running flag. A rotation listener, registered at start and
 * removed at stop, keeps target rotations in step with the UI. The provider future is created once
 * and shared by every instance.
 */
package com.torvozo.corecamera;

import android.util.Log;
import android.util.Size;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.detectface.FaceRectDetecter;
import com.torvozo.unity_android.DirectBuffersKt;
import com.torvozo.util.Pog;
import com.torvozo.util.Time;
import com.torvozo.util.UnityApplication;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CoreCameraX extends CoreCamera {

	/**
	 * Delegates to the Companion, which tries the front camera first and falls back to the back
	 * camera.
	 */
	public static CoreCamera create(IFrameCallbacks callbacks) {
		return Companion.create(callbacks);
	}

	/**
	 * Created on start and nulled on stop; its analyzer is set only while face detection is
	 * enabled and a detector exists.
	 */
	private ImageAnalysis faceDetector;
	/**
	 * Non-null exactly between startRunningSession and stopRunning, so isRunning reads it as the
	 * session flag.
	 */
	private ImageAnalysis frameReader;

	// if this one is null, it isn't being used (no photo callbacks want pictures)
	private ImageCapture imageCapture;

	/**
	 * Kept from the last startRunningSession so that changeCamera can restart with the same size.
	 */
	private Size resolution;

	/**
	 * Registered with the activity in startRunningSession and removed in stopRunning, so it only
	 * fires while a session is bound.
	 */
	private final Function1<Integer, Unit> rotationChanged = uiRotation -> {
		// update the face detector's target rotation and its analyzer's relative rotation
		ImageAnalysis faceAnalysis = this.faceDetector;
		if (faceAnalysis != null) {
			faceAnalysis.setTargetRotation(uiRotation);
		}

		// map the UI rotation to the target rotation of the frame reader and the photo capture
		int rotation;
		// Each UI value is moved two steps around the cycle, (uiRotation + 2) mod 4: for example 1
		// becomes 3 and 3 becomes 1; any value outside 0..3 throws.
		switch (uiRotation) {
			case 0: rotation = 2; break;
			case 1: rotation = 3; break;
			case 2: rotation = 0; break;
			case 3: rotation = 1; break;
			default: throw new IllegalStateException("never happens".toString());
		}

		ImageAnalysis frameAnalysis = this.frameReader;
		if (frameAnalysis != null) {
			frameAnalysis.setTargetRotation(rotation);
		}

		ImageCapture capture = this.imageCapture;
		if (capture != null) {
			capture.setTargetRotation(rotation);
		}
		return Unit.INSTANCE;
	};

	public CoreCameraX(CameraFacing lensFacing, IFrameCallbacks callbacks) {
		super(lensFacing, callbacks);
	}

	private ImageCapture createImageCapture(Size resolution, IPhotoCaptureCallbacks photoCallbacks) {
		ImageCapture.Builder builder = new ImageCapture.Builder();
		builder.setCaptureMode(1);

		// Seeds the initial rotation from the activity; later changes arrive through
		// rotationChanged or the reset in takePicture.
		int uiRotation = Creator.INSTANCE.getCompatActivity().getCurrentRotation();
		builder.setTargetRotation(uiRotation);

		int flashMode = getFlashMode(photoCallbacks);
		builder.setFlashMode(flashMode);

		builder.setTargetResolution(resolution);

		return builder.build();
	}

	private ImageAnalysis ensureFaceDetector(Size resolution) {
		// Reuses an existing detector, which keeps its current analyzer; a new one starts without
		// an analyzer, and startRunningSession attaches one when a detector exists.
		return faceDetector != null ? faceDetector : createAnalysis(resolution);
	}

	private ImageAnalysis ensureFrameReader(Size resolution, IFrameCallbacks callbacks, CameraFacing lensFacing) {
		ImageAnalysis imageAnalysis = frameReader;
		// The analyzer is attached only on creation, so its front-facing flag is fixed then;
		// stopRunning nulls the field so a later start builds a new reader for the current lens.
		if (imageAnalysis == null) {
			imageAnalysis = createAnalysis(resolution);
			imageAnalysis.setAnalyzer(CoreCamera.getSharedBgExecutor(),
				new FrameConverter(callbacks, lensFacing == CameraFacing.FRONT)
			);
		}
		return imageAnalysis;
	}

	private ImageAnalysis createAnalysis(Size resolution) {
		ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
		builder.setBackpressureStrategy(0);

		int uiRotation = Creator.INSTANCE.getCompatActivity().getCurrentRotation();
		builder.setTargetRotation(uiRotation);

		builder.setTargetResolution(resolution);

		return builder.build();
	}

	private int getFlashMode(IPhotoCaptureCallbacks photoCallbacks) {
		// Maps the callbacks' mode to the value given to ImageCapture: 0 gives 2, 1 gives 1, and
		// anything else gives 0.
		switch (photoCallbacks.getFlashMode()) {
			case 0: return 2;
			case 1: return 1;
			default: return 0;
		}
	}

	private boolean isRunning() {
		return frameReader != null;
	}

	@Override
	public final boolean changeCamera(CameraFacing toFacing) throws InterruptedException, ExecutionException {
		// Blocks the calling thread until the shared provider future completes.
		ProcessCameraProvider processCameraProvider = Companion.getCameraProvider().get();
		CameraSelector cameraSelector = toCameraSelector(toFacing);
		boolean hasCamera = false;
		try {
			// Either exception is treated the same as a missing camera, so the method returns
			// false instead of throwing.
			hasCamera = processCameraProvider.hasCamera(cameraSelector);
		} catch (IllegalArgumentException | CameraInfoUnavailableException e) {
		}
		if (!hasCamera) {
			Pog.INSTANCE.i(TAG, "changing camera failed because no camera exists with " + toFacing);
			return false;
		}
		// The switch is posted, so true means only that the camera exists, not that the switch has
		// already happened.
		runOnUiThread(() -> {
			if (getLensFacing() != toFacing) {
				// A running session must be stopped before the facing changes and restarted
				// afterwards; the restart needs resolution, which is set only by an earlier
				// startRunningSession.
				if (isRunning()) {
					stopRunning();
					setLensFacing(toFacing);
					Size size = resolution;
					Intrinsics.checkNotNull(size);
					startRunning(size);
				} else {
					// When idle only the facing is stored, and the next start binds the new lens.
					setLensFacing(toFacing);
				}
			}
			return Unit.INSTANCE;
		});
		return true;
	}

	@Override
	public final void didToggleFaceDetection(boolean enable) {
		runOnUiThread(() -> {
			// Enabling needs both a bound face detector and a detector object; checkNotNull throws
			// if the detector is missing while a session runs, and before a start nothing happens.
			if (enable) {
				ImageAnalysis imageAnalysis = faceDetector;
				if (imageAnalysis != null) {
					Executor executor = CoreCamera.getSharedBgExecutor();
					FaceRectDetecter faceRectDetector = getFaceRectDetector();
					Intrinsics.checkNotNull(faceRectDetector);
					imageAnalysis.setAnalyzer(executor, faceRectDetector);
				}
			} else {
				ImageAnalysis imageAnalysis = faceDetector;
				if (imageAnalysis != null) {
					imageAnalysis.clearAnalyzer();
				}
			}
			return Unit.INSTANCE;
		});
	}

	@Override
	public final void startRunningSession(Size resolution) {
		runOnUiThread(() -> {
			try {
				this.resolution = resolution;
				CameraFacing lensFacing = getLensFacing();
				// Ensure calls reuse surviving use cases; after stopRunning both fields are null,
				// so fresh ones are built at the new resolution.
				frameReader = ensureFrameReader(resolution, getCallbacks(), lensFacing);
				faceDetector = ensureFaceDetector(resolution);
				FaceRectDetecter faceRectDetector = getFaceRectDetector();
				if (faceRectDetector != null) {
					ImageAnalysis imageAnalysis = faceDetector;
					Intrinsics.checkNotNull(imageAnalysis);
					imageAnalysis.setAnalyzer(CoreCamera.getSharedBgExecutor(), faceRectDetector);
				}
				IPhotoCaptureCallbacks photoCallbacks = getPhotoCallbacks();
				// Rebuilt on every start, or set to null when there are no photo callbacks, which
				// also turns off rotation updates for capture.
				imageCapture = photoCallbacks != null ? createImageCapture(resolution, photoCallbacks) : null;
				ArrayList<UseCase> useCases = new ArrayList<>();
				if (imageCapture != null) {
					ImageCapture capture = imageCapture;
					Intrinsics.checkNotNull(capture);
					useCases.add(capture);
				}
				// In this debug mode no frame reader is bound and capture must exist; without
				// photo callbacks checkNotNull throws here.
				if (CoreCamera.debug_surfaceOnlyNeverOnFrame) {
					ImageCapture capture = imageCapture;
					Intrinsics.checkNotNull(capture);
					if (!useCases.contains(capture)) {
						ImageCapture capture2 = imageCapture;
						Intrinsics.checkNotNull(capture2);
						useCases.add(capture2);
					}
				} else {
					ImageAnalysis used = frameReader;
					Intrinsics.checkNotNull(used);
					useCases.add(used);
				}
				// The face detector is bound in every case, even when no analyzer is attached.
				ImageAnalysis usedDetector = faceDetector;
				Intrinsics.checkNotNull(usedDetector);
				useCases.add(usedDetector);
				ProcessCameraProvider processCameraProvider = Companion.getCameraProvider().get();
				BestFullscreenActivity activity = Creator.INSTANCE.getCompatActivity();
				CameraSelector cameraSelector = toCameraSelector(lensFacing);
				UseCase[] useCaseArray = useCases.toArray(new UseCase[0]);
				// Binding to the activity ties the camera to its lifecycle; the rotation listener
				// is added only after binding succeeds.
				processCameraProvider.bindToLifecycle(activity, cameraSelector, useCaseArray);
				Creator.INSTANCE.getCompatActivity().addRotationListener(rotationChanged);
			} catch (Throwable throwable) {
				// Any failure, checked or not, propagates out of the lambda unchanged through
				// rethrow.
				throw rethrow(throwable);
			}
			return Unit.INSTANCE;
		});
	}

	@Override
	public final void stopRunning() {
		runOnUiThread(() -> {
			try {
				Creator.INSTANCE.getCompatActivity().removeRotationListener(rotationChanged);
				// Unbinding every use case on the shared provider also affects any other camera
				// bound through it.
				Companion.getCameraProvider().get().unbindAll();
				ImageAnalysis imageAnalysis = frameReader;
				if (imageAnalysis != null) {
					imageAnalysis.clearAnalyzer();
				}
				// Nulling the reader marks the session stopped and makes the next start build a
				// new FrameConverter.
				frameReader = null;
				ImageAnalysis imageAnalysis2 = faceDetector;
				if (imageAnalysis2 != null) {
					imageAnalysis2.clearAnalyzer();
				}
				faceDetector = null;
			} catch (Throwable throwable) {
				throw rethrow(throwable);
			}
			return Unit.INSTANCE;
		});
	}

	// rethrows checked exceptions from inside the UI thread lambdas unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original throwable is thrown as is;
		// callers write throw rethrow(...) only to satisfy the compiler's return path.
		throw (T) thrown;
	}

	@Override
	public final void takePicture() {
		IPhotoCaptureCallbacks photoCallbacks = getPhotoCallbacks();
		// Photo callbacks must be set before startRunningSession, because imageCapture is created
		// only there.
		if (photoCallbacks == null) {
			throw new IllegalStateException("cannot takePhoto, this core cam instance was not configured to take photos. You must set it up before starting the camera.".toString());
		}
		ImageCapture capturer = this.imageCapture;
		if (capturer == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		// Posted in order: the flash update is queued before the capture so the capture uses the
		// current flash mode.
		runOnUiThread(() -> {
			if (isFlashSupported() && capturer.getFlashMode() != getFlashMode(photoCallbacks)) {
				int lFlashMode = getFlashMode(photoCallbacks);
				if (lFlashMode != 0 && lFlashMode != 1 && lFlashMode != 2) {
					throw new IllegalArgumentException("Invalid flash mode: " + lFlashMode);
				}
				capturer.setFlashMode(lFlashMode);
			}
			return Unit.INSTANCE;
		});
		runOnUiThread(() -> {
			// Resets the target rotation to the activity's current rotation just before each shot.
			capturer.setTargetRotation(Creator.INSTANCE.getCompatActivity().getCurrentRotation());
			// Results are delivered on the Unity main thread instead of a camera thread.
			capturer.takePicture(UnityApplication.INSTANCE.getUnityMainThread(), new ImageCapture.OnImageCapturedCallback() {
				@Override
				public final void onCaptureSuccess(ImageProxy image) {
					int rotation = image.getImageInfo().getRotationDegrees();

					Pog.INSTANCE.i("CoreCameraX", "captured " + image + " should rotate by " + rotation,
						image.getWidth(), image.getHeight());
					ByteBuffer buffer = image.getPlanes()[0].getBuffer();
					// Passes the first plane's buffer with its remaining byte count; the image is
					// closed right after, so the callback must finish using the buffer before
					// returning.
					photoCallbacks.onPhotoCaptured(buffer, buffer.remaining(), image.getWidth(), image.getHeight(), rotation);

					image.close();
				}

				@Override
				public final void onError(ImageCaptureException exception) {
					String errorName;
					// Turns the numeric capture error into the name shown in the message; unknown
					// codes appear as ??.
					switch (exception.getImageCaptureError()) {
						case 0: errorName = "ERROR_UNKNOWN"; break;
						case 1: errorName = "ERROR_FILE_IO"; break;
						case 2: errorName = "ERROR_CAPTURE_FAILED"; break;
						case 3: errorName = "ERROR_CAMERA_CLOSED"; break;
						case 4: errorName = "ERROR_INVALID_CAMERA"; break;
						default: errorName = "??";
					}
					photoCallbacks.onPhotoError("ImageCaptureException " + errorName + ": " + exception.getMessage());
				}
			});
			return Unit.INSTANCE;
		});
	}

	// hands the YUV plane pointers of each analyzed frame to the frame callbacks
	public static final class FrameConverter implements ImageAnalysis.Analyzer {

		private final IFrameCallbacks listener;
		private final boolean isFrontFacing;
		/**
		 * Makes the plane layout log once per converter; a new session makes a new converter and
		 * logs again.
		 */
		private boolean firstFrame;

		public FrameConverter(IFrameCallbacks listener, boolean isFrontFacing) {
			this.listener = listener;
			this.isFrontFacing = isFrontFacing;
			firstFrame = true;
		}

		@Override
		public final void analyze(ImageProxy image) {
			Throwable th = null;
			try {
				int relativeRotation = image.getImageInfo().getRotationDegrees();

				ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
				ImageProxy.PlaneProxy uPlane = image.getPlanes()[1];
				ImageProxy.PlaneProxy vPlane = image.getPlanes()[2];
				int rowStride = yPlane.getRowStride();
				int height = image.getHeight();
				// Taken before the callback so the latency measurement covers the listener's work.
				long dateNow = Time.uptimeMicros();

				// Raw addresses of the plane buffers are only valid until the image is closed in
				// finally, so the listener must copy or consume the data before it returns.
				long yDataPtr = DirectBuffersKt.ptr(yPlane.getBuffer());
				long uDataPtr = DirectBuffersKt.ptr(uPlane.getBuffer());
				long vDataPtr = DirectBuffersKt.ptr(vPlane.getBuffer());
				this.listener.onFrame(yDataPtr, uDataPtr, vDataPtr, rowStride, height, relativeRotation, this.isFrontFacing);

				String fullLatencyInMicrosOrNull = CoreCamera.Measurement.INSTANCE.frameWasProcessed(dateNow);
				if (fullLatencyInMicrosOrNull != null) Log.d("CoreCameraX", fullLatencyInMicrosOrNull);

				if (firstFrame) {
					firstFrame = false;
					// Estimated size of a 4:2:0 frame from the Y stride: rowStride 1280 and height
					// 720 give 1280 * 720 * 3 / 2 = 1,382,400 bytes.
					int byteCount = rowStride * height * 3 / 2;
					Pog.INSTANCE.i(TAG,
						"Image (" + image.getWidth() + ", " + image.getHeight() + ")",
						"Y rowStride:" + yPlane.getRowStride(),
						"U " + uPlane.getPixelStride() + "/" + uPlane.getRowStride(),
						"V " + vPlane.getPixelStride() + "/" + vPlane.getRowStride(),
						"Byte count: " + byteCount + " (" + image.getWidth() + " x " + image.getHeight() + " x 1.5)"
					);
				}
			} catch (Throwable th2) {
				th = th2;
				throw th2;
			} finally {
				// Closes the image on every path; if closing fails after an earlier error, that
				// failure is added as suppressed to the first one.
				kotlin.jdk7.AutoCloseableKt.closeFinally(image, th);
			}
		}
	}

	public static final class Companion implements CameraCreator {
		private Companion() {
		}

		private CoreCamera getCamera(CameraFacing cameraFacing, IFrameCallbacks callbacks) {
			try {
				return new CoreCameraX(cameraFacing, callbacks);
			} catch (Exception exception) {
				Log.e(TAG, exception.toString());
				return null;
			}
		}

		@Override
		public final CoreCamera create(IFrameCallbacks callbacks) {
			CoreCamera coreCameraX = getCamera(CameraFacing.FRONT, callbacks);
			if (coreCameraX == null) {
				coreCameraX = getCamera(CameraFacing.BACK, callbacks);
				// If both lenses fail, checkNotNull throws instead of returning null.
				Intrinsics.checkNotNull(coreCameraX);
			}
			return coreCameraX;
		}

		public final ListenableFuture<ProcessCameraProvider> getCameraProvider() {
			// The first call builds the future with the current activity; every later call gets
			// that same future back.
			return CoreCameraX.cameraProviderLazy.getValue();
		}
	}

	public final CameraSelector toCameraSelector(CameraFacing facing) {
		CameraSelector selector;
		switch (facing) {
			case FRONT:
				selector = CameraSelector.DEFAULT_FRONT_CAMERA;
				break;
			case BACK:
				selector = CameraSelector.DEFAULT_BACK_CAMERA;
				break;
			default:
				// Reached only if a facing value has no case above.
				throw new NoWhenBranchMatchedException();
		}
		return selector;
	}

	private static final String TAG = "CoreCameraX";

	public static final CoreCameraX.Companion Companion = new CoreCameraX.Companion();

	// sets up CameraX once (or reuses the running instance) and maps it to the camera provider
	private static final Lazy<ListenableFuture<ProcessCameraProvider>> cameraProviderLazy = kotlin.LazyKt.lazy(() -> {
		BestFullscreenActivity activity = Creator.INSTANCE.getCompatActivity();
		return ProcessCameraProvider.getInstance(activity);
	});
}
