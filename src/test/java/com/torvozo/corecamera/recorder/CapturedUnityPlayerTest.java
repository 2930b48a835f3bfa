/*
 * Tests CapturedUnityPlayer and web video playback. The first test gives a host-like activity an
 * on-screen player view. It then checks that ensureInit places the recorded surface view inside
 * the player and sends NativeInitAndroidDone. It also checks that gameplay hiding and overlay and
 * background image calls are accepted. The second test sends "command|argument" event strings to
 * WebVideoRender and checks that WebAudioCapture's content capture turns on and then off.
 */
package com.torvozo.corecamera.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.corecamera.capture.WebAudioCapture;
import com.torvozo.corecamera.capture.WebContentPublic;
import com.torvozo.corecamera.capture.WebVideoRender;
import com.torvozo.util.MafKt;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapturedUnityPlayerTest {
    /** The player activity as Unity's host has it: the player in mUnityPlayer. */
    public static class PlayerActivity extends BestFullscreenActivity {
        public UnityPlayer mUnityPlayer;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The player is created after super.onCreate, so it exists as soon as create()
            // returns.
            mUnityPlayer = new UnityPlayer(this);
        }
    }

    @Test
    public void recordedViewJoinsThePlayer() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).create().get();
        UnityPlayer.currentActivity = activity;
        activity.getWindowManager().addView(activity.mUnityPlayer, new android.view.WindowManager.LayoutParams()); // on screen
        // Clearing makes the init notice the first recorded message.
        UnityPlayer.sentMessages.clear();
        CapturedUnityPlayer.ensureInit();
        // Attaching the recorded view runs through the main looper, so the parent is checked only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.mUnityPlayer, CapturedUnityPlayer.INSTANCE.getRecordedSurfaceView().getParent());
        // A second call must not disturb what the first one set up. The first message is still the
        // init notice.
        CapturedUnityPlayer.ensureInit();
        assertEquals("NativeInitAndroidDone", UnityPlayer.sentMessages.get(0).method);

        CapturedUnityPlayer.hideUnityGameplay(true);
        // Hiding gameplay switches the recorded view to a black screen.
        assertTrue(CapturedUnityPlayer.INSTANCE.getRecordedSurfaceView().recordBlackScreen);
        // The image is 2x2 at 4 bytes per pixel, so 16 bytes. The null call that follows clears it
        // again.
        CapturedUnityPlayer.setOverlayImage(java.nio.ByteBuffer.allocate(2 * 2 * 4), 2, 2);
        CapturedUnityPlayer.setOverlayImage(null, 0, 0);
        CapturedUnityPlayer.setAppInBackgroundImage(null, false);
        // Posted image work runs here, so an exception in it fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPageVideoEventsDriveThePlayer() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
        // The script must name the bridge that the page's video events are sent through.
        assertTrue(WebContentPublic.readVideoEventsScript().contains("android_VideoPlayerEvents"));
        WebContentPublic.unityIsReading = true;
        // Event strings are a command, then "|", then its argument.
        WebVideoRender.INSTANCE.playerEvent("setVideoSource|/sdcard/replay.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WebAudioCapture.isCapturingContent());
        WebVideoRender.INSTANCE.playerEvent("clear");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WebAudioCapture.isCapturingContent());
        // A video's width is compared with the 1 px placeholder size before it is drawn.
        assertFalse(MafKt.approximately(16f, 1f));
    }
}
