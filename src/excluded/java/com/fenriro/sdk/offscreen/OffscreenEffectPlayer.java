/*
 * Forwards every call to a handler that the constructor gets by starting an OffscreenPlayerThread,
 * so an instance is a thin front for that handler. Both constructors start the thread at once. One
 * builds it from a full OffscreenEffectPlayerConfig and a ready-status listener string. The other
 * builds it from an existing EffectPlayer, a size and a simple config. The image entry points
 * check the input and output formats on the calling thread, accept only RGBA_8888 and YUV_420_888,
 * and throw a RuntimeException before anything is sent. release sends a shutdown through the same
 * handler.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.Keep;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.types.FullImageData;

@SuppressWarnings("unused")
@Keep
public class OffscreenEffectPlayer {

    /**
     * Set once in the constructor from startAndGetHandler and never replaced; every public method
     * except getConfig goes through it.
     */
    private final OffscreenPlayerHandler mHandler;
    private final OffscreenSimpleConfig mConfig;

    /**
     * Creates new Offscreen EffectPlayer from library build-in EffectPlayer
     * @param context            context, its application context is used
     * @param config             EffectPlayer full configuration
     */
    public OffscreenEffectPlayer(Context context, final OffscreenEffectPlayerConfig config, final String readyStatusListener) {
        // Only the allocator and the debug-frame settings reach mConfig, because getSimpleConfig
        // copies just those; the full config goes to the thread instead.
        mConfig = config.getSimpleConfig();

        // The thread is given the application context rather than the context the caller passed
        // in.
        final OffscreenPlayerThread playerThread = new OffscreenPlayerThread(
                context.getApplicationContext(),
                config,
                readyStatusListener);

        mHandler = playerThread.startAndGetHandler();
    }

    /**
     * Wraps an EffectPlayer built elsewhere; the given config is stored as is and also handed to
     * the thread, so getConfig returns that same object.
     */
    public OffscreenEffectPlayer(Context context, final EffectPlayer effectPlayer, Size size, OffscreenSimpleConfig config) {
        mConfig = config;
        final OffscreenPlayerThread playerThread = new OffscreenPlayerThread(
                context.getApplicationContext(),
                effectPlayer,
                size,
                config);

        mHandler = playerThread.startAndGetHandler();
    }

    public OffscreenSimpleConfig getConfig() {
        return mConfig;
    }

    public void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
        mHandler.sendSurfaceTexture(surfaceTexture);
    }

    public void loadEffect(final String effectPath) {
        mHandler.sendLoadEffect(effectPath);
    }

    public void unloadEffect() {
        mHandler.sendUnloadEffect();
    }

    public void playbackPause() {
        mHandler.sendPlaybackPause();
    }

    public void playbackPlay() {
        mHandler.sendPlaybackPlay();
    }

    public void playbackStop() {
        mHandler.sendPlaybackStop();
    }

    /**
     * Only forwards a shutdown request; the handler field stays set after this call.
     */
    public void release() {
        mHandler.sendShutdown();
    }

    public void setImageProcessListener(final ImageProcessedListener listener, final Handler handler) {
        mHandler.sendImage2ProcessListener(listener, handler);
    }

    /**
     * The timestamp sent along comes from the Image itself. A null outputImageFormat passes the
     * check and is forwarded as null. Any other input format throws, and the message shows both
     * formats in hex.
     */
    public void processImage(final Image inputImage, final ImageOrientation orientation, final Integer outputImageFormat) {
        final int inpFormat = inputImage.getFormat();
        final boolean isFormatCorrect = (inpFormat == PixelFormat.RGBA_8888) || (inpFormat == ImageFormat.YUV_420_888);
        // The null test comes first, so the later comparisons, which unbox the Integer, are only
        // reached with a non-null value.
        final boolean isFormatOutputCorrect = (outputImageFormat == null) || (outputImageFormat == PixelFormat.RGBA_8888) || (outputImageFormat == ImageFormat.YUV_420_888);
        if (isFormatCorrect && isFormatOutputCorrect) {
            mHandler.sendImage2Process(inputImage, orientation, outputImageFormat, inputImage.getTimestamp());
        } else {
            throw new RuntimeException("Only PixelFormat.RGBA_8888(0x1) or ImageFormat.YUV_420_888(0x23)" + " supported! Current Input = 0x" + Integer.toHexString(inpFormat) + " Output = " + ((outputImageFormat != null) ? Integer.toHexString(outputImageFormat) : "null"));
        }
    }

    /**
     * Same as passing null as the output format.
     */
    public void processImage(final Image inputImage, final ImageOrientation orientation) {
        processImage(inputImage, orientation, null);
    }

    /**
     * Passes true as the skip flag; the NoSkip variants below pass false, and that flag is the
     * only difference between each pair.
     */
    public void processFullImageData(final FullImageData inputImage, final ReleaseCallback callback, final Integer outputImageFormat, final long timestamp) {
        internalProcessFullImageData(inputImage, callback, outputImageFormat, timestamp,true);
    }

    public void processFullImageData(final FullImageData inputImage, final ReleaseCallback callback, final long timestamp) {
        internalProcessFullImageData(inputImage, callback, null, timestamp, true);
    }

    public void processFullImageDataNoSkip(final FullImageData inputImage, final ReleaseCallback callback, final Integer outputImageFormat, final long timestamp) {
        internalProcessFullImageData(inputImage, callback, outputImageFormat, timestamp, false);
    }

    public void processFullImageDataNoSkip(final FullImageData inputImage, final ReleaseCallback callback, final long timestamp) {
        internalProcessFullImageData(inputImage, callback, null, timestamp, false);
    }

    /**
     * Same checks as processImage, but the format comes from FullImageData.getPixelFormat and the
     * timestamp from the caller rather than from the image.
     */
    private  void internalProcessFullImageData(final FullImageData inputImage, final ReleaseCallback callback, final Integer outputImageFormat, final long timestamp, boolean skipProcessing) {

        final int inpFormat = inputImage.getPixelFormat();
        final boolean isFormatCorrect = (inpFormat == PixelFormat.RGBA_8888) || (inpFormat == ImageFormat.YUV_420_888);
        final boolean isFormatOutputCorrect = (outputImageFormat == null) || (outputImageFormat == PixelFormat.RGBA_8888) || (outputImageFormat == ImageFormat.YUV_420_888);
        if (isFormatCorrect && isFormatOutputCorrect) {
            mHandler.sendFullImage2Process(inputImage, callback, outputImageFormat, timestamp, skipProcessing);
        } else {
            throw new RuntimeException("Only PixelFormat.RGBA_8888(0x1) or ImageFormat.YUV_420_888(0x23)" + " supported! Current Input = 0x" + Integer.toHexString(inpFormat) + " Output = " + ((outputImageFormat != null) ? Integer.toHexString(outputImageFormat) : "null"));
        }
    }


    /**
     * The method name and params are forwarded unchanged, with no checks here.
     */
    public void callJsMethod(final String method, final String params) {
        mHandler.sendCallJSMethod(method, params);
    }

    /**
     * The callback goes to the handler together with the script.
     */
    public void evalJs(final String js, final JsCallback callback) {
        mHandler.sendEvalJs(js, callback);
    }
}
