/*
 * Drives the notification Manager and ManagerExt through Robolectric: posting, scheduling with
 * alarms, building tap intents, turning a data-only push message into a notification, and handing
 * a tapped one to Unity. setUp initializes the Manager before each test. Results are read from the
 * NotificationManager's shadow for what is shown, from readReceivedNotificationsPacked for what
 * was stored and why, and from UnityPlayer.sentMessages for what reached Unity. Posting finishes
 * off the test thread, so the helpers pump the main looper until a latch or a notification shows
 * the work is done.
 */
package universal.tools.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import androidx.startup.InitializationProvider;

import com.torvozo.cosapp.ExtendedPlayerActivity;
import com.torvozo.entrypoint.UnityEntryPointActivity;
import com.torvozo.sharedprefs.SharedPreferencesManagerKt;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import universal.tools.notifications.firebase.MessageListenerService;

@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: androidx.startup and the process lifecycle start once a process
@Config(instrumentedPackages = "universal.tools.notifications.UnityHelper")
public class NotificationsTest {
    /**
     * Image bytes that the mock server returns for the fallback URL, decoded with Base64 flag 0,
     * the default.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    private Application app;
    private NotificationManager nm;

    /** An activity that hands its intents to the Manager, as the player activity does. */
    public static class TapActivity extends Activity implements IHandleTappedNotification {
        @Override
        protected void onResume() {
            super.onResume();
            // This runs on each resume, so the tap test's setup, pause and resume pass the same
            // intent twice and still expect only one message to Unity.
            Manager.trySetNotificationTappedIntent(getIntent());
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        ManagerExt.demoApplicationContext = app;
        UnityPlayer.sentMessages.clear();
        // stores received notifications, shows only while in the background, wake-up alarms
        Manager.initialize(true, 100, true, 0, false, "[{\"id\":\"news\",\"importance\":4}]", true);
    }

    /**
     * Builds a notification whose text is "text " plus the id and whose channel is "news". The
     * flag after the interval is true exactly when a trigger time is given, so a triggerAt of 0
     * sets it false.
     */
    private static UTNotification notification(int id, String title, Map<String, String> data,
            long triggerAt, boolean repeated, long interval, String type, UTNotificationStyle style) {
        return new UTNotification(id, title, "text " + id, data, triggerAt, repeated, interval,
                triggerAt != 0, "news", type, style, false);
    }

    /**
     * Posts through ManagerExt and waits until its completion callback counts the latch down,
     * failing if that takes too long.
     */
    private void post(UTNotification n) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ManagerExt.postNotification(app, n, done::countDown);
        waitFor(done);
    }

