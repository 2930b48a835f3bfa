/*
 * Tests StreamerService and TweaksReceiver under Robolectric. The first test starts the service,
 * checks its foreground notification and its two actions, then sends the mute and stop broadcasts
 * and checks their effects and the cleared instance after destroy. The second resets the
 * receiver's static registered flag by reflection and registers it again. It then grants DUMP and
 * sends two tweak broadcasts, checking that they change static debug fields.
 */
package com.torvozo.corecamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.capture.Microphone;
import com.torvozo.corecamera.recorder.FlvVideoEncoder;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StreamerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service uses Unity's current activity, so one is created first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
    }

    @Test
    public void foregroundNotificationAndItsButtons() {
        // startCommand runs onStartCommand with flags 0 and start id 1, which puts the service in
        // the foreground.
        ServiceController<StreamerService> controller = Robolectric.buildService(StreamerService.class).create().startCommand(0, 1);
        StreamerService service = controller.get();
        // The companion's instance is set while the service starts and cleared on destroy.
        assertSame(service, StreamerService.Companion.getInstance());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(2, shadowOf(service).getLastForegroundNotification().actions.length);

        // Mute without RECORD_AUDIO: the microphone stays off
        app.sendBroadcast(new Intent("TOGGLE_MUTE_ACTION").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // RECORD_AUDIO was never granted, so toggling mute must not start the microphone.
        assertFalse(Microphone.instance.isRunning());

        // Stop with no streamer stops the service
        app.sendBroadcast(new Intent("STOP_ACTION").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // No streamer is running, so the stop action ends with the service calling stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertNull(StreamerService.Companion.getInstance());
    }

    @Test
    public void tweaksReceiverTakesAdbBroadcasts() throws Exception {
        Field registered = TweaksReceiver.class.getDeclaredField("registered"); // the player registered it in an earlier test's app
        registered.setAccessible(true);
        // With the flag false, ensureRegistered registers the receiver again instead of treating
        // it as already done.
        registered.set(null, false);
        TweaksReceiver.Companion.ensureRegistered(app);
        // Earlier tests may have left the flag either way, so the check compares against the value
        // read here.
        boolean before = FlvVideoEncoder.debug_dropPcmSamples;
        shadowOf(app).grantPermissions(android.Manifest.permission.DUMP); // as adb's shell holds it
        app.sendBroadcast(new Intent(TweaksReceiver.Tweak.TOGGLE_DROP_PCM.getActionName()));
        // The forced height arrives as the "value" extra.
        app.sendBroadcast(new Intent(TweaksReceiver.Tweak.FORCE_RTMP_RES.getActionName()).putExtra("value", 720));
        shadowOf(Looper.getMainLooper()).idle();
        // A toggle flips the flag once, so it must now be the opposite of the saved value.
        assertEquals(!before, FlvVideoEncoder.debug_dropPcmSamples);
        assertEquals(720, com.torvozo.corecamera.recorder.RtmpSurfaceStreamer.debug_forceHeight);
    }
}
