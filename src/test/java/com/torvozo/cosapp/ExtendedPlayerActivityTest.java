/*
 * Checks ExtendedPlayerActivity's start and lifecycle behaviour, and the static calls that Unity
 * makes into it. Each test builds the activity through start(), triggers a call or a lifecycle
 * step, advances the paused main looper with idle() so posted and delayed work runs, and then
 * looks for the expected Unity message with sent(). setUp turns off ANR supervision and empties
 * the shared message list before any activity exists. tearDown clears the default crash handler
 * that start() leaves installed.
 */
package com.torvozo.cosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.torvozo.sharedprefs.SharedPreferencesManagerKt;
import com.torvozo.unity_android.G4GUnityPlayer;
import com.torvozo.util.UnityApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExtendedPlayerActivityTest {
    /**
     * Kept so tests can drive pause, stop, resume and newIntent on the same activity.
     */
    private ActivityController<ExtendedPlayerActivity> controller;
    private ExtendedPlayerActivity activity;

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null); // the player's crash handler stays with its test
    }

    @Before
    public void setUp() {
        // the ANR supervisor would find the paused test looper stuck and restart the app
        ExtendedPlayerActivity.superviseAnrs = false;
        UnityPlayer.sentMessages.clear();
        UnityApplication.onNativePluginListenerReady();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, with the intent given as
        // its launch intent.
        controller = Robolectric.buildActivity(ExtendedPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * A null message matches any message for the method, while "" matches only an empty message.
     */
    private boolean sent(String method, String message) {
        for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
            if (m.method.equals(method) && (message == null || m.message.equals(message))) return true;
        }
        return false;
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startPutsTheSplashOverThePlayerAndFullProgressRemovesIt() {
        start(new Intent());
        assertTrue(activity.mUnityPlayer instanceof G4GUnityPlayer);
        // The player is the first child of the content view.
        assertEquals(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(ExtendedPlayerActivity.class.getName(),
                SharedPreferencesManagerKt.getSharedPreferencesManager(activity).getLastActivity(""));
        assertNotEquals("", ExtendedPlayerActivity.getStartupTime());
        assertNotEquals("", ExtendedPlayerActivity.getNativeLoadTime());
        // The splash is the player's only child until it is removed.
        assertEquals(1, activity.mUnityPlayer.getChildCount());

        // Half progress keeps the splash, even after a full second.
        ExtendedPlayerActivity.setProgress(0.5f);
        idle(1000);
        assertEquals(1, activity.mUnityPlayer.getChildCount());
        // Full progress removes the splash within 1.5 s, and Unity is told twice: OnSplashHidden
        // and OnNativeSplashWasHidden.
        ExtendedPlayerActivity.setProgress(1f);
        idle(1500);
        assertEquals(0, activity.mUnityPlayer.getChildCount());
        assertTrue(sent("OnSplashHidden", ""));
        assertTrue(sent("OnNativeSplashWasHidden", ""));
    }

    @Test
    public void unityCanRemoveTheSplashAtOnce() {
        start(new Intent());
        // Removes the splash without waiting for progress; 10 ms of looper time is enough.
        ExtendedPlayerActivity.removeSplashImage();
        idle(10);
        assertEquals(0, activity.mUnityPlayer.getChildCount());
        assertTrue(sent("OnSplashHidden", ""));
    }

    @Test
    public void stopAndMemoryPressureAreReportedToUnity() {
        start(new Intent());
        assertFalse(ExtendedPlayerActivity.shouldFreeMemory());
        // A critical trim level sets the flag that shouldFreeMemory reports.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(ExtendedPlayerActivity.shouldFreeMemory());

        controller.pause().stop();
        // consumeDidStop clears the flag as it reads it, so it is true once after a stop and false
        // on the next call.
        assertTrue(ExtendedPlayerActivity.consumeDidStop());
        assertFalse(ExtendedPlayerActivity.consumeDidStop());
    }

    @Test
    public void createdShortcutIsReportedOnResume() throws Exception {
        start(new Intent());
        // A 20×20 PNG in the cache directory serves as the shortcut's icon.
        File file = new File(activity.getCacheDir(), "gif.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String id = ExtendedPlayerActivity.createShortcut(file.getPath());
        // Updating a shortcut keeps its id.
        assertEquals(id, ExtendedPlayerActivity.updateShortcut(id, file.getPath()));
        // Both shortcut events reach Unity only on the next resume, not when the shortcut is made.
        controller.pause().resume();
        idle(10);
        assertTrue(sent("ShortcutCreated", ""));
        assertTrue(sent("ShortcutReplaced", id));
    }

    @Test
    public void aiExtrasReachUnityAndTheWebScreenOpens() {
        // An EXTRA_OPEN_GAME_PAGE extra on the launch intent is enough for an OnOpenGameAiExtras
        // message, whatever its payload.
        start(new Intent().putExtra("EXTRA_OPEN_GAME_PAGE", "chat"));
        assertTrue(sent("OnOpenGameAiExtras", null));
        UnityPlayer.sentMessages.clear();
        controller.newIntent(new Intent().putExtra("EXTRA_OPEN_GAME_PAGE", "feed"));
        // A new intent's extras carry the send_is_not_fullscreen_video_call key, which
        // UnityMessagesTest shows is added only for onNewIntent.
        assertTrue(UnityPlayer.sentMessages.get(0).message.contains("send_is_not_fullscreen_video_call"));

        ExtendedPlayerActivity.openAiWebview();
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The web screen starts with EXTRA_FROM_UNITY set and REORDER_TO_FRONT, so an existing
        // instance is brought forward rather than stacked.
        assertEquals("com.pribelia.webview.MainActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_FROM_UNITY", false));
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void tappedPushIsHandedToTheMessagingService() {
        start(new Intent());
        // An intent with message_id and from is treated as a tapped push.
        controller.newIntent(new Intent().putExtra("message_id", "m1").putExtra("from", "sender"));
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals("com.google.firebase.messaging.MessageForwardingService", forwarded.getComponent().getClassName());
        // It is handed on with the RECEIVE action and its extras unchanged.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("m1", forwarded.getStringExtra("message_id"));
    }

    @Test
    public void recentsSuppressorBringsTheGameBackWithItsToast() {
        start(new Intent());
        // Enabling is posted to the main looper, hence the idle before the broadcast.
        ExtendedPlayerActivity.setRecentsSuppressorEnabled(true, "Tap again to leave");
        idle(10);
        // A close-system-dialogs broadcast with reason "recentapps" counts as a press of the
        // Recents button.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(10);
        assertTrue(sent("RecentAppsButtonPressed", "true"));
        controller.pause();
        // The toast text given when enabling is shown when the activity pauses.
        assertEquals("Tap again to leave", ShadowToast.getTextOfLatestToast());
    }
}
