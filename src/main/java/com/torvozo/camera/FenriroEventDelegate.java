/*
 * Acts as one fixed IEventCallback that fans camera SDK events out to whichever targets are
 * currently set. Every event goes to the static main callback if it is set and is dropped
 * otherwise. Processed images also go to the optional processOutput listener, after main. Both
 * targets are static, so setting them through INSTANCE replaces them for every user, and either
 * can be swapped or cleared with null at any time.
 */
package com.torvozo.camera;

import android.graphics.Bitmap;

import com.fenriro.sdk.entity.RecordedVideoInfo;
import com.fenriro.sdk.manager.IEventCallback;
import com.fenriro.sdk.types.Data;

public final class FenriroEventDelegate implements IEventCallback {
    /**
     * Lets a second listener receive processed images without implementing the whole
     * IEventCallback.
     */
    public interface IProcessedOutput {
        void onImageProcessed(Bitmap bitmap);
    }

    public static final FenriroEventDelegate INSTANCE = new FenriroEventDelegate();
    /**
     * Null until setMain is called, so events arriving earlier are discarded.
     */
    private static IEventCallback main;
    private static IProcessedOutput processOutput;
    private FenriroEventDelegate() { }

    public final IEventCallback getMain() {
        return main;
    }

    public final void setMain(IEventCallback callback) {
        main = callback;
    }

    public final IProcessedOutput getProcessOutput() {
        return processOutput;
    }

    public final void setProcessOutput(IProcessedOutput output) {
        processOutput = output;
    }

    @Override
    public final void onCameraOpenError(Throwable error) {
        if (main != null) main.onCameraOpenError(error);
    }

    @Override
    public final void onCameraStatus(boolean status) {
        if (main != null) main.onCameraStatus(status);
    }

    @Override
    public final void onFrameRendered(Data data, int error, int height) {
        if (main != null) main.onFrameRendered(data, error, height);
    }

    @Override
    public final void onHQPhotoReady(Bitmap photo) {
        if (main != null) main.onHQPhotoReady(photo);
    }

    @Override
    public final void onImageProcessed(Bitmap bitmap) {
        // main sees the bitmap first, then processOutput, and each null target is skipped
        // independently.
        if (main != null) main.onImageProcessed(bitmap);
        if (processOutput != null) processOutput.onImageProcessed(bitmap);
    }

    @Override
    public final void onScreenshotReady(Bitmap photo) {
        if (main != null) main.onScreenshotReady(photo);
    }

    @Override
    public final void onVideoRecordingFinished(RecordedVideoInfo videoInfo) {
        if (main != null) main.onVideoRecordingFinished(videoInfo);
    }

    @Override
    public final void onVideoRecordingStatusChange(boolean status) {
        if (main != null) main.onVideoRecordingStatusChange(status);
    }

    @Override
    public final void onEditedImageReady(Bitmap image) {
        if (main != null) main.onEditedImageReady(image);
    }

    @Override
    public final void onEditingModeFaceFound(boolean faceFound) {
        if (main != null) main.onEditingModeFaceFound(faceFound);
    }
}
