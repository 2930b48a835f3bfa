// Stand-in for the Fenriro effects SDK (a renderer, not served): the manager. Work runs on its
// render thread; camera frames (from Camera2) are recognized, handed once to each waiting frame
// receiver as RGBA (gray from the luminance), and drawn while the player plays.
package com.fenriro.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.camera.Facing;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.ProcessImageParams;
import com.fenriro.sdk.internal.BaseWorkThread;
import com.fenriro.sdk.internal.camera.Camera2;
import com.fenriro.sdk.internal.camera.ICameraFrameReceiver;
import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.nio.ByteBuffer;

public class FenriroSdkManager {
    public static boolean forcePortraitRendering;

    /** The stand-in keeps no client state: the token is not used. */
    public static void initialize(Context context, String token) {
    }

    public static String getResourcesBase() {
        return "file:///android_asset";
    }

    public final class RenderThread extends BaseWorkThread {
        public volatile Runnable onNextFrameDrawn;

        RenderThread() {
            super("FenriroRender");
        }

        public void handleProcessImage(FullImageData image, ProcessImageParams params) {
            Bitmap output = effectPlayer.render(image.getBitmap());
            IEventCallback cb = callback;
            if (cb != null) cb.onImageProcessed(output);
        }

        void frameDrawn() {
            Runnable r = onNextFrameDrawn;
            onNextFrameDrawn = null;
            if (r != null) r.run();
        }
    }

    private final IResolutionController resolutionController;
    private final EffectPlayer effectPlayer;
    private final RenderThread renderThread;
    private volatile IEventCallback callback;
    private volatile Facing facing = Facing.FRONT;
    private volatile ICameraFrameReceiver frameReceiver, frameWithFaceReceiver;
    private volatile boolean playing;
    private Camera2 camera;
    private Surface surface;

    public FenriroSdkManager(Context context, IResolutionController resolutionController, EGLContext eglContext) {
        this.resolutionController = resolutionController;
        effectPlayer = new EffectPlayer(context.getApplicationContext());
        renderThread = new RenderThread();
    }

    public void setCallback(IEventCallback callback) { this.callback = callback; }
    public EffectPlayer getEffectPlayer() { return effectPlayer; }
    public RenderThread getRenderThread() { return renderThread; }
    public Facing getCameraThreadFacing() { return facing; }

    public void runOnRenderThread(Runnable r) {
        renderThread.getHandler().post(r);
    }

    public void sendSetOutputTexture(int texture) { runOnRenderThread(() -> setOutputTexture(texture)); }
    /** Nothing is drawn here (no OpenGL), so the output texture is not used. */
    public void setOutputTexture(int texture) { }
    public void loadEffect(String path, boolean synchronous) { runOnRenderThread(() -> effectPlayer.activate(path)); }
    public void effectPlayerPlay() { playing = true; }
    public void effectPlayerPause() { playing = false; }
    public void setCameraFrameReceiver(ICameraFrameReceiver receiver) { frameReceiver = receiver; }
    public void setCameraFrameWithFaceReceiver(ICameraFrameReceiver receiver) { frameWithFaceReceiver = receiver; }

    public void attachSurface(Surface surface) { this.surface = surface; }
    public boolean isAttachedToSurface(Surface surface) { return surface != null && this.surface == surface; }
    public void onSurfaceCreated() {}
    public void onSurfaceChanged(int format, int width, int height) {}
    public void onSurfaceDestroyed() { surface = null; }

    public void setCameraFacing(Facing facing, boolean restart) {
        runOnRenderThread(() -> {
            this.facing = facing;
            if (camera != null) {
                closeNow();
                openNow();
            }
        });
    }

    public void openCamera() { runOnRenderThread(this::openNow); }

    public void closeCamera() {
        runOnRenderThread(() -> {
            closeNow();
            IEventCallback cb = callback;
            if (cb != null) cb.onCameraStatus(false);
        });
    }

    private void openNow() {
        if (camera != null) return;
        IEventCallback cb = callback;
        try {
            camera = new Camera2(facing, resolutionController.getSize(new Size(1280, 720)),
                (nv21, w, h) -> runOnRenderThread(() -> onCameraFrame(nv21, w, h)));
            if (cb != null) cb.onCameraStatus(true);
        } catch (RuntimeException e) {
            if (cb != null) cb.onCameraOpenError(e);
        }
    }

    private void closeNow() {
        if (camera != null) camera.close();
        camera = null;
    }

    private void onCameraFrame(byte[] nv21, int w, int h) {
        byte[] luma = new byte[w * h];
        System.arraycopy(nv21, 0, luma, 0, luma.length);
        FrameData frameData = effectPlayer.recognize(luma, w, h);
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        for (byte y : luma) rgba.put(y).put(y).put(y).put((byte) 0xff);
        rgba.rewind();
        ICameraFrameReceiver first = frameReceiver;
        frameReceiver = null;
        ICameraFrameReceiver withFace = frameData.getFrxRecognitionResult().getFaces().get(0).hasFace() ? frameWithFaceReceiver : null;
        if (withFace != null) frameWithFaceReceiver = null;
        Camera2.dispatchCameraFrame(first, withFace, rgba, w, h);
        if (playing) {
            IEventCallback cb = callback;
            if (cb != null) cb.onFrameRendered(new Data(rgba), w, h);
            renderThread.frameDrawn();
        }
    }
}
