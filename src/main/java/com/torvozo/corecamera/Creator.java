/*
 * Singleton factory, marked @Unity, that builds encoders, RTMP streamers, cameras and the
 * microphone, and holds process-wide debug and audio settings. Its fields are static, so the
 * instance accessors and static factories share one state; debug_forceCameraImpl steers
 * createCoreCamera, and debugActivity overrides the Unity activity returned by getCompatActivity.
 */
package com.torvozo.corecamera;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.capture.Microphone;
import com.torvozo.corecamera.recorder.FlvVideoEncoder;
import com.torvozo.corecamera.recorder.RtmpSurfaceStreamer;
import com.torvozo.deviceinfo.DeviceInfo;
import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import orientation.OrientationSettings;

import kotlin.jvm.internal.Reflection;

@Unity
public final class Creator {
    public final static Creator INSTANCE = new Creator();

    private Creator() {}

    private static int debug_forceCameraImpl;
    public final int getDebug_forceCameraImpl() {
        return debug_forceCameraImpl;
    }
    public final void setDebug_forceCameraImpl(int debug_forceCameraImpl) {
        Creator.debug_forceCameraImpl = debug_forceCameraImpl;
    }
    /**
     * Starts at -1 until a rate is set.
     */
    private static int unityOutputSampleRate = -1;
    public final int getUnityOutputSampleRate() {
        return unityOutputSampleRate;
    }
    public final void setUnityOutputSampleRate(int unityOutputSampleRate) {
        Creator.unityOutputSampleRate = unityOutputSampleRate;
    }
    private static BestFullscreenActivity debugActivity = null;
    public final BestFullscreenActivity getDebugActivity() {
        return debugActivity;
    }
    public final void setDebugActivity(BestFullscreenActivity bestFullscreenActivity) {
        debugActivity = bestFullscreenActivity;
    }



    /**
     * A set debug activity wins; otherwise the current Unity activity is returned.
     */
    public final BestFullscreenActivity getCompatActivity() {
        BestFullscreenActivity bestFullscreenActivity = debugActivity;
        if (bestFullscreenActivity != null) {
            return bestFullscreenActivity;
        }
        return UnityApplication.getUnityActivity();
    }

    @Unity
    public static final AVEncoders createEncoder() {
        return new FlvVideoEncoder();
    }


    @Unity
    public static final void setAllowPortrait(boolean allow) {
        Pog.INSTANCE.i("Creator", "setAllowPortrait=" + allow);
        OrientationSettings.allowPortrait = allow;
    }

    public static final CoreCamera createCoreCamera(IFrameCallbacks callbacks, boolean disableApi2) {
        // Choice by debug_forceCameraImpl: 1 gives CoreCameraOne, 3 gives CoreCameraDeprecated, 10
        // gives CoreCameraX; any other value, such as the default 0, gives CoreCameraOne when
        // disableApi2 is set or the device is an emulator, and CoreCameraX otherwise.
        CoreCamera camera;
        if (debug_forceCameraImpl == 1) {
            camera = CoreCameraOne.Companion.create(callbacks);
        } else if (debug_forceCameraImpl == 3) {
            camera = CoreCameraDeprecated.Companion.create(callbacks);
        } else if (debug_forceCameraImpl != 10) {
            if (disableApi2 || DeviceInfo.IsEmulator()) {
                camera = CoreCameraOne.Companion.create(callbacks);
            } else {
                camera = CoreCameraX.Companion.create(callbacks);
            }
        } else {
            camera = CoreCameraX.Companion.create(callbacks);
        }
        Pog.INSTANCE.i("CoreCamera", "created " + Reflection.getOrCreateKotlinClass(camera.getClass()).getSimpleName() + " implementation");
        return camera;
    }

    @Unity
    public static final AVEncoders createStreamer(String rtmpServer, String rtmpKey) {
        // strip trailing '/' characters from the server address
        int end = rtmpServer.length();
        // All trailing slashes are removed before one is added, so "server/app//" with key "k"
        // yields "server/app/k"; an empty or all-slash server yields "/k".
        while (end > 0 && rtmpServer.charAt(end - 1) == '/') {
            end--;
        }
        String url = new StringBuilder().append(rtmpServer.substring(0, end)).append('/').append(rtmpKey).toString();
        return new RtmpSurfaceStreamer(url);
    }

    @Unity
    public static final Microphone createMicrophone() {
        // Returns the shared Microphone, so each call gives the same object.
        return Microphone.instance;
    }


}
