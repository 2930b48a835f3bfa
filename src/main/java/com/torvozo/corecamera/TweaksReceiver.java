/*
 * Lets a developer change debug settings of the running process from outside by broadcasting one
 * of the Tweak actions, as the registration comment notes, over adb. Companion.ensureRegistered
 * registers one exported receiver on the application context for every Tweak action and requires
 * senders to hold the DUMP permission. onReceive maps the incoming action back to its Tweak, reads
 * the optional int extra "value", and writes it into static debug fields or calls of the camera,
 * recorder and encoder classes, so most changes apply the next time those classes read them. Any
 * failure while handling a broadcast is logged, not thrown.
 */
package com.torvozo.corecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.core.content.ContextCompat;

import com.torvozo.corecamera.recorder.CapturedUnityPlayer;
import com.torvozo.corecamera.recorder.FlvVideoEncoder;
import com.torvozo.corecamera.recorder.RtmpSurfaceStreamer;
import com.torvozo.util.LangKt;
import com.torvozo.util.Pog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TweaksReceiver extends BroadcastReceiver {

    private static final String TAG = "TweaksReceiver";
    /**
     * Process-wide guard so the receiver is registered at most once; it is set before the attempt,
     * so a registration that throws is not retried on later calls.
     */
    private static boolean registered = false;
    public static final Companion Companion = new Companion(null);

    /**
     * Each constant's action string is what a sender puts in the broadcast intent; the optional
     * int payload goes in the extra named "value".
     */
    public enum Tweak {
        FORCE_RTMP_RES("TweaksReceiver.action.FORCE_RTMP_RES"), // Int value is height override, or -1 for the default
        FORCE_CAMERA_IMPL("TweaksReceiver.action.FORCE_CAMERA_IMPL"), // Int value is camera implementation override, or 0 for the default
        SURFACE_ONLY_CAMERA("TweaksReceiver.action.SURFACE_ONLY_CAMERA"),
        FORCE_CAMERA_RES("TweaksReceiver.action.FORCE_CAMERA_RES"), // Int value is camera height override (240, 360, 480, 720 or 1080)
        TOGGLE_DROP_PCM("TweaksReceiver.action.TOGGLE_DROP_PCM"),
        SET_FPS("TweaksReceiver.action.SET_FPS"), // Int value is fps override
        SET_VIDEO_BITRATE("TweaksReceiver.action.SET_VIDEO_BITRATE"), // Int value is video bitrate override
        CLEAR_COOKIES("TweaksReceiver.action.CLEAR_COOKIES"), // Clear all saved cookies & webview storage
        SEND_SIGNAL("TweaksReceiver.action.SEND_SIGNAL"); // Int value is the signal to send the process (defaults to 6, SIGABRT)

        private final String actionName;

        Tweak(String actionName) {
            this.actionName = actionName;
        }

        public final String getActionName() {
            return this.actionName;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final void ensureRegistered(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            if (TweaksReceiver.registered) {
                return;
            }
            registered = true;

            try {
                long startMs = SystemClock.uptimeMillis();
                IntentFilter intentFilter = new IntentFilter();
                // Every constant is added, so a new Tweak needs only an enum entry and a switch
                // case to be reachable.
                for (Tweak tweak : Tweak.values()) {
                    intentFilter.addAction(tweak.getActionName());
                }
                // Registering on the application context ties the receiver to the process rather
                // than to the caller; RECEIVER_EXPORTED lets broadcasts from outside the app
                // arrive, and the DUMP permission limits them to senders holding it.
                ContextCompat.registerReceiver(context.getApplicationContext(), new TweaksReceiver(), intentFilter, android.Manifest.permission.DUMP, null, ContextCompat.RECEIVER_EXPORTED); // sent by adb
                Log.i(TAG, "registered the tweaks receiver, it took " + LangKt.timeSinceNow(startMs) + " ms");
            } catch (Throwable e) {
                // Registration failures are only logged, so callers never get an exception from
                // this method.
                Pog.INSTANCE.w(TAG, e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            // A broadcast without an action, or with an action string matching no Tweak, throws
            // here and is logged by the catch below, changing nothing.
            if (intent.getAction() == null) {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
            Tweak tweak = null;
            for (Tweak candidate : Tweak.values()) {
                if (Intrinsics.areEqual(candidate.getActionName(), intent.getAction())) {
                    tweak = candidate;
                    break;
                }
            }

            if (tweak == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            switch (tweak) {
                case FORCE_RTMP_RES:
                    // A missing extra gives -1, which is stored as the default; e.g. value 720
                    // logs "720px" and forces the next stream's height to 720.
                    int height = intent.getIntExtra("value", -1);

                    String heightText = height != -1 ? (height + "px") : "DEFAULT";

                    Pog.INSTANCE.i(TAG, "next rtmp stream will use height " + heightText, "(width and bitrate are adjusted for the new height)");
                    RtmpSurfaceStreamer.debug_forceHeight = height;
                    break;
                case FORCE_CAMERA_IMPL:
                    // 0 means the default implementation; any other number is passed on unchecked.
                    int cameraImpl = intent.getIntExtra("value", 0);

                    String implText = cameraImpl != 0 ? "implementation " + cameraImpl : "DEFAULT";

                    Pog.INSTANCE.i(TAG, "next create camera will use " + implText);
                    Creator.INSTANCE.setDebug_forceCameraImpl(cameraImpl);
                    break;
                case SURFACE_ONLY_CAMERA:
                    Pog.INSTANCE.i(TAG, "SURFACE_ONLY_CAMERA true");
                    // Only ever set to true here; no action in this receiver turns it back off.
                    CoreCamera.debug_surfaceOnlyNeverOnFrame = true;
                    break;
                case FORCE_CAMERA_RES:
                    Size size = null;
                    // Only the five listed heights map to a size; any other value or a missing
                    // extra leaves size null, which is still stored and logged as
                    // "FORCE_CAMERA_RES null".
                    switch (intent.getIntExtra("value", 0)) {
                        case 240:
                            size = new Size(320, 240);
                            break;
                        case 360:
                            size = new Size(640, 360);
                            break;
                        case 480:
                            size = new Size(640, 480);
                            break;
                        case 720:
                            size = new Size(1280, 720);
                            break;
                        case 1080:
                            size = new Size(1920, 1080);
                            break;
                    }
                    Pog.INSTANCE.i(TAG, "FORCE_CAMERA_RES " + size);
                    CoreCamera.debug_forceResolution = size;
                    break;
                case TOGGLE_DROP_PCM:
                    // Flips the current value, so each broadcast alternates between dropping and
                    // keeping PCM samples.
                    boolean dropPcmSamples = !FlvVideoEncoder.debug_dropPcmSamples;
                    Pog.INSTANCE.i(TAG, "set dropPcmSamples to " + dropPcmSamples);
                    FlvVideoEncoder.debug_dropPcmSamples = dropPcmSamples;
                    break;
                case SET_FPS:
                    // Without an extra the rate is set to 30.
                    int fps = intent.getIntExtra("value", 30);
                    Pog.INSTANCE.i(TAG, "set recorded fps to " + fps);
                    CapturedUnityPlayer.INSTANCE.getRecordedSurfaceView().setFps(fps);
                    break;
                case SET_VIDEO_BITRATE:
                    // A missing extra passes -1 through to the encoder unchanged.
                    int bitrate = intent.getIntExtra("value", -1);
                    Pog.INSTANCE.i(TAG, "set debugTrySetVideoBitrate to " + bitrate);
                    FlvVideoEncoder.Companion.debugTrySetVideoBitrate(bitrate);
                    break;
                case CLEAR_COOKIES:
                    Pog.INSTANCE.i(TAG, "clear cookies and webview storage");
                    WebStorage.getInstance().deleteAllData();
                    // Cookies are removed without a completion callback, then flush asks the
                    // cookie store to write its current state to disk.
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    break;
                case SEND_SIGNAL:
                    int signal = intent.getIntExtra("value", 6);
                    Pog.INSTANCE.i(TAG, "sending signal " + signal + " to my process id");
                    // The signal goes to this app's own process; with the default the process ends
                    // unless something handles the signal.
                    android.os.Process.sendSignal(android.os.Process.myPid(), signal);
                    break;
            }
        } catch (Throwable th) {
            // Catches everything, including the null-action and unknown-action cases above, so a
            // bad broadcast only produces an error log.
            Pog.e(TAG, th);
        }
    }
}
