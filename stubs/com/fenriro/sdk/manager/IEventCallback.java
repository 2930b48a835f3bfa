// Stand-in for the Fenriro effects SDK (a renderer, not served): the events the SDK reports.
package com.fenriro.sdk.manager;

import android.graphics.Bitmap;

import com.fenriro.sdk.entity.RecordedVideoInfo;
import com.fenriro.sdk.types.Data;

public interface IEventCallback {
    void onCameraOpenError(Throwable error);
    void onCameraStatus(boolean opened);
    void onFrameRendered(Data data, int width, int height);
    void onHQPhotoReady(Bitmap photo);
    void onImageProcessed(Bitmap bitmap);
    void onScreenshotReady(Bitmap photo);
    void onVideoRecordingFinished(RecordedVideoInfo videoInfo);
    void onVideoRecordingStatusChange(boolean started);
    void onEditedImageReady(Bitmap image);
    void onEditingModeFaceFound(boolean faceFound);
}
