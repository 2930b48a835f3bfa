/*
 * Drives the player's crash path: an uncaught exception reaches the default handler that the
 * player installs, which starts AfterCaughtCrashActivity with a crash text; that popup shows its
 * saving title and then reopens the player, which reports the text to Unity as ReportNativeError.
 * setUp builds a player with ANR supervision off and an empty message list, then installs a
 * SecurityManager whose exit check throws, so System.exit surfaces as a SecurityException the test
 * can catch. tearDown removes both the handler and the manager, since both are JVM-wide and would
 * otherwise affect later tests.
 */
package com.torvozo.cosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashPathTest {
    private ExtendedPlayerActivity player;

    @Before
    @SuppressWarnings("removal")
    public void setUp() {
        // Set before buildActivity below, so the player built here starts without ANR supervision.
        ExtendedPlayerActivity.superviseAnrs = false;
        // sentMessages is static and outlives each test, so it is cleared to keep the check at the
        // end of the first test from matching an earlier test's report.
        UnityPlayer.sentMessages.clear();
        UnityApplication.onNativePluginListenerReady();
        // setup() runs the full start; afterwards the default uncaught exception handler is the
        // player's CrashHandler, which the first two tests call through
        // Thread.getDefaultUncaughtExceptionHandler().
        player = Robolectric.buildActivity(ExtendedPlayerActivity.class).setup().get();
        // The restart ends the process with System.exit: here it throws instead.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes and only exiting is refused.
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message; the test of terminateAndShowSaving
                // expects exactly this exception type.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        // Drops the CrashHandler the player installed, so later tests' exceptions do not start the
        // popup.
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.setSecurityManager(null);
    }

    @Test
    public void crashShowsSavingPopupThenReopensThePlayerWithTheReport() {
        // The handler is called directly rather than by throwing, so the test thread keeps
        // running; the crash text becomes "Uncaught exception: " followed by the exception's
        // message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        Intent popupIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(AfterCaughtCrashActivity.class.getName(), popupIntent.getComponent().getClassName());
        assertEquals("Uncaught exception: boom", popupIntent.getStringExtra("crash"));

        AfterCaughtCrashActivity popup = Robolectric.buildActivity(AfterCaughtCrashActivity.class, popupIntent).setup().get();
        // 100 ms of main-looper time lets the popup lay out its title before the views are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> titles = new ArrayList<>();
        popup.getWindow().getDecorView().findViewsWithText(titles, "Saving", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains "Saving", ignoring case; the
        // popup is expected to show exactly two.
        assertEquals(2, titles.size());
        // A further 2400 ms, 2500 ms in all since the popup started, runs the popup's delayed
        // reopen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));

        Intent reopen = shadowOf(popup).getNextStartedActivity();
        assertEquals(ExtendedPlayerActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(popup.isFinishing());
        // Only one activity is started, so the popup reopens the player once.
        assertNull(shadowOf(popup).getNextStartedActivity());

        // The reopened player, built from the popup's intent, is the one that sends the report to
        // Unity.
        Robolectric.buildActivity(ExtendedPlayerActivity.class, reopen).setup();
        boolean reported = false;
        for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
            // |= keeps the flag true once any message matches, whatever the order of the other
            // messages.
            reported |= m.method.equals("ReportNativeError") && m.message.equals("Uncaught exception: boom");
        }
        assertTrue(reported);
    }

    @Test
    public void unityCanEndTheGameBehindTheSavingPopup() {
        // The popup is started before the exit, since its intent is still found after the
        // SecurityException.
        assertThrows(SecurityException.class, RestartApp::terminateAndShowSaving);
        Intent popupIntent = shadowOf(player).getNextStartedActivity();
        assertEquals("terminateAndShowSaving()", popupIntent.getStringExtra("crash"));

        ExtendedPlayerActivity.toggleCrashHandler(false);
        // Switching off replaces the default handler with one that is not a CrashHandler.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void disabledCrashHandlerLeavesCrashesToTheSystemHandler() {
        List<Throwable> system = new ArrayList<>();
        // Installed before the player is built, so this lambda is the handler the CrashHandler
        // sees as the system's.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> system.add(e));
        player = Robolectric.buildActivity(ExtendedPlayerActivity.class).setup().get();
        // Holds on to the player's CrashHandler so it can still be called after being switched
        // off.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        ExtendedPlayerActivity.toggleCrashHandler(false);
        RuntimeException boom = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        // A disabled CrashHandler passes the crash on to the system handler instead of showing the
        // popup.
        crashHandler.uncaughtException(Thread.currentThread(), boom); // as the ANR supervisor reports
        assertEquals(Arrays.asList(boom, boom), system);
        // Neither delivery starts the saving popup.
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
