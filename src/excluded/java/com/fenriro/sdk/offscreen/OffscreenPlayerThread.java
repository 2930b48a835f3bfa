/*
 * Runs an effect player against its own EGL context on a worker thread, driven by handle methods
 * that OffscreenPlayerHandler calls. preRunInit creates the EGL core, makes a small offscreen
 * surface current and starts playback; postRunClear tears everything down in reverse. For each
 * camera Image or FullImageData it resizes the player when the orientation or size changes, pushes
 * the frame, and then processFrame renders into a render buffer. processFrame then mirrors that
 * render to an optional external window surface, with a rotation index packed into the
 * presentation time, and reads the result back as YUV or RGBA for the listener, posted on the
 * listener's Handler. The saved sizes, frame counter, listener and surfaces are fields that these
 * handle methods read and update between frames.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Size;

import com.fenriro.sdk.Recycler;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ConsistencyMode;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.gl.EglCore;
import com.fenriro.sdk.internal.gl.GLFullRectTexture;
import com.fenriro.sdk.internal.gl.OffscreenSurface;
import com.fenriro.sdk.internal.gl.RenderBuffer;
import com.fenriro.sdk.internal.gl.WindowSurface;
import com.fenriro.sdk.internal.utils.OrientationHelper;
import com.fenriro.sdk.manager.FenriroSdkManager;
import com.fenriro.sdk.types.FullImageData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Objects;

public class OffscreenPlayerThread extends BaseWorkThread<OffscreenPlayerHandler> {

    // Flips the rendered image vertically when drawing it to the external surface
    private final static float[] MATRIX_V_FLIP = {
        +1f, 0f, 0f, 0f,
        0f, -1f, 0f, 0f,
        0f,  0f, 1f, 0f,
        0f,  1f, 0f, 1f
    };

    /**
     * Player output and RGBA conversion use separate allocators because the RGBA path samples the
     * player's texture while drawing into the conversion buffer.
     */
    private final SingleRenderBufferAllocator mPlayerRenderBufferAllocator = new SingleRenderBufferAllocator();
    private final SingleRenderBufferAllocator mConvertRenderBufferAllocator = new SingleRenderBufferAllocator();

    /**
     * Portrait picture size, used only for the initial surfaceCreated call.
     */
    private final int mVerticalPictureWidth;
    private final int mVerticalPictureHeight;

    private final BufferAllocator mAllocator;

    private final Context mContext;
    private EglCore mEglCore;
    private EffectPlayer mEffectPlayer;
    private OffscreenSurface mOffscreenSurface;
    private WindowSurface  mExternalSurface;
    private YUVConverterMod mYUVConverter;
    private ImageProcessedListener mProcessListener;
    private Handler mProcessHandler;
    private Effect mEffect;

    private int mFrameNumber;
    /**
     * Bounds of the camera-path effect surface; the frame's orientation angle decides which of the
     * two becomes the width.
     */
    private final int mMinDimension;
    private final int mMaxDimension;

    /**
     * Starts at -1 so the first camera frame resizes the player unless its angle is itself -1; the
     * saved effect sizes below start at 0, so a first full-image frame with nonzero size always
     * triggers a resize.
     */
    private int mSavedImageOrientation = -1;
    private int mSavedEffectWidth;
    private int mSavedEffectHeight;

    private GLFullRectTexture mTextureDrawer;

    private final OffscreenSimpleConfig mConfig;

    public OffscreenPlayerThread(
        Context context,
        OffscreenEffectPlayerConfig config,
        String token
    ) {
        // Initialises the SDK manager with the token before creating the player; requireNonNull
        // throws if EffectPlayer.create returns null.
        super("OffscreenEffectPlayerThread");
        mContext = context;
        mConfig = config.getSimpleConfig();
        mAllocator = config.getSimpleConfig().getBufferAllocator();
        mVerticalPictureWidth = config.getVerticalPictureWidth();
        mVerticalPictureHeight = config.getVerticalPictureHeight();

        mMinDimension = config.getMinDimension();
        mMaxDimension = config.getMaxDimension();
        FenriroSdkManager.initialize(context, token);

        EffectPlayer player = EffectPlayer.create(config.getEffectPlayerConfig());
        Objects.requireNonNull(player);
        mEffectPlayer = player;
        mEffectPlayer.setRenderConsistencyMode(ConsistencyMode.ASYNCHRONOUS_CONSISTENT_WHEN_EFFECT_LOADED);
    }

    @Override
    public OffscreenPlayerHandler constructHandler() {
        return new OffscreenPlayerHandler(this);
    }

    public OffscreenPlayerThread(
        Context context,
        EffectPlayer ep,
        Size picSize,
        OffscreenSimpleConfig config
    ) {
        // Uses a caller-supplied player and normalises picSize to portrait: a 1280x720 size gives
        // width 720 and height 1280, and the same values serve as the min and max dimensions. The
        // SDK manager is not initialised here.
        super("OffscreenEffectPlayerThread");
        mContext = context;
        mEffectPlayer = ep;
        mEffectPlayer.setRenderConsistencyMode(ConsistencyMode.ASYNCHRONOUS_CONSISTENT_WHEN_EFFECT_LOADED);
        mConfig = config;
        mAllocator = config.getBufferAllocator();
        int w = picSize.getWidth();
        int h = picSize.getHeight();
        int min = Math.min(w, h);
        int max = Math.max(w, h);
        mVerticalPictureWidth = min;
        mVerticalPictureHeight = max;
        mMinDimension = mVerticalPictureWidth;
        mMaxDimension = mVerticalPictureHeight;
    }

    @Override
    public void preRunInit() {
        // Runs on the worker thread before its loop. The 16x16 offscreen surface only provides a
        // current context, since frames are drawn into render buffers instead.
        mEglCore = new EglCore(null, 2);
        mOffscreenSurface = new OffscreenSurface(mEglCore, 16, 16);

        mOffscreenSurface.makeCurrent();

        mEffectPlayer.surfaceCreated(mVerticalPictureWidth, mVerticalPictureHeight);
        mEffectPlayer.playbackPlay();

        mTextureDrawer = new GLFullRectTexture(false);
    }

    @Override
    public void postRunClear() {
        // The player's surface is destroyed and the player recycled, and the GL objects of the
        // allocators and converter are cleared while the context is still current; only then is
        // the context detached and the surfaces and EGL core released.
        if (mEffectPlayer != null) {
            mEffectPlayer.surfaceDestroyed();
        }
        mEffectPlayer = Recycler.recycle(mEffectPlayer);
        mConvertRenderBufferAllocator.clear();
        mPlayerRenderBufferAllocator.clear();
        if (mYUVConverter != null) {
            mYUVConverter.clear();
        }
        mEglCore.makeNothingCurrent();
        if (mExternalSurface != null) {
            mExternalSurface.release();
            mExternalSurface = null;
        }
        mOffscreenSurface.release();
        mEglCore.release();
    }

    /**
     * Keeps the loaded effect in mEffect for later JS calls and unloads; nothing happens if there
     * is no player or no effect manager.
     */
    public void handleLoadEffect(String name){
        if (mEffectPlayer != null) {
            EffectManager em = mEffectPlayer.effectManager();
            if (em != null) {
                mEffect = em.loadAsync(name);
            }
        }
    }

    public void handleUnloadEffect(){
        if (mEffectPlayer != null && mEffect != null) {
            EffectManager em = mEffectPlayer.effectManager();
            if (em != null) {
                em.unload(mEffect);
            }
        }
    }

    public void handleCallJsMethod(String method, String params) {
        if (mEffect != null) {
            mEffect.callJsMethod(method, params);
        }
    }

    public void handleEvalJs(String script, JsCallback callback) {
        if (mEffect != null) {
            mEffect.evalJs(script, callback);
        }
    }

    public void handleSetListener(ImageProcessedListener listener, Handler handler) {
        mProcessListener = listener;
        mProcessHandler = handler;
    }

    /**
     * The previous window surface is released before a new one is created, and a null texture
     * leaves no external output. The square buffer, for example 1280x1280 for 720 and 1280, fits
     * the effect in either orientation, and processFrame sets a matching viewport.
     */
    public void handleSetSurface(SurfaceTexture surfaceTexture){
        if (mExternalSurface != null) {
            mExternalSurface.release();
            mExternalSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(mMaxDimension, mMaxDimension);
            mExternalSurface = new WindowSurface(mEglCore, surfaceTexture);
        } else {
            mExternalSurface = null;
        }
    }

    public void handlePlaybackPlay() {
        mEffectPlayer.playbackPlay();
    }

    public void handlePlaybackPause() {
        mEffectPlayer.playbackPause();
    }

    public void handlePlaybackStop() {
        mEffectPlayer.playbackStop();
    }

    public void handleFullImageData(
        FullImageData data,
        ReleaseCallback releaseCallback,
        Integer outputImageFormat,
        long timestamp
    ){
        // A frame rotated by 90 or 270 degrees swaps its sides: a 1280x720 frame at DEG_90 gives a
        // 720x1280 effect. The player is resized and restarted only when that effect size differs
        // from the last one.
        if (mEffectPlayer != null) {
            boolean isSwapped = (data.getOrientation().getCameraOrientation() == CameraOrientation.DEG_90)
                    || (data.getOrientation().getCameraOrientation() == CameraOrientation.DEG_270);

            int orientation = getAngleValue(data.getOrientation().getCameraOrientation());

            final Size frameSize = data.getSize();
            final int effectWidth = isSwapped ? frameSize.getHeight() : frameSize.getWidth();
            final int effectHeight = isSwapped ? frameSize.getWidth() : frameSize.getHeight();

            if ((mSavedEffectWidth != effectWidth) || (mSavedEffectHeight != effectHeight)){
                EffectManager em = mEffectPlayer.effectManager();
                if (em != null){
                    em.setEffectSize(effectWidth, effectHeight);
                }
                mSavedEffectWidth = effectWidth;
                mSavedEffectHeight = effectHeight;
                mEffectPlayer.surfaceChanged(effectWidth, effectHeight);
                mEffectPlayer.playbackPlay();
            }

            // Wrapping the release callback in the frame hands its release over to the player
            // instead of this method.
            if (releaseCallback != null) {
                data.setImageReleaser(new ImageReleaserImpl(releaseCallback));
            }
            mEffectPlayer.pushFrameWithNumber(data, timestamp);

            // The conversion orientation comes from the camera angle, where getAngleValue maps
            // DEG_270 to 270, for example.
            ImageOrientation convertOrientation = ImageOrientation.getForBufferFrame(orientation);

            processFrame(
                mEffectPlayer,
                effectWidth,
                effectHeight,
                frameSize.getWidth(),
                frameSize.getHeight(),
                data.getPixelFormat(),
                outputImageFormat,
                timestamp,
                convertOrientation);

            mFrameNumber++;
        }
    }

    /**
     * The effect size comes from the configured min and max dimensions, not from the image: angle
     * 0 or 180 gives max by min, while 90 gives min by max, for example 720x1280. The player is
     * resized only when the angle changes.
     */
    public void handleImageProcess(
        Image androidImage,
        ImageOrientation orientation,
        Integer outputImageFormat,
        long timestamp
    ){
        final EffectPlayer player = mEffectPlayer;
        if (player == null){
            // released
            return;
        }

        int imageWidth = androidImage.getWidth();
        int imageHeight = androidImage.getHeight();

        int effectWidth;
        int effectHeight;
        // set size of object and processing surfaces accordingly to image orientation angle
        if (orientation.getImageOrientationAngle() % 180 == 0) {
            effectWidth = mMaxDimension;
            effectHeight = mMinDimension;
        } else {
            effectWidth = mMinDimension;
            effectHeight = mMaxDimension;
        }
        if (mSavedImageOrientation != orientation.getImageOrientationAngle()){
            player.surfaceChanged(effectWidth, effectHeight);
            EffectManager em = player.effectManager();
            if (em != null){
                em.setEffectSize(effectWidth, effectHeight);
            }
            player.playbackPlay();
            mSavedImageOrientation = orientation.getImageOrientationAngle();
        }
        FullImageData.Orientation fullImageOrientation =
            OrientationHelper.getOrientation(
                orientation.getImageOrientationAngle(),
                orientation.getAccelerometerDeviceOrientation(),
                orientation.isRequireMirroring()
            );

        int f = androidImage.getFormat();
        Image.Plane[] planes = androidImage.getPlanes();

        // Reads planes 0 to 2, so the Image must have at least three planes, as in a YUV_420_888
        // layout. The Image is closed right after the push, before rendering.
        FullImageData fid = new FullImageData(
            new Size(imageWidth, imageHeight),
            planes[0].getBuffer(),
            planes[1].getBuffer(),
            planes[2].getBuffer(),
            planes[0].getRowStride(),
            planes[1].getRowStride(),
            planes[2].getRowStride(),
            planes[0].getPixelStride(),
            planes[1].getPixelStride(),
            planes[2].getPixelStride(),
            fullImageOrientation
        );
        player.pushFrameWithNumber(fid, timestamp);
        androidImage.close();

        // Renders at the effect size, while results are produced at the source image size in the
        // image's own format.
        processFrame(
            player,
            effectWidth,
            effectHeight,
            imageWidth,
            imageHeight,
            f,
            outputImageFormat,
            timestamp,
            orientation);

        mFrameNumber++;
    }

    /**
     * The cached converter is reused while the size matches; on a change, the old one is cleared
     * before a new one is built, so only one exists at a time.
     */
    private YUVConverterMod getYUVConverter(int w, int h){
        if (mYUVConverter == null){
            mYUVConverter = new YUVConverterMod(w, h);
        } else {
            if (mYUVConverter.getWidth() != w || mYUVConverter.getHeight() != h){
                mYUVConverter.clear();
                mYUVConverter = new YUVConverterMod(w, h);
            }
        }
        return mYUVConverter;
    }

    /**
     * DEG_0 and any other value fall through to 0.
     */
    private int getAngleValue(CameraOrientation orientation) {
        switch (orientation) {
            case DEG_90:
                return 90;
            case DEG_180:
                return 180;
            case DEG_270:
                return 270;
            default:
                return 0;
        }
    }

    private void processFrame(
        EffectPlayer ep,
        int splSurfaceW,
        int splSurfaceH,
        int surfaceW,
        int surfaceH,
        int androidPixelFormat,
        Integer outputImageFormat,
        long timestamp,
        ImageOrientation orientation
    ){
        // The external surface may still be current from the previous frame, so the offscreen
        // context is made current again before the player's render buffer is bound. The player
        // then draws into that buffer at the effect size, repeating until draw returns a
        // non-negative value.
        mOffscreenSurface.makeCurrent();

        RenderBuffer rb = mPlayerRenderBufferAllocator.getRenderBuffer(splSurfaceW, splSurfaceH);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                rb.getFrameBufferId());

        GLES20.glViewport(0, 0, splSurfaceW, splSurfaceH);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // draw until the pushed frame has been rendered
        while (ep.draw() < 0){ };

        // store raw effect player draw result frame

        debugSaveEffectPlayerFrame(orientation, splSurfaceW, splSurfaceH);

        // The external output uses a square viewport sized to the larger side, matching the buffer
        // size set in handleSetSurface, and flips the texture vertically.
        if (mExternalSurface != null) {
            mExternalSurface.makeCurrent();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            int surfaceSize = Math.max(splSurfaceW, splSurfaceH);
            GLES20.glViewport(0, 0, surfaceSize, surfaceSize);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            mTextureDrawer.draw(rb.getTextureId(), MATRIX_V_FLIP);

            long ts = timestamp;

            // the two lowest bits of the presentation time carry the rotation index
            long alignedTimestamp = ts & ~3;
            int mTextureRotationIndex = orientation.getRotationIndex();
            long timeStamp = alignedTimestamp | mTextureRotationIndex;

            mExternalSurface.setPresentationTime((timeStamp));
            mExternalSurface.swapBuffers();
        }

        // Both fields are read once, so the posted lambda always uses a matching listener and
        // handler even if they are replaced later.
        final Handler h = mProcessHandler;
        final ImageProcessedListener l = mProcessListener;

        if (h !=  null && l != null) {

            // Without a requested output format, the input pixel format is used. Only YUV_420_888
            // and RGBA_8888 produce a result; for any other format nothing is posted.
            int format = outputImageFormat == null ? androidPixelFormat : outputImageFormat;

            if (format == ImageFormat.YUV_420_888) {
                // Two bytes per pixel: a 720x1280 output gives a 1,843,200-byte buffer, taken from
                // the configured allocator when there is one, otherwise allocated as a direct
                // buffer.
                int yuvSize = surfaceW * surfaceH * 2;
                ByteBuffer buffer;
                final int format0 = format;
                if (mAllocator != null){
                    buffer = mAllocator.allocateBuffer(yuvSize);
                } else {
                    buffer = ByteBuffer.allocateDirect(yuvSize);
                }
                YUVConverterMod yuvConverter = getYUVConverter(surfaceW, surfaceH);
                yuvConverter.convert(
                    rb.getTextureId(),
                    buffer,
                    orientation.getConvertMatrix(),
                    orientation.getConverterMode()
                );

                debugSaveResultFrame(orientation, format0, surfaceW, surfaceH, buffer);

                h.post(() -> l.onImageProcessed(
                    new ImageProcessResult(
                        surfaceW,
                        surfaceH,
                        format0,
                        timestamp,
                        orientation,
                        buffer
                    )));
            } else if (format == PixelFormat.RGBA_8888) {
                // Four bytes per pixel: a 720x1280 output needs 3,686,400 bytes.
                int rgbaSize = surfaceW * surfaceH * 4;
                ByteBuffer buffer;
                final int format0 = format;

                if (mAllocator != null){
                    buffer = mAllocator.allocateBuffer(rgbaSize);
                } else {
                    buffer = ByteBuffer.allocateDirect(rgbaSize);
                }

                // The player texture is redrawn through the orientation's matrix into a buffer of
                // the output size, and glReadPixels then reads that bound framebuffer.
                RenderBuffer rb1 = mConvertRenderBufferAllocator.getRenderBuffer(surfaceW, surfaceH);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                        rb1.getFrameBufferId());

                GLES20.glViewport(0, 0, surfaceW, surfaceH);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                mTextureDrawer.draw(rb.getTextureId(), orientation.getConvertMatrix());

                GLES20.glReadPixels(
                    0,
                    0,
                    surfaceW,
                    surfaceH,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    buffer
                );
                debugSaveResultFrame(orientation, format0, surfaceW, surfaceH, buffer);
                // Rewound so the listener reads from the start of the buffer.
                buffer.rewind();
                h.post(() -> l.onImageProcessed(
                    new ImageProcessResult(
                        surfaceW,
                        surfaceH,
                        format0, timestamp,
                        orientation,
                        buffer
                    )));
            }
        }
        // The default framebuffer is rebound so later GL work does not land in a render buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void debugSaveEffectPlayerFrame(
        ImageOrientation orientation,
        int surfaceW,
        int surfaceH
    ) {
        // Only frames selected by the config are saved. The pixels are read from the framebuffer
        // bound at call time, the player's render buffer, whose rows start at the bottom.
        if (mConfig.isSaveFrame(mFrameNumber)) {
            int sz = surfaceW * surfaceH * 4;
            ByteBuffer buffer1 = ByteBuffer.allocateDirect(sz);
            ByteBuffer buffer2 = ByteBuffer.allocateDirect(sz);
            GLES20.glReadPixels(
                0, 0,
                surfaceW, surfaceH,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                buffer1
            );
            IntBuffer src = buffer1.order(ByteOrder.nativeOrder()).asIntBuffer();
            IntBuffer dest = buffer2.order(ByteOrder.nativeOrder()).asIntBuffer();

            // copy rows bottom-up to flip the image vertically
            for (int line = surfaceH - 1; line >= 0; --line) {
                src.position(line * surfaceW);
                for (int x = 0; x < surfaceW; x++) {
                    dest.put(src.get());
                }
            }
            buffer2.rewind();

            ImageDebugUtils.saveImageDetailed(
                mContext,
                PixelFormat.RGBA_8888,
                buffer2,
                surfaceW,
                surfaceH,
                surfaceW,
                "player.jpg",
                mFrameNumber,
                orientation
            );
        }
    }

    private void debugSaveResultFrame(
        ImageOrientation orientation,
        int androidPixelFormat,
        int surfaceW,
        int surfaceH,
        ByteBuffer buffer
    ) {
        // Saves the output buffer as produced, for frames the config selects.
        if (mConfig.isSaveFrame(mFrameNumber)) {
            ImageDebugUtils.saveImageDetailed(
                mContext,
                androidPixelFormat,
                buffer,
                surfaceW,
                surfaceH,
                surfaceW,
                "result.jpg",
                mFrameNumber,
                orientation);
        }
    }
}