    private static void waitFor(CountDownLatch done) throws InterruptedException {
        // Up to 2000 rounds of draining the main looper and sleeping 5 ms, at least about ten
        // seconds, because the post completes off the test thread and may queue work back on the
        // main looper.
        for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, done.getCount());
    }

    private JSONObject[] received() throws Exception {
        String packed = ManagerExt.INSTANCE.readReceivedNotificationsPacked(app);
        // The packed form is objects joined by commas without brackets, so wrapping it in [ ]
        // makes a JSON array; an empty string gives an empty array.
        org.json.JSONArray a = new org.json.JSONArray("[" + packed + "]");
        JSONObject[] out = new JSONObject[a.length()];
        for (int i = 0; i < out.length; i++) out[i] = a.getJSONObject(i);
        return out;
    }

    @Test
    public void postNotificationFetchesTheImageShowsAndStoresIt() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The first image URL answers 404, so the fallback URL is fetched next. Its file name
            // becomes the stored imageName, and the picture makes the stored style
            // AndroidCanExpandImage.
            server.enqueue(new MockResponse().setResponseCode(404));
            server.enqueue(new MockResponse().setBody(new Buffer().write(PNG)));
            Map<String, String> data = new HashMap<>();
            data.put("image_url", server.url("/missing.png").toString());
            data.put("image_fallback_url", server.url("/img/pic.png").toString());
            post(notification(5, "Hello", data, 0, false, 0, "Reward", null));

            // Requests are taken in arrival order, which shows the first URL was tried before the
            // fallback.
            assertEquals("/missing.png", server.takeRequest().getPath());
            assertEquals("/img/pic.png", server.takeRequest().getPath());
        }
        Notification shown = shadowOf(nm).getNotification(5);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("news", shown.getChannelId());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        JSONObject r = received()[0];
        assertEquals(5, r.getInt("id"));
        assertEquals("pic.png", r.getString("imageName"));
        assertEquals("AndroidCanExpandImage", r.getString("style"));
        assertTrue(r.getBoolean("shouldBeSeen"));
    }

    @Test
    public void duplicatesDisabledChannelsAndAvatarFallback() throws Exception {
        // Ann has the avatar style but no image data, so her stored imageName is
        // fallback_colored_letter.
        post(notification(1, "Ann", null, 0, false, 0, "Gift", UTNotificationStyle.WhisperWithAvatar));
        // Bob shares Ann's type "Gift", so he is stored with the reason Duplicate and not shown.
        post(notification(2, "Bob", null, 0, false, 0, "Gift", null));
        // a type without de-duplication is shown again
        post(notification(3, "Cid", null, 0, false, 0, "Retention", null));
        // Creating "news" again with IMPORTANCE_NONE switches the channel off, so Dan is stored
        // with NotificationChannelDisabled instead of shown.
        nm.createNotificationChannel(new android.app.NotificationChannel("news", "news", NotificationManager.IMPORTANCE_NONE));
        post(notification(4, "Dan", null, 0, false, 0, "Retention", null));

        assertNotNull(shadowOf(nm).getNotification(1));
        assertNull(shadowOf(nm).getNotification(2));
        assertNotNull(shadowOf(nm).getNotification(3));
        assertNull(shadowOf(nm).getNotification(4));
        // All four are stored in the order posted, whether shown or not.
        JSONObject[] r = received();
        assertEquals(4, r.length);
        assertEquals("fallback_colored_letter", r[0].getString("imageName"));
        assertEquals("Duplicate", r[1].getString("notShownReason"));
        assertEquals("AndroidCanExpandText", r[2].getString("style"));
        assertEquals("NotificationChannelDisabled", r[3].getString("notShownReason"));
    }

    @Test
    public void scheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        // Scheduled a minute ahead: an elapsed-realtime wake-up alarm is expected, and the id 7 is
        // stored.
        ManagerExt.scheduleNotificationCommon(app, notification(7, "Later", null, now + 60_000, false, 0, "Chest", null));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals("7", Manager.getStoredScheduledNotificationIdsString(app));

        // Sending the alarm's PendingIntent delivers its broadcast as firing the alarm would.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver posts off the main thread; wait for the notification
        for (int i = 0; i < 2000 && shadowOf(nm).getNotification(7) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Later", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        // Once shown, the one-off notification's id leaves the stored list and its alarm is gone.
        assertEquals("", Manager.getStoredScheduledNotificationIdsString(app));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void schedulingRulesAndClearingIds() throws Exception {
        long now = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // a repeating notification whose time has passed fires at its next interval, after now
        ManagerExt.scheduleNotificationCommon(app, notification(12, "R", null, now - 90_000, true, 60, "Daily", null));
        // Worked example: a start 90 s ago with a 60 s interval gives slots at 30 s ago and 30 s
        // from now, so the alarm is due about 30 s out. The lower bound leaves room for time that
        // passes after now was read.
        long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("fires in " + wait, wait > 20_000 && wait <= 30_000);
        // a past one-off fires in a second
        ManagerExt.scheduleNotificationCommon(app, notification(3, "P", null, now - 5_000, false, 0, "x", null));
        // An exact match holds because Robolectric's elapsed clock does not move unless the test
        // advances it.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        ManagerExt.scheduleNotificationCommon(app, notification(45, "F", null, now + 3_600_000, false, 0, "x", null));
        // Ids are kept comma-joined in scheduling order.
        assertEquals("12,3,45", Manager.getStoredScheduledNotificationIdsString(app));
        assertEquals(3, alarms.getScheduledAlarms().size());

        ManagerExt.clearScheduledNotificationId(app, 3);
        assertEquals("12,45", Manager.getStoredScheduledNotificationIdsString(app));
        ManagerExt.clearScheduledNotificationId(app, 45);
        // Clearing 4, which was never scheduled, leaves the list unchanged.
        ManagerExt.clearScheduledNotificationId(app, 4);
        assertEquals("12", Manager.getStoredScheduledNotificationIdsString(app));
        // Clearing an id also cancels its alarm, leaving only the alarm for 12.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void contentIntentsForButtonsUrlsAndTheLauncher() {
        int flags = PendingIntent.FLAG_IMMUTABLE;
        // An id together with a button index makes the content intent a service intent.
        Intent button = new Intent().putExtra(Manager.EXTRA_ID, 1).putExtra("universal.tools.notifications.__button_index", 0);
        assertTrue(shadowOf(ManagerExt.createContentPendingIntent(app, 1, button, flags)).isServiceIntent());

        Intent url = new Intent().putExtra(Manager.EXTRA_OPEN_URL, "example.org/page");
        Intent opened = shadowOf(ManagerExt.createContentPendingIntent(app, 2, url, flags)).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/page", opened.getDataString());

        // A plain tap opens UnityEntryPointActivity and carries the notification id along.
        Intent tap = new Intent().putExtra(Manager.EXTRA_ID, 3);
        Intent launch = shadowOf(ManagerExt.createContentPendingIntent(app, 3, tap, flags)).getSavedIntent();
        assertEquals(UnityEntryPointActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(3, launch.getIntExtra(Manager.EXTRA_ID, 0));
    }

    @Test
    public void dataOnlyPushMessageBecomesANotification() throws Exception {
        // FCM's receiver (manifest) binds the MESSAGING_EVENT service; Robolectric is handed the binding Android makes
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        MessageListenerService service = Robolectric.buildService(MessageListenerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MessageListenerService.class), service.onBind(bind));
        Bundle b = new Bundle();
        b.putString("title", "Raid!");
        b.putString("body", "Your base is attacked");
        b.putLong("google.sent_time", 1234L);
        // Adding "gcm.n.e" and a different body gives this copy a notification payload; the
        // different body would change the text checked at id 100 if it were shown.
        Bundle withNotification = new Bundle(b);
        withNotification.putString("gcm.n.e", "1");
        withNotification.putString("body", "shown by FCM itself");
        Bundle withId = new Bundle(b);
        withId.putString("id", "7");
        // Order matters: the payload message first, then the data-only bundle twice, then the one
        // with id 7. The repeated bundle is expected at ids 100 and 101, counting from the start
        // id 100 passed in setUp.
        for (Bundle message : new Bundle[] {withNotification, b, b, withId}) {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(message));
        }
        // Waits until three notifications are shown, or about ten seconds.
        for (int i = 0; i < 2000 && shadowOf(nm).size() < 3; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a message with a notification payload is left to FCM; data-only ones take their id, or
        // incremental ids from the start id, and are not de-duplicated
        Notification shown = shadowOf(nm).getNotification(100);
        assertEquals("Your base is attacked", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shadowOf(nm).getNotification(101));
        assertNotNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void backgroundOnlyNotificationWaitsTillThePlayerStops() throws Exception {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        ExtendedPlayerActivity.superviseAnrs = false;
        ActivityController<ExtendedPlayerActivity> player = Robolectric.buildActivity(ExtendedPlayerActivity.class).setup();
        try {
            // setUp asked for notifications to show only in the background, so while the player is
            // resumed this one is stored as AppInForeground and not shown.
            post(notification(20, "Now", null, 0, false, 0, "A", null));
            assertNull(shadowOf(nm).getNotification(20));
            assertEquals("AppInForeground", received()[0].getString("notShownReason"));
            player.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process hears of the stop after 700 ms
            post(notification(21, "Later", null, 0, false, 0, "B", null));
            assertNotNull(shadowOf(nm).getNotification(21));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null); // the player's crash handler stays with this test
        }
    }

    @Test
    public void tappedNotificationReachesUnityThroughTheLauncher() throws Exception {
        // The data map becomes the userData that Unity receives with the tap.
        post(notification(9, "Tap me", Collections.singletonMap("reward", "gems"), 0, false, 0, "T", null));
        // The content intent is what a tap would send; its saved intent is replayed on the
        // launcher below.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(9).contentIntent).getSavedIntent();
        // The launcher hands the intent on to the activity saved last, here TapActivity.
        SharedPreferencesManagerKt.saveLastActivity(app, TapActivity.class.getName());
        Robolectric.buildActivity(UnityEntryPointActivity.class, tapped).setup();
        Intent handedOn = shadowOf(app).getNextStartedActivity();

        Robolectric.buildActivity(TapActivity.class, handedOn).setup().pause().resume();
        assertEquals(1, UnityPlayer.sentMessages.size());
        UnityPlayer.Message m = UnityPlayer.sentMessages.get(0);
        assertEquals("OnNotificationTapped", m.method);
        // The message is JSON holding the id and the data map under userData.
        JSONObject json = new JSONObject(m.message);
        assertEquals(9, json.getInt("id"));
        assertEquals("gems", json.getJSONObject("userData").getString("reward"));
    }

    @Test
    public void initializeForDemoMakesChannelsAndUnityReadsThem() {
        // Importance 2 is expected to become IMPORTANCE_LOW.
        ManagerExt.INSTANCE.initializeForDemo("[{\"id\":\"clan:chat\",\"name\":\"Clan\",\"importance\":2}]");
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("clan:chat").getImportance());
        assertTrue(Manager.notificationsEnabled(app));
        String info = UnityHelper.getNotificationChannelsInfo(app);
        // The info lists id:importance pairs separated by commas. The colon in "clan:chat" comes
        // back as an underscore, and a "default" channel at 3 is listed too. Commas are added at
        // both ends so each pair matches whole.
        assertTrue(info, ("," + info + ",").contains(",clan_chat:2,"));
        assertTrue(info, ("," + info + ",").contains(",default:3,"));
    }
}
