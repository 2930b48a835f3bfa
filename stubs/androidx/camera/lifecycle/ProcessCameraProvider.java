// Stand-in for CameraX (androidx.camera.lifecycle.ProcessCameraProvider), not served on Maven
// Central: binds the use cases to Android's camera (android.hardware.Camera) with the selected
// facing; its NV21 preview frames go to the bound ImageAnalysis use cases, its pictures to
// ImageCapture.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseAccess;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();
    private Camera camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    private static int cameraId(CameraSelector selector) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == UseCaseAccess.facing(selector)) return i;
        }
        return -1;
    }

    public boolean hasCamera(CameraSelector selector) throws CameraInfoUnavailableException {
        return cameraId(selector) >= 0;
    }

    /**
     * The owner is ignored: the camera opens at once and stays open until unbindAll, rather than
     * following the lifecycle's state as in CameraX.
     */
    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        int id = cameraId(selector);
        if (id < 0) throw new IllegalArgumentException("No available camera can be found");
        // Any earlier binding is dropped, unlike CameraX, where further calls add use cases to
        // those already bound.
        unbindAll();
        camera = Camera.open(id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        Size size = UseCaseAccess.resolution(useCases);
        Camera.Parameters parameters = camera.getParameters();
        if (size != null) parameters.setPreviewSize(size.getWidth(), size.getHeight());
        if (size != null) parameters.setPictureSize(size.getWidth(), size.getHeight());
        camera.setParameters(parameters);
        UseCaseAccess.bind(camera, info.orientation, useCases);
        camera.startPreview();
    }

    public synchronized void unbindAll() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
