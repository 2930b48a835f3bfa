/*
 * Hands work from any thread to the player thread as messages, and on that thread routes each
 * message code to the matching handle method of OffscreenPlayerThread. Frame bundles are recorded
 * in mQueuedFrames from the moment they are sent until handleMessage or sendShutdown removes them,
 * and whichever side removes a bundle is the one that processes or releases it. At most one camera
 * image waits in the queue, and any extra image is closed at once. A skippable full-image frame is
 * released unrendered when a newer full-image message is already waiting behind it.
 */
package com.fenriro.sdk.offscreen;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.internal.WeakHandler;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.types.FullImageData;

import java.util.HashSet;
import java.util.Set;

public class OffscreenPlayerHandler extends WeakHandler<OffscreenPlayerThread> {

    /**
     * Message codes read by handleMessage; each must be distinct, and any code not listed there
     * makes it throw.
     */
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_LOAD_EFFECT = 1;
    private static final int MSG_UNLOAD_EFFECT = 2;
    private static final int MSG_CAMERA_IMAGE_PROCESS = 3;
    private static final int MSG_FULL_IMAGE_DATA = 4;
    private static final int MSG_CALL_JS_METHOD = 5;
    private static final int MSG_SET_LISTENER = 6;
    private static final int MSG_SET_SURFACE = 7;
    private static final int MSG_EVAL_JS = 8;
    private static final int MSG_PLAYBACK_PLAY = 9;
    private static final int MSG_PLAYBACK_PAUSE = 10;
    private static final int MSG_PLAYBACK_STOP = 11;

    /**
     * Frame bundles that were sent but not yet taken by handleMessage, guarded by their own
     * monitor because senders, shutdown and the player thread all touch it; removing a bundle
     * claims ownership of its image or release callback.
     */
    private final Set<Object> mQueuedFrames = new HashSet<>();

    public OffscreenPlayerHandler(OffscreenPlayerThread thread) {
        super(thread);
    }

