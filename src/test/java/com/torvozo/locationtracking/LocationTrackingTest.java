/*
 * Drives LocationTrackerManager and LocationTrackerService under Robolectric. Each test calls a
 * manager method, takes the service intent that call queued, and starts the service with it. It
 * then feeds simulated fixes or sensor events and reads back what reached Unity or the history
 * file. setUp grants fine and background location, enables the GPS and network providers, installs
 * a current activity and registers the Unity callback names, so every test starts from the same
 * state. It also clears the shared sent-message list so that each test counts only its own
 * messages.
 */
package com.torvozo.locationtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.util.ResourcesKt;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private Application app;
    /**
     * Shadow of the application's LocationManager; tests push fixes through it and inspect the
     * location requests the service made.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted for every test; the permission test revokes fine location
        // on its own afterward.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().get();
        // The game object name and method names registered here are the ones sent() filters on, so
        // only messages for "Tracker" are counted.
        LocationTrackerManager.setUnityCallback("Tracker", "OnStatus", "OnLocation", "OnAzimuth");
    }

    @After
    public void tearDown() {
        // Cleared after each test because currentActivity is a static field that later tests would
        // otherwise see.
        UnityPlayer.currentActivity = null;
    }

    /** Starts the service with the intent that the last LocationTrackerManager call sent. */
    private ServiceController<LocationTrackerService> startSentService() {
        // Takes the oldest queued start request, so each manager call consumes one intent; a later
        // manager call needs its own getNextStartedService, as the azimuth test does.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrackerService.class.getName(), intent.getComponent().getClassName());
        // Passes no flags and start id 1; the azimuth test reuses this service with start ids 2
        // and 3.
        return Robolectric.buildService(LocationTrackerService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds fix number i, where latitude rises 0.01 degrees per step and both wall-clock and
     * elapsed time advance one minute per step; for i = 3 that is latitude 52.53 and time
     * 1_700_000_180_000 ms.
     */
    private static Location fix(String provider, int i) {
        Location location = new Location(provider);
        location.setLatitude(52.5 + i * 0.01);
        location.setLongitude(13.25);
        location.setAltitude(30);
        location.setTime(1_700_000_000_000L + i * 60_000L);
        location.setElapsedRealtimeNanos(1_000_000_000L + i * 60_000_000_000L);
        return location;
    }

    /**
     * Returns the payloads sent to the Tracker object for one method, in send order; the list is
     * iterated under its own monitor so a concurrent append cannot break the loop.
     */
    private static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
                if (m.gameObject.equals("Tracker") && m.method.equals(method)) messages.add(m.message);
            }
        }
        return messages;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
     * round so posted work runs; the final assert makes a timeout fail the test instead of hanging
     * it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void liveTrackingSendsEachFixToUnity() {
        LocationTrackerManager.startTracking(0.1f, 500);
        ServiceController<LocationTrackerService> service = startSentService();

        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 0));
        // Idling the main looper delivers the simulated fix to the listener before the messages
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The payload is latitude;longitude;altitude, a fourth value, then the fix time in seconds
        // with three decimals: 1_700_000_000_000 ms becomes 1700000000.000.
        assertEquals(List.of("52.500000;13.250000;30.000000;0.000000;1700000000.000"), sent("OnLocation"));
        assertEquals(List.of("Running"), sent("OnStatus"));

        // stopTracking only asks the system to stop the service; destroy() then runs onDestroy,
        // after which the Stopped status is expected.
        LocationTrackerManager.stopTracking();
        assertEquals(LocationTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(List.of("Running", "Stopped"), sent("OnStatus"));
    }

    @Test
    public void withoutLocationPermissionTheServiceStopsAndAsksForNoFixes() {
        // Only fine location is revoked; the service must stop itself right after startCommand and
        // leave no GPS request behind.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationTrackerManager.startTracking(0.1f, 500);
        ServiceController<LocationTrackerService> service = startSentService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        service.destroy();
    }

    @Test
    public void backgroundTrackingAppendsFixesToHistoryUntilTheStopButton() throws Exception {
        // Background mode starts the service in the foreground, with a notification whose first
        // action is the stop button.
        LocationTrackerManager.toggleBackgroundMode(true);
        ServiceController<LocationTrackerService> service = startSentService();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Stop collecting", notification.actions[0].title.toString());

        // Four network fixes one minute apart; none should reach Unity, only the history file.
        for (int i = 0; i < 4; i++) locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, i));
        File history = new File(LocationTrackerManager.getHistoryFilePath());
        assertEquals(new File(app.getFilesDir(), "history.txt"), history);
        // The file is polled rather than read once, since the lines may land after
        // simulateLocation returns; the length check avoids reading an empty file.
        await(() -> history.isFile() && history.length() > 0 && lines(history).size() == 4);
        // The fourth line belongs to fix i = 3: latitude 52.5 + 0.03 and time 1_700_000_180_000 ms
        // shown as 1700000180.000; unlike the first fix, its fourth field is not zero.
        assertEquals("52.530000;13.250000;30.000000;18.546217;1700000180.000", lines(history).get(3));
        assertTrue(sent("OnLocation").isEmpty());

        // This broadcast is what a tap on the notification action sends; after idling, the service
        // must have left the foreground and been asked to stop.
        app.sendBroadcast(new Intent(StopTrackingReceiver.STOP_BUTTON_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(LocationTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop button is expected to record the user's choice in a one-byte file, which is
        // polled like the history.
        File stopped = ResourcesKt.getFile(app, "user_stopped_location_tracking.txt");
        await(() -> stopped.isFile() && stopped.length() == 1);
        service.destroy();
    }

    /**
     * Wraps the checked IOException so the read can run inside the BooleanSupplier passed to
     * await.
     */
    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void liveTrackingSendsTheAzimuthFromTheSensors() throws Exception {
        // All three sensors are added before tracking starts, so the service finds them when it
        // registers its listeners.
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        sensors.addSensor(gyroscope);
        LocationTrackerManager.startTracking(0.1f, 500);
        ServiceController<LocationTrackerService> service = startSentService();

        // Lying flat, the field pointing north-west of the top edge: the top edge points north-east
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build(), accelerometer);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{-20f, 20f, -40f}).build(), magnetometer);
        // The gyroscope reports zero rotation, so the device stays still between readings.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[]{0f, 0f, 0f}).setTimestamp(1).build(), gyroscope);
        await(() -> !sent("OnAzimuth").isEmpty());
        List<String> azimuths = sent("OnAzimuth");
        // Only the last azimuth is checked, within half a degree of 45, since the loop may send
        // several values.
        assertEquals(45.0, Double.parseDouble(azimuths.get(azimuths.size() - 1)), 0.5);

        // Background mode stops the orientation loop and the sensor listeners
        LocationTrackerManager.toggleBackgroundMode(true);
        // Delivers the new intent to the running service with start id 2 instead of building a
        // second service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(sensors.getListeners().isEmpty());

        // Live again, then stopped: the destroyed service leaves no sensor listener behind
        LocationTrackerManager.startTracking(0.1f, 500);
        // Start id 3; going back to live mode must register the sensor listeners again.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(sensors.getListeners().isEmpty());
        LocationTrackerManager.stopTracking();
        service.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
