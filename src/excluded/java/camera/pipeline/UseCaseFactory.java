/*
 * Factory that creates a Config for one of four use-case types, with a nested Provider interface
 * that builds a camera use-case factory from a Context.
 */
package camera.pipeline;

import android.content.Context;

import app.camera.CameraUseCaseFactory;
import cameracore.CameraInitException;

public interface UseCaseFactory
{
    Config create(UseCaseType p0);

    interface Provider {
        /**
         * Implementations may throw CameraInitException when the factory cannot be created for the
         * given Context.
         */
        CameraUseCaseFactory createCameraProvider(Context p0) throws CameraInitException;
    }

    enum UseCaseType {
        IMAGE_CAPTURE,
        PREVIEW,
        IMAGE_ANALYSIS,
        VIDEO_CAPTURE
    }
}