    public void sendShutdown() {
        // Drops every pending message, so shutdown is the next thing handled after the message
        // currently running. Frames still queued are closed or released here.
        Object[] frames;
        // Clearing the queue and taking the snapshot under one lock means a frame is either
        // already claimed by handleMessage, which then processes it, or claimed here, in which
        // case handleMessage's remove fails and it skips the frame.
        synchronized (mQueuedFrames) {
            removeCallbacksAndMessages(null);
            frames = mQueuedFrames.toArray();
            mQueuedFrames.clear();
        }
        // Only the two bundle types are ever added to the set, so any frame that is not a camera
        // bundle can safely be cast to the full-image bundle.
        for (Object frame : frames) {
            if (frame instanceof ProcessAndroidCameraImageArgBundle) {
                ((ProcessAndroidCameraImageArgBundle) frame).androidImage.close();
            } else if (((ProcessFullImageDataArgBundle) frame).releaseCallback != null) {
                ((ProcessFullImageDataArgBundle) frame).releaseCallback.onRelease();
            }
        }
        // Queued after the purge, so messages sent later by other threads line up behind the
        // shutdown.
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    public void sendLoadEffect(String effectName) {
        sendMessage(obtainMessage(MSG_LOAD_EFFECT, effectName));
    }

    public void sendUnloadEffect() {
        sendMessage(obtainMessage(MSG_UNLOAD_EFFECT));
    }

    public void sendSurfaceTexture(SurfaceTexture surfaceTexture) {
        sendMessage(obtainMessage(MSG_SET_SURFACE, surfaceTexture));
    }

    public void sendImage2Process(
        Image image,
        ImageOrientation orientation,
        Integer outputImageFormat,
        long timestamp
    ) {
        // Keeps at most one camera frame pending: if images A and B arrive while an earlier one is
        // still queued, both are closed right away and dropped, so a slow renderer never builds a
        // backlog of open Images.
        if (!hasMessages(MSG_CAMERA_IMAGE_PROCESS)) {
            ProcessAndroidCameraImageArgBundle frame = new ProcessAndroidCameraImageArgBundle(
                image,
                orientation,
                outputImageFormat,
                timestamp);
            synchronized (mQueuedFrames) {
                mQueuedFrames.add(frame);
            }
            sendMessage(obtainMessage(MSG_CAMERA_IMAGE_PROCESS, frame));
        } else {
            image.close();
        }
    }

    public void sendFullImage2Process(
        FullImageData data,
        ReleaseCallback releaseCallback,
        Integer outputImageFormat,
        long timestamp,
        boolean isFrameSkipable
    ) {
        // Full-image frames are always queued; whether one is skipped is decided only when it is
        // handled, by looking at what queued behind it.
        ProcessFullImageDataArgBundle frame = new ProcessFullImageDataArgBundle(
            data,
            releaseCallback,
            outputImageFormat,
            timestamp,
            isFrameSkipable);
        synchronized (mQueuedFrames) {
            mQueuedFrames.add(frame);
        }
        sendMessage(obtainMessage(MSG_FULL_IMAGE_DATA, frame));
    }

    public void sendCallJSMethod(String method, String params) {
        sendMessage(obtainMessage(MSG_CALL_JS_METHOD, new Pair<>(method, params)));
    }

    public void sendImage2ProcessListener(ImageProcessedListener listener, Handler handler) {
        sendMessage(obtainMessage(MSG_SET_LISTENER, new ListenerArgBundle(listener, handler)));
    }

    public void sendEvalJs(String script, JsCallback callback) {
        sendMessage(obtainMessage(MSG_EVAL_JS, new Pair<>(script, callback)));
    }

    public void sendPlaybackPlay() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PLAY));
    }

    public void sendPlaybackPause() {
        sendMessage(obtainMessage(MSG_PLAYBACK_PAUSE));
    }

    public void sendPlaybackStop() {
        sendMessage(obtainMessage(MSG_PLAYBACK_STOP));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Without a thread the message is dropped after a warning, before any frame bookkeeping is
        // done.
        OffscreenPlayerThread thread = getThread();
        if (thread == null) {
            Logger.w("No render thread");
            return;
        }

        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.shutdown();
                break;
            case MSG_LOAD_EFFECT:
                thread.handleLoadEffect((String)msg.obj);
                break;
            case MSG_UNLOAD_EFFECT:
                thread.handleUnloadEffect();
                break;
            case MSG_SET_SURFACE:
                thread.handleSetSurface((SurfaceTexture)msg.obj);
                break;
            case MSG_CAMERA_IMAGE_PROCESS:
                synchronized (mQueuedFrames) {
                    // A failed remove means sendShutdown already claimed this bundle and closed
                    // its Image, so handling it here would use a closed image.
                    if (!mQueuedFrames.remove(msg.obj)) {
                        break;
                    }
                }
                ProcessAndroidCameraImageArgBundle m = (ProcessAndroidCameraImageArgBundle) msg.obj;
                thread.handleImageProcess(
                    m.androidImage,
                    m.orientation,
                    m.outputImageFormat,
                    m.timestamp);
                break;
            case MSG_FULL_IMAGE_DATA:
                synchronized (mQueuedFrames) {
                    if (!mQueuedFrames.remove(msg.obj)) {
                        break;
                    }
                }
                ProcessFullImageDataArgBundle bundle = (ProcessFullImageDataArgBundle) msg.obj;
                // The frame is rendered if no newer full-image message is waiting or if it is not
                // skippable. For example, with skippable A queued ahead of B, handling A sees B
                // pending, so A is released without rendering; B then finds nothing behind it and
                // is rendered.
                if (!hasMessages(MSG_FULL_IMAGE_DATA) || !bundle.isFrameSkipable) {
                    thread.handleFullImageData(
                        bundle.data,
                        bundle.releaseCallback,
                        bundle.outputImageFormat,
                        bundle.timestamp);
                } else {
                    // A skipped frame's callback is invoked here, because the thread never sees
                    // this frame.
                    if (bundle.releaseCallback != null) {
                        bundle.releaseCallback.onRelease();
                    }
                }
                break;
            case MSG_CALL_JS_METHOD:
                // Unchecked cast of the raw Pair, which is why the method suppresses unchecked
                // warnings; the sender builds it as method name and params.
                Pair<String, String> call = (Pair)msg.obj;
                thread.handleCallJsMethod(call.first, call.second);
                break;
            case MSG_EVAL_JS:
                Pair<String, JsCallback> eval = (Pair)msg.obj;
                thread.handleEvalJs(eval.first, eval.second);
                break;
            case MSG_SET_LISTENER:
                ListenerArgBundle listener = (ListenerArgBundle) msg.obj;
                thread.handleSetListener(listener.listener, listener.handler);
                break;
            case MSG_PLAYBACK_PLAY:
                thread.handlePlaybackPlay();
                break;
            case MSG_PLAYBACK_PAUSE:
                thread.handlePlaybackPause();
                break;
            case MSG_PLAYBACK_STOP:
                thread.handlePlaybackStop();
                break;
            default:
                // An unrecognised code throws on the player thread instead of being silently
                // ignored.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    /**
     * Carries the listener together with the Handler it is posted on, so both are replaced in a
     * single message.
     */
    public static class ListenerArgBundle {
        private final ImageProcessedListener listener;
        private final Handler handler;

        public ListenerArgBundle(ImageProcessedListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }

    /**
     * Arguments of one camera frame; the Image stays open until handleImageProcess takes it or
     * sendShutdown closes it.
     */
    public static class ProcessAndroidCameraImageArgBundle {
        private final Image androidImage;
        private final Integer outputImageFormat;
        private final ImageOrientation orientation;
        private final long timestamp;

        public ProcessAndroidCameraImageArgBundle(
            Image image,
            ImageOrientation orientation,
            Integer outputImageFormat,
            long timestamp
        ) {
            this.androidImage = image;
            this.orientation = orientation;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
        }
    }

    /**
     * Arguments of one full-image frame; isFrameSkipable is read by handleMessage to decide
     * whether the frame may be dropped in favour of a newer one.
     */
    public static class ProcessFullImageDataArgBundle {
        private final FullImageData data;
        private final Integer outputImageFormat;
        private final boolean isFrameSkipable;
        private final ReleaseCallback releaseCallback;
        private final long timestamp;

        public ProcessFullImageDataArgBundle(
            FullImageData data,
            ReleaseCallback releaseCallback,
            Integer outputImageFormat,
            long timestamp,
            boolean isFrameSkipable
        ) {
            this.data = data;
            this.releaseCallback = releaseCallback;
            this.outputImageFormat = outputImageFormat;
            this.timestamp = timestamp;
            this.isFrameSkipable = isFrameSkipable;
        }
    }
}
