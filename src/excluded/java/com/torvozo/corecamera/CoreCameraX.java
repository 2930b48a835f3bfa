package com.torvozo.corecamera;

import android.util.Log;
import android.util.Rational;
import android.util.Size;

import androidx.camera.core.AndroidImageProxy;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Logger;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.ImageInputConfig;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.utils.executor.IoExecutor;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.internal.IoConfig;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.detectface.FaceRectDetecter;
import com.torvozo.unity_android.DirectBuffersKt;
import com.torvozo.util.Pog;
import com.torvozo.util.Time;
import com.torvozo.util.UnityApplication;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CoreCameraX extends CoreCamera {

	public static CoreCamera create(IFrameCallbacks callbacks) {
		return Companion.create(callbacks);
	}

	private ImageAnalysis faceDetector;
	private ImageAnalysis frameReader;

	// if this one is null, it isn't being used (no photo callbacks want pictures)
	private ImageCapture imageCapture;

	private Size resolution;

	private final Function1<Integer, Unit> rotationChanged = uiRotation -> {
		// update the face detector's target rotation and its analyzer's relative rotation
		ImageAnalysis faceAnalysis = this.faceDetector;
		// The relative rotation is recomputed only when setTargetRotationInternal reports a change
		// and a camera is attached. Before binding there is no sensor to ask.
		if (faceAnalysis != null && faceAnalysis.setTargetRotationInternal(uiRotation)) {
			CameraInternal attachedCamera = faceAnalysis.getCamera();
			if (attachedCamera != null) {
				faceAnalysis.l.b = attachedCamera.getCameraInfoInternal().getSensorRotationDegrees(
					((ImageOutputConfig) faceAnalysis.f).getTargetRotation(0));
			}
		}

		// map the UI rotation to the target rotation of the frame reader and the photo capture
		int rotation;
		// The frame reader and photo capture get (uiRotation + 2) % 4, e.g. 1 becomes 3 and 2
		// becomes 0, while the face detector above takes uiRotation as is. Values outside 0..3
		// throw.
		switch (uiRotation) {
			case 0: rotation = 2; break;
			case 1: rotation = 3; break;
			case 2: rotation = 0; break;
			case 3: rotation = 1; break;
			default: throw new IllegalStateException("never happens".toString());
		}

		ImageAnalysis frameAnalysis = this.frameReader;
		if (frameAnalysis != null && frameAnalysis.setTargetRotationInternal(rotation)) {
			CameraInternal attachedCamera = frameAnalysis.getCamera();
			if (attachedCamera != null) {
				frameAnalysis.l.b = attachedCamera.getCameraInfoInternal().getSensorRotationDegrees(
					((ImageOutputConfig) frameAnalysis.f).getTargetRotation(0));
			}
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
		builder.a.insertOption(ImageCaptureConfig.OPTION_IMAGE_CAPTURE_MODE, 1);

		int uiRotation = Creator.INSTANCE.getCompatActivity$golive_release().getCurrentRotation();
		builder.a.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, uiRotation);

		int flashMode = getFlashMode(photoCallbacks);
		builder.a.insertOption(ImageCaptureConfig.OPTION_FLASH_MODE, flashMode);

		builder.a.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, resolution);

		// the builder's own checks and defaults, done on its config
		Object targetAspectRatio = null;
		try {
			targetAspectRatio = builder.a.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO);
		} catch (IllegalArgumentException e) {
		}
		if (targetAspectRatio != null) {
			Object targetResolution = null;
			try {
				targetResolution = builder.a.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION);
			} catch (IllegalArgumentException e) {
			}
			if (targetResolution != null) {
				throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
			}
		}

		Integer imageFormat = null;
		try {
			imageFormat = (Integer) builder.a.retrieveOption(ImageCaptureConfig.OPTION_BUFFER_FORMAT);
		} catch (IllegalArgumentException e) {
		}
		// An explicit buffer format becomes the input format and may not be combined with a
		// capture processor. Otherwise the input format depends on whether a processor is set.
		if (imageFormat != null) {
			Object captureProcessor = null;
			try {
				captureProcessor = builder.a.retrieveOption(ImageCaptureConfig.OPTION_CAPTURE_PROCESSOR);
			} catch (IllegalArgumentException e) {
			}
			aa.b_2.o("Cannot set buffer format with CaptureProcessor defined.", captureProcessor == null);
			builder.a.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, imageFormat);
		} else {
			Object captureProcessor = null;
			try {
				captureProcessor = builder.a.retrieveOption(ImageCaptureConfig.OPTION_CAPTURE_PROCESSOR);
			} catch (IllegalArgumentException e) {
			}
			if (captureProcessor != null) {
				builder.a.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, 35);
			} else {
				builder.a.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, 256);
			}
		}

		ImageCapture imageCapture = new ImageCapture(new ImageCaptureConfig(MutableOptionsBundle.from(builder.a)));

		Object resolution2 = null;
		try {
			resolution2 = builder.a.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION);
		} catch (IllegalArgumentException e) {
		}
		Size targetSize = (Size) resolution2;
		if (targetSize != null) {
			// The capture gets the target size's ratio, e.g. 1280x720 gives 1280:720.
			imageCapture.s = new Rational(targetSize.getWidth(), targetSize.getHeight());
		}

		// With no capture-stages option the limit defaults to 2; any value below 1 is rejected.
		Object maxImages = 2;
		try {
			maxImages = builder.a.retrieveOption(ImageCaptureConfig.OPTION_MAX_CAPTURE_STAGES);
		} catch (IllegalArgumentException e) {
		}
		aa.b_2.o("Maximum outstanding image count must be at least 1", ((Integer) maxImages).intValue() >= 1);

		Object ioExecutor;
		// The shared default executor is created with double-checked locking. An executor set in
		// the options replaces it.
		if (IoExecutor.b != null) {
			ioExecutor = IoExecutor.b;
		} else {
			synchronized (IoExecutor.class) {
				if (IoExecutor.b == null) {
					IoExecutor.b = new IoExecutor();
				}
			}
			ioExecutor = IoExecutor.b;
		}
		try {
			ioExecutor = builder.a.retrieveOption(IoConfig.OPTION_IO_EXECUTOR);
		} catch (IllegalArgumentException e) {
		}
		aa.b_2.r((Executor) ioExecutor, "The IO executor can't be null");

		if (builder.a.containsOption(ImageCaptureConfig.OPTION_FLASH_MODE)) {
			int intValue = (Integer) builder.a.retrieveOption(ImageCaptureConfig.OPTION_FLASH_MODE);
			// getFlashMode only yields 0, 1 or 2, so this check passes for configs built here.
			if (intValue != 0 && intValue != 1 && intValue != 2) {
				throw new IllegalArgumentException("The flash mode is not allowed to set: " + intValue);
			}
		}

		return imageCapture;
	}

	/**
	 * No analyzer is set here; startRunningSession and didToggleFaceDetection attach or clear it.
	 */
	private ImageAnalysis ensureFaceDetector(Size resolution) {
		return faceDetector != null ? faceDetector : createAnalysis(resolution);
	}

	/**
	 * The converter and its front-facing flag are fixed when the reader is created, and a reused
	 * reader keeps them. This is why changeCamera stops first and stopRunning clears the field.
	 */
	private ImageAnalysis ensureFrameReader(Size resolution, IFrameCallbacks callbacks, CameraFacing lensFacing) {
		ImageAnalysis imageAnalysis = frameReader;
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
		builder.a.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, 0);

		int uiRotation = Creator.INSTANCE.getCompatActivity$golive_release().getCurrentRotation();
		builder.a.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, uiRotation);

		builder.a.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, resolution);

		Object targetAspectRatio = null;
		try {
			targetAspectRatio = builder.a.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO);
		} catch (IllegalArgumentException e) {
		}
		if (targetAspectRatio != null) {
			Object targetResolution = null;
			try {
				targetResolution = builder.a.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION);
			} catch (IllegalArgumentException e) {
			}
			if (targetResolution != null) {
				throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
			}
		}

		return new ImageAnalysis(new ImageAnalysisConfig(MutableOptionsBundle.from(builder.a)));
	}

	private int getFlashMode(IPhotoCaptureCallbacks photoCallbacks) {
		// Callback mode 0 maps to 2 and 1 maps to 1; anything else maps to 0.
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
		ProcessCameraProvider processCameraProvider = Companion.getCameraProvider().get();
		CameraSelector cameraSelector = toCameraSelector(toFacing);
		boolean hasCamera = false;
		try {
			// filter throws IllegalArgumentException when no camera matches the selector; that is
			// the only case treated as a missing camera.
			cameraSelector.filter(processCameraProvider.b.a.getCameras()).iterator().next();
			hasCamera = true;
		} catch (IllegalArgumentException e) {
		}
		if (!hasCamera) {
			Pog.INSTANCE.i(TAG, "changing camera failed because no camera exists with " + toFacing);
			return false;
		}
		// This runs later on the UI thread, so true only means a matching camera exists, not that
		// the switch has happened.
		runOnUiThread(() -> {
			if (getLensFacing() != toFacing) {
				if (isRunning()) {
					stopRunning();
					setLensFacing(toFacing);
					// startRunningSession sets resolution before frameReader, so it is non-null
					// whenever isRunning is true.
					Size size = resolution;
					Intrinsics.checkNotNull(size);
					startRunning(size);
				} else {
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
				// Stored first so changeCamera can restart with the same size.
				this.resolution = resolution;
				CameraFacing lensFacing = getLensFacing();
				frameReader = ensureFrameReader(resolution, getCallbacks(), lensFacing);
				faceDetector = ensureFaceDetector(resolution);
				FaceRectDetecter faceRectDetector = getFaceRectDetector();
				if (faceRectDetector != null) {
					ImageAnalysis imageAnalysis = faceDetector;
					Intrinsics.checkNotNull(imageAnalysis);
					imageAnalysis.setAnalyzer(CoreCamera.getSharedBgExecutor(), faceRectDetector);
				}
				IPhotoCaptureCallbacks photoCallbacks = getPhotoCallbacks();
				imageCapture = photoCallbacks != null ? createImageCapture(resolution, photoCallbacks) : null;
				ArrayList<UseCase> useCases = new ArrayList<>();
				if (imageCapture != null) {
					ImageCapture capture = imageCapture;
					Intrinsics.checkNotNull(capture);
					useCases.add(capture);
				}
				// In this debug mode no frame reader is bound, and checkNotNull throws unless
				// photo callbacks produced a capture use case.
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
				ImageAnalysis usedDetector = faceDetector;
				Intrinsics.checkNotNull(usedDetector);
				useCases.add(usedDetector);
				ProcessCameraProvider processCameraProvider = Companion.getCameraProvider().get();
				BestFullscreenActivity activity = Creator.INSTANCE.getCompatActivity$golive_release();
				CameraSelector cameraSelector = toCameraSelector(lensFacing);
				UseCase[] useCaseArray = useCases.toArray(new UseCase[0]);
				processCameraProvider.bindToLifecycle(activity, cameraSelector, Arrays.copyOf(useCaseArray, useCaseArray.length));
				// Added after binding; stopRunning removes it before unbinding.
				Creator.INSTANCE.getCompatActivity$golive_release().addRotationListener(rotationChanged);
			} catch (Throwable throwable) {
				throw rethrow(throwable);
			}
			return Unit.INSTANCE;
		});
	}

	@Override
	public final void stopRunning() {
		runOnUiThread(() -> {
			try {
				Creator.INSTANCE.getCompatActivity$golive_release().removeRotationListener(rotationChanged);
				Companion.getCameraProvider().get().unbindAll();
				ImageAnalysis imageAnalysis = frameReader;
				if (imageAnalysis != null) {
					imageAnalysis.clearAnalyzer();
				}
				// A null frameReader is what isRunning reports as stopped. It also forces a new
				// reader and converter on the next start.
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
		// Generics are erased, so this cast is never checked and a checked exception leaves as
		// itself. The RuntimeException return type only lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}

	@Override
	public final void takePicture() {
		// Both checks run on the calling thread, so a camera started without photo callbacks fails
		// here before anything is posted.
		IPhotoCaptureCallbacks photoCallbacks = getPhotoCallbacks();
		if (photoCallbacks == null) {
			throw new IllegalStateException("cannot takePhoto, this core cam instance was not configured to take photos. You must set it up before starting the camera.".toString());
		}
		ImageCapture capturer = this.imageCapture;
		if (capturer == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		// Flash mode is changed only when flash is supported and the mode differs from what the
		// callbacks ask for. This post is made before the capture post.
		runOnUiThread(() -> {
			if (isFlashSupported() && capturer.getFlashMode() != getFlashMode(photoCallbacks)) {
				int lFlashMode = getFlashMode(photoCallbacks);
				if (lFlashMode != 0 && lFlashMode != 1 && lFlashMode != 2) {
					throw new IllegalArgumentException("Invalid flash mode: " + lFlashMode);
				}
				synchronized (capturer.q) {
					capturer.r = lFlashMode;
					capturer.A();
				}
			}
			return Unit.INSTANCE;
		});
		runOnUiThread(() -> {
			// Rotation is read again at capture time, because the device may have turned since the
			// session started.
			capturer.setTargetRotation(Creator.INSTANCE.getCompatActivity$golive_release().getCurrentRotation());
			// The capture callbacks run on the Unity main thread, not the UI thread.
			capturer.takePicture(UnityApplication.INSTANCE.getUnityMainThread(), new ImageCapture.OnImageCapturedCallback() {
				@Override
				public final void onCaptureSuccess(ImageProxy image) {
					int rotation = image.getImageInfo().getRotationDegrees();

					Pog.INSTANCE.i("CoreCameraX", "captured " + image + " should rotate by " + rotation,
						image.getWidth(), image.getHeight());
					// Only plane 0 is passed on, with its remaining bytes as the length.
					ByteBuffer buffer = ((AndroidImageProxy.PlaneProxy) image.getPlanes()[0]).getBuffer();
					photoCallbacks.onPhotoCaptured(buffer, buffer.remaining(), image.getWidth(), image.getHeight(), rotation);

					// The plane buffer belongs to the image, so onPhotoCaptured must be done with
					// it before returning.
					image.close();
				}

				@Override
				public final void onError(ImageCaptureException exception) {
					String str;
					// Only codes 0 to 4 get a name; any other code is reported as "??".
					switch (exception.a) {
						case 0: str = "ERROR_UNKNOWN"; break;
						case 1: str = "ERROR_FILE_IO"; break;
						case 2: str = "ERROR_CAPTURE_FAILED"; break;
						case 3: str = "ERROR_CAMERA_CLOSED"; break;
						case 4: str = "ERROR_INVALID_CAMERA"; break;
						default: str = "??";
					}
					photoCallbacks.onPhotoError("ImageCaptureException " + str + ": " + exception.getMessage());
				}
			});
			return Unit.INSTANCE;
		});
	}

	// hands the YUV plane pointers of each analyzed frame to the frame callbacks
	public static final class FrameConverter implements ImageAnalysis.Analyzer {

		private final IFrameCallbacks listener;
		private final boolean isFrontFacing;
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

				// Planes 0, 1 and 2 are read as Y, U and V. Only the Y row stride and the image
				// height go to onFrame, together with the three buffer addresses.
				ImageProxy.PlaneProxy yPlanePx = image.getPlanes()[0];
				ImageProxy.PlaneProxy uPlanePx = image.getPlanes()[1];
				ImageProxy.PlaneProxy vPlanePx = image.getPlanes()[2];
				AndroidImageProxy.PlaneProxy yPlane = (AndroidImageProxy.PlaneProxy) yPlanePx;
				int rowStride = yPlane.getRowStride();
				int height = image.getHeight();
				long dateNow = Time.uptimeMicros();
				IFrameCallbacks callbacks = this.listener;

				long yDataPtr = DirectBuffersKt.ptr(yPlane.getBuffer());
				AndroidImageProxy.PlaneProxy uPlane = (AndroidImageProxy.PlaneProxy) uPlanePx;
				long uDataPtr = DirectBuffersKt.ptr(uPlane.getBuffer());
				AndroidImageProxy.PlaneProxy vPlane = (AndroidImageProxy.PlaneProxy) vPlanePx;
				long vDataPtr = DirectBuffersKt.ptr(vPlane.getBuffer());
				callbacks.onFrame(yDataPtr, uDataPtr, vDataPtr, rowStride, height, relativeRotation, this.isFrontFacing);

				// A null result logs nothing.
				String fullLatencyInMicrosOrNull = CoreCamera.Measurement.INSTANCE.frameWasProcessed(dateNow);
				if (fullLatencyInMicrosOrNull != null) Log.d("CoreCameraX", fullLatencyInMicrosOrNull);

				// Logged once per converter, which means once per frame reader created. For
				// example, rowStride 1280 and height 720 give 1280 * 720 * 3 / 2 = 1382400 bytes.
				if (firstFrame) {
					firstFrame = false;
					int byteCount = rowStride * height * 3 / 2;
					Pog.INSTANCE.i(TAG,
						"Image (" + image.getWidth() + ", " + image.getHeight() + ")",
						"Y rowStride:" + yPlane.getRowStride(),
						"U " + uPlane.getPixelStride() + "/" + uPlane.getRowStride(),
						"V " + vPlane.getPixelStride() + "/" + vPlane.getRowStride(),
						"Byte count: " + byteCount + " (" + image.getWidth() + " x " + image.getHeight() + " x 1.5)"
					);
				}
				Unit unit = Unit.INSTANCE;
			} catch (Throwable th2) {
				// Kept so the call in finally sees whether analysis failed. That call runs on
				// success and on failure alike.
				th = th2;
				throw th2;
			} finally {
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
			// Front is tried first. If its constructor throws, back is used, and checkNotNull
			// fails if both do.
			CoreCamera coreCameraX = getCamera(CameraFacing.FRONT, callbacks);
			if (coreCameraX == null) {
				coreCameraX = getCamera(CameraFacing.BACK, callbacks);
				Intrinsics.checkNotNull(coreCameraX);
			}
			return coreCameraX;
		}

		@SuppressWarnings("unchecked")
		public final ListenableFuture<ProcessCameraProvider> getCameraProvider() {
			Object value = CoreCameraX.cameraProviderLazy.getValue();
			return (ListenableFuture<ProcessCameraProvider>) value;
		}
	}

	public final CameraSelector toCameraSelector(CameraFacing $this$toCameraSelector) {
		CameraSelector selector;
		switch ($this$toCameraSelector) {
			case FRONT:
				selector = CameraSelector.DEFAULT_FRONT_CAMERA;
				break;
			case BACK:
				selector = CameraSelector.DEFAULT_BACK_CAMERA;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}
		return selector;
	}

	private static final String TAG = "CoreCameraX";

	public static final CoreCameraX.Companion Companion = new CoreCameraX.Companion();

	// sets up CameraX once (or reuses the running instance) and maps it to the camera provider
	private static final Lazy<ListenableFuture<ProcessCameraProvider>> cameraProviderLazy = kotlin.LazyKt.lazy(() -> {
		BestFullscreenActivity activity = Creator.INSTANCE.getCompatActivity$golive_release();
		ProcessCameraProvider appInstance = ProcessCameraProvider.c;
		ListenableFuture<CameraX> instanceFuture;
		synchronized (CameraX.m) {
			CameraXConfig.Provider configuredProvider = CameraX.o;
			boolean isConfigured = configuredProvider != null;
			instanceFuture = CameraX.b();
			// A completed future that failed is dropped and the stored instance is cleared, so a
			// new initialization starts below.
			if (instanceFuture.isDone()) {
				try {
					instanceFuture.get();
				} catch (InterruptedException e) {
					// get() cannot block or be interrupted here, because isDone() was checked
					// first.
					throw new RuntimeException("Unexpected thread interrupt. Should not be possible since future is already complete.", e);
				} catch (ExecutionException e) {
					CameraX instance = CameraX.n;
					if (instance != null) {
						CameraX.n = null;
						CameraX.q = CallbackToFutureAdapter.getFuture(new v.y_2(2, instance));
					}
					instanceFuture = null;
				}
			}
			if (instanceFuture == null) {
				// The configuration provider is taken from the activity only when none is set yet.
				// This throws if none can be found.
				if (!isConfigured) {
					CameraXConfig.Provider configProvider = CameraX.a(activity);
					if (configProvider == null) {
						throw new IllegalStateException("CameraX is not configured properly. The most likely cause is you did not include a default implementation in your build such as 'camera-camera2'.");
					}
					aa.b_2.u(CameraX.o == null,
						"CameraX has already been configured. To use a different configuration, shutdown() must be called.");
					CameraX.o = configProvider;
					Integer minLogLevel = configProvider.getCameraXConfig().retrieveOption(CameraXConfig.OPTION_MIN_LOGGING_LEVEL, null);
					if (minLogLevel != null) {
						Logger.a = minLogLevel;
					}
				}
				CameraX.c(activity);
				instanceFuture = CameraX.b();
			}
		}
		// The returned future completes when CameraX initialization does, and the lazy keeps it
		// for every later call.
		return Futures.transform(instanceFuture, new b0.l0_2(1), aa.b_2.z());
	});
}
