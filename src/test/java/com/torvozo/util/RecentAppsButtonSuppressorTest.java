/*
 * Drives RecentAppsButtonSuppressor with the system's close-dialogs broadcast carrying the reason
 * "recentapps", and reads the last message sent to Unity after each press. The first press is
 * expected to send "true" and pausing to show the given toast text. A press right after is
 * expected to send "false", and after 4.2 seconds of idle main-looper time a press sends "true"
 * again.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentAppsButtonSuppressorTest {
    private static String press(BestFullscreenActivity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Broadcast receivers run on the main looper, so it is drained before the recorded message
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1).message;
    }

    @Test
    public void firstPressIsSuppressedThenOneMayPassForAWhile() {
        BestFullscreenActivity activity = UnityHost.start();
        RecentAppsButtonSuppressor suppressor = new RecentAppsButtonSuppressor(activity, "Press again");
        assertEquals("true", press(activity));
        suppressor.onPause();
        assertEquals("Press again", ShadowToast.getTextOfLatestToast());
        assertEquals("false", press(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertEquals("true", press(activity));
    }
}
