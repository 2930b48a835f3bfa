/*
 * Android service that requests fused location updates and, in live mode, device orientation, and
 * passes each result to LocationTrackerManager. onCreate checks that location services are on and
 * fine-location permission is granted; only then does it set the static isRunning flag, which
 * onStartCommand tests before doing any work. Each start command reads background or live mode
 * from the intent (forcing background when Unity isn't running). It shows the foreground
 * notification in background mode and re-requests updates with a distance, interval and priority
 * chosen through getCurrentUseCase. Each fix gets a speed computed from the previous fix, then is
 * queued for history in background mode or sent at once in live mode. onDestroy removes the
 * location request, the sensor listeners, the smoothing loop and the stop-button receiver.
 */
package com.torvozo.locationtracking;

import app.events.SdkInitializer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import camera.pipeline.MiscHelpers;


import com.torvozo.L;
import com.torvozo.permissions.PermissionHelpers;
import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.unity3d.player.UnityPlayer;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;


import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.orientation.SmoothingBuffer;

import app.orientation.AccelerometerSource;
import app.orientation.GyroscopeSource;
import app.orientation.MagnetometerSource;
import app.orientation.OrientationSensor;
import app.orientation.OrientationSmoothingLoop;

import androidx.core.content.ContextCompat;

import app.orientation.OrientationListener;

import kotlin.enums.EnumEntriesKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;

/**
 * Implements OrientationListener because onStartCommand builds its OrientationSensor with this
 * service as the listener, so angles come back through orientation(...).
 */
public final class LocationTrackerService extends Service implements OrientationListener {
    /**
     * Balanced use case (Unity running, background mode): a fix every 20000 ms (20 s) and only
     * after at least 20 m of movement.
     */
    private static final long BACKGROUND_UPDATE_INTERVAL = 20000;
    private static final float BACKGROUND_UPDATE_MIN_DISTANCE = 20.0f;
    /**
     * Realtime defaults of 0.1 m and 500 ms, used until an intent supplies EXTRA_MIN_DISTANCE or
     * EXTRA_UPDATE_INTERVAL.
     */
    private static final float DEFAULT_LIVE_MIN_DISTANCE = 0.1f;
    private static final long DEFAULT_LIVE_UPDATE_INTERVAL = 500;
    /**
     * Extras read by onStartCommand. A missing mode extra means background mode; missing distance
     * or interval extras keep the last values.
     */
    public static final String EXTRA_BACKGROUND_UPDATES_MODE = "EXTRA_BACKGROUND_UPDATES_MODE";
    public static final String EXTRA_MIN_DISTANCE = "EXTRA_MIN_DISTANCE";
    public static final String EXTRA_UPDATE_INTERVAL = "EXTRA_UPDATE_INTERVAL";
    /**
     * LowPower use case (Unity not running): 600000 ms, which is ten minutes, and 50 m.
     */
    private static final long TERMINATED_UPDATE_INTERVAL = 600000;
    private static final float TERMINATED_UPDATE_MIN_DISTANCE = 50.0f;
    /**
     * Static, so it is shared by every instance. It becomes true only when onCreate finds location
     * services on and permission granted, and onDestroy sets it back to false.
     */
    private static boolean isRunning = false;
    /**
     * Set true by every start command that passes the isRunning and null-intent checks; read only
     * for the repeated-mode warning.
     */
    private boolean isStarted;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationCallback mLocationCallback;

    private OrientationSensor orientationSensor;

    /**
     * Fix last handled by onLocationChanged and the reference point for the next speed
     * calculation; null until the first fix.
     */
    private Location previousLocation;
    /**
     * Becomes true the first time a background start returns 3 and is never cleared, so later
     * commands return 2.
     */
    private boolean redeliverPending;

    /**
     * Created in onCreate; stays null when onCreate stops early, which onDestroy checks before
     * unregistering.
     */
    private BroadcastReceiver stopButtonListener;
    public static final Companion Companion = new Companion(null);
    /**
     * Same id on every startForeground call, so a repeat call replaces the shown notification
     * rather than adding one.
     */
    private static final int notificationId = 12121;
    /**
     * Starts true and is replaced by the extra on each start command. getCurrentUseCase,
     * onLocationChanged and stopLocationUpdates read it.
     */
    private boolean backgroundUpdatesMode = true;
    /**
     * Read only in the Realtime use case; carries over between start commands that omit the
     * extras.
     */
    private float liveMinDistance = DEFAULT_LIVE_MIN_DISTANCE;
    private long liveUpdateInterval = 500;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Unity counts as running while UnityPlayer.currentActivity is non-null. This choice
         * decides mode forcing, server logging, the use case and the log tag.
         */
        private static boolean isUnityRunning() {
            return UnityPlayer.currentActivity != null;
        }

        /**
         * Log tag: "LocationTracking", with "_BG" appended when Unity isn't running. It is rebuilt
         * on every call, so it follows Unity's current state.
         */
        public static String getTAG() {
            return SdkInitializer.newBuilderWith("LocationTracking").append(isUnityRunning() ? "" : "_BG").toString();
        }
    }

    /**
     * Tracking profile picked by getCurrentUseCase. startLocationUpdates maps each value to a
     * minimum distance, an interval and a priority.
     */
    public enum UseCase {
        Realtime,
        Balanced,
        LowPower;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<UseCase> getEntries() {
            return ENTRIES;
        }
    }

    @Override // app.orientation.OrientationListener
    public final void orientation(Double azimuth, Double pitch, Double roll) {
        // Unboxes and delegates to the primitive overload; a null angle throws
        // NullPointerException during unboxing.
        orientation(azimuth.doubleValue(), pitch.doubleValue(), roll.doubleValue());
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int result = 2;
        boolean backgroundLocationGranted;
        Pog.INSTANCE.i(Companion.getTAG(), "onStartCommand. flags:", Integer.valueOf(flags), "startId:", Integer.valueOf(startId));
        super.onStartCommand(intent, flags, startId);
        // isRunning is false when onCreate bailed out; the stopSelf issued there then ends the
        // service and nothing is started here.
        LocationTrackerService locationTrackerService = isRunning ? this : null;
        if (locationTrackerService == null) {
            return 2;
        }
        if (intent != null) {
            // A missing extra means background mode.
            boolean booleanExtra = intent.getBooleanExtra(EXTRA_BACKGROUND_UPDATES_MODE, true);
            // Without Unity running only background updates make sense
            if (!Companion.isUnityRunning()) {
                booleanExtra = true;
            }
            Pog.INSTANCE.i(Companion.getTAG(), "backgroundUpdatesMode=" + this.backgroundUpdatesMode + " -> " + booleanExtra + ". isStarted=" + this.isStarted);
            // A repeat of the current mode only logs a warning; the command is still processed in
            // full.
            if (this.isStarted && this.backgroundUpdatesMode == booleanExtra) {
                Pog.INSTANCE.w(Companion.getTAG(), "somehow updated background mode to the same value.");
            }
            this.isStarted = true;
            this.backgroundUpdatesMode = booleanExtra;
            // Switching into live mode calls saveHistory before live updates begin.
            if (!booleanExtra) {
                LocationTrackerManager.INSTANCE.saveHistory(locationTrackerService);
            }
            int sdkInt = Build.VERSION.SDK_INT;
            // Background mode runs in the foreground with the notification; live mode drops
            // foreground status and removes the notification (true).
            if (this.backgroundUpdatesMode) {
                startForeground(notificationId, getNotification());
            } else {
                stopForeground(true);
            }
            // The extras default to the current values, so a command without them keeps what an
            // earlier command set.
            this.liveMinDistance = intent.getFloatExtra(EXTRA_MIN_DISTANCE, this.liveMinDistance);
            this.liveUpdateInterval = intent.getLongExtra(EXTRA_UPDATE_INTERVAL, this.liveUpdateInterval);
            // Re-requests updates on every command so the new mode's profile takes effect. False
            // means the request failed, and the service stops further down.
            boolean startLocationUpdates = startLocationUpdates();
            // Orientation is tracked only while live-mode updates run.
            if (startLocationUpdates && !this.backgroundUpdatesMode) {
                OrientationSensor orientationSensor = this.orientationSensor;
                // Built once, with this service as listener, and kept for later commands.
                if (orientationSensor == null) {
                    Context applicationContext = getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    orientationSensor = new OrientationSensor(applicationContext, this);
                }
                this.orientationSensor = orientationSensor;
                // Only start when the required sensors are available
                if (orientationSensor.accelerometer.sensor != null && orientationSensor.magnetometer.sensor != null) {
                    // Inserts three seed values at the front of the smoothing list, shifting any
                    // existing entries; this happens each time this branch runs.
                    SmoothingBuffer smoothing = orientationSensor.smoothing;
                    Double initialFirst = 0.5d;
                    Double initialSecond = 90.0d;
                    Double initialThird = 90.0d;
                    ((ArrayList) smoothing.values).add(0, initialFirst);
                    ((ArrayList) smoothing.values).add(1, initialSecond);
                    ((ArrayList) smoothing.values).add(2, initialThird);
                    // Each present sensor gets the OrientationSensor as observer and a listener at
                    // rate 1 (SENSOR_DELAY_GAME). An absent sensor, such as a missing gyroscope,
                    // is skipped.
                    AccelerometerSource accelerometer = orientationSensor.accelerometer;
                    if (accelerometer.sensor != null) {
                        accelerometer.addObserver(orientationSensor);
                        AccelerometerSource accelerometer2 = orientationSensor.accelerometer;
                        accelerometer2.sensorManager.registerListener(accelerometer2, accelerometer2.sensor, 1);
                    }
                    GyroscopeSource gyroscope = orientationSensor.gyroscope;
                    if (gyroscope.sensor != null) {
                        gyroscope.addObserver(orientationSensor);
                        GyroscopeSource gyroscope2 = orientationSensor.gyroscope;
                        gyroscope2.sensorManager.registerListener(gyroscope2, gyroscope2.sensor, 1);
                    }
                    MagnetometerSource magnetometer = orientationSensor.magnetometer;
                    if (magnetometer.sensor != null) {
                        magnetometer.addObserver(orientationSensor);
                        MagnetometerSource magnetometer2 = orientationSensor.magnetometer;
                        magnetometer2.sensorManager.registerListener(magnetometer2, magnetometer2.sensor, 1);
                    }
                    // Cancels any earlier loop first, so one smoothing coroutine runs per
                    // OrientationSensor.
                    Job job = orientationSensor.job;
                    if (job != null) {
                        job.cancel(null);
                    }
                    GlobalScope scope = GlobalScope.INSTANCE;
                    Dispatchers dispatchers = Dispatchers.INSTANCE;
                    // Runs the smoothing loop on the IO dispatcher in GlobalScope, which does not
                    // end with the service. The loop therefore has to be cancelled explicitly, as
                    // the teardown branch and onDestroy do.
                    orientationSensor.job = BuildersKt.launch(scope, Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (loopScope, continuation) -> new OrientationSmoothingLoop(loopScope, 37L, this.orientationSensor).run(continuation));
                }
            } else {
                // Background mode or a failed request: cancels the loop and removes observers and
                // listeners, but keeps the object for reuse.
                OrientationSensor orientationSensor2 = this.orientationSensor;
                if (orientationSensor2 != null) {
                    Job job = orientationSensor2.job;
                    if (job != null) {
                        job.cancel(null);
                    }
                    AccelerometerSource accelerometer = orientationSensor2.accelerometer;
                    if (accelerometer.sensor != null) {
                        accelerometer.deleteObserver(orientationSensor2);
                        AccelerometerSource accelerometer2 = orientationSensor2.accelerometer;
                        accelerometer2.sensorManager.unregisterListener(accelerometer2, accelerometer2.sensor);
                    }
                    GyroscopeSource gyroscope = orientationSensor2.gyroscope;
                    if (gyroscope.sensor != null) {
                        gyroscope.deleteObserver(orientationSensor2);
                        GyroscopeSource gyroscope2 = orientationSensor2.gyroscope;
                        gyroscope2.sensorManager.unregisterListener(gyroscope2, gyroscope2.sensor);
                    }
                    MagnetometerSource magnetometer = orientationSensor2.magnetometer;
                    if (magnetometer.sensor != null) {
                        magnetometer.deleteObserver(orientationSensor2);
                        MagnetometerSource magnetometer2 = orientationSensor2.magnetometer;
                        magnetometer2.sensorManager.unregisterListener(magnetometer2, magnetometer2.sensor);
                    }
                }
            }
            // A failed request ends the service, and onDestroy then runs the remaining teardown.
            if (!startLocationUpdates) {
                stopSelf();
            } else if (this.backgroundUpdatesMode && !this.redeliverPending) {
                // Before API 29 there is no separate background-location permission, so it counts
                // as granted.
                if (sdkInt >= 29) {
                    backgroundLocationGranted = PermissionHelpers.isGranted("android.permission.ACCESS_BACKGROUND_LOCATION", this);
                } else {
                    backgroundLocationGranted = true;
                }
                if (backgroundLocationGranted) {
                    // Asks the system to redeliver this intent if the service is killed; at most
                    // once per service instance.
                    this.redeliverPending = true;
                    result = 3;
                }
            }
        }
        return result;
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        Companion companion = Companion;
        if (!companion.isUnityRunning()) {
            Pog.INSTANCE.setupLoggingToServer(this);
        }
        Pog.INSTANCE.i(companion.getTAG(), "onCreate");
        boolean isLocationServicesEnabled = PermissionHelpers.isLocationServicesEnabled(this);
        boolean isGranted = PermissionHelpers.isGranted("android.permission.ACCESS_FINE_LOCATION", this);
        // Stops before isRunning is set and before any receiver exists, which is why
        // onStartCommand and onDestroy check both.
        if (!isLocationServicesEnabled || !isGranted) {
            Pog.INSTANCE.i(companion.getTAG(), "Location tracker stopping - Location enabled=" + isLocationServicesEnabled + " hasPermission=" + isGranted);
            stopSelf();
            return;
        }
        isRunning = true;
        StopTrackingReceiver stopTrackingReceiver = new StopTrackingReceiver(this);
        this.stopButtonListener = stopTrackingReceiver;
        IntentFilter filter = StopTrackingReceiver.Companion.getFilter();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(this, stopTrackingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopTrackingReceiver, filter);
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        Pog.INSTANCE.i(Companion.getTAG(), "location tracking service is being destroyed");
        isRunning = false;
        stopLocationUpdates();
        OrientationSensor orientationSensor = this.orientationSensor;
        if (orientationSensor != null) {
            Job job = orientationSensor.job;
            if (job != null) {
                job.cancel(null);
            }
            AccelerometerSource accelerometer = orientationSensor.accelerometer;
            if (accelerometer.sensor != null) {
                accelerometer.deleteObserver(orientationSensor);
                accelerometer.sensorManager.unregisterListener(accelerometer, accelerometer.sensor);
            }
            GyroscopeSource gyroscope = orientationSensor.gyroscope;
            if (gyroscope.sensor != null) {
                gyroscope.deleteObserver(orientationSensor);
                gyroscope.sensorManager.unregisterListener(gyroscope, gyroscope.sensor);
            }
            MagnetometerSource magnetometer = orientationSensor.magnetometer;
            if (magnetometer.sensor != null) {
                magnetometer.deleteObserver(orientationSensor);
                magnetometer.sensorManager.unregisterListener(magnetometer, magnetometer.sensor);
            }
        }
        BroadcastReceiver broadcastReceiver = this.stopButtonListener;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        Pog.INSTANCE.i(Companion.getTAG(), "onTaskRemoved");
        LocationTrackerManager.INSTANCE.saveHistory(this);
        super.onTaskRemoved(intent);
    }

    /**
     * Unity not running gives LowPower in either mode. Otherwise background mode gives Balanced
     * and live mode gives Realtime.
     */
    private final UseCase getCurrentUseCase() {
        if (!Companion.isUnityRunning()) {
            return UseCase.LowPower;
        }
        return this.backgroundUpdatesMode ? UseCase.Balanced : UseCase.Realtime;
    }

    /**
     * Creates or updates the silent, low-importance (2) channel on every call. It then builds a
     * public (visibility 1) notification with a Stop action and, when possible, a tap action.
     */
    private final Notification getNotification() {
        L l = L.INSTANCE;
        l.ensureInit(this);
        NotificationChannel notificationChannel = new NotificationChannel("location_track", l.get("Geopet GO"), 2);
        notificationChannel.setSound(null, null);
        getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        Intent stopIntent = new Intent("STOP_BUTTON_ACTION");
        // 67108864 is FLAG_IMMUTABLE. The broadcast carries only the action string.
        PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, 67108864);
        Notification.Action build = new Notification.Action.Builder(null, l.get("Stop collecting"), broadcast).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        Notification.Builder addAction = new Notification.Builder(getApplicationContext(), "location_track").setContentTitle(l.get("Geopet GO")).setContentText(l.get("Automatically collecting pets")).setVisibility(1).setSmallIcon(com.torvozo.util.R.drawable.athene_icon).addAction(build);
        Intrinsics.checkNotNullExpressionValue(addAction, "addAction(...)");
        // With no launch intent, a plugin warning is reported and the notification is built
        // without a content intent.
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntentForPackage == null) {
            UnityApplication.INSTANCE.reportPluginWarning("[" + Companion.getTAG() + "] cannot create notification because this app '" + getPackageName() + "' not found");
        } else {
            // 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT, so an existing pending intent is
            // updated rather than duplicated.
            addAction.setContentIntent(PendingIntent.getActivity(this, 0, launchIntentForPackage, 201326592));
        }
        Notification notification = addAction.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Realtime uses the live values with PRIORITY_HIGH_ACCURACY (defaults 0.1 m and 500 ms).
     * Balanced uses 20 m and 20000 ms, LowPower 50 m and 600000 ms, both at priority 102. Returns
     * true once updates are requested; on failure it returns false after logging and setting
     * TrackerStatus.Failed.
     */
    private final boolean startLocationUpdates() {
        float minDistance;
        long updateInterval;
        switch (getCurrentUseCase()) {
            case Realtime:
                minDistance = this.liveMinDistance;
                break;
            case Balanced:
                minDistance = BACKGROUND_UPDATE_MIN_DISTANCE;
                break;
            case LowPower:
                minDistance = TERMINATED_UPDATE_MIN_DISTANCE;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        switch (getCurrentUseCase()) {
            case Realtime:
                updateInterval = this.liveUpdateInterval;
                break;
            case Balanced:
                updateInterval = BACKGROUND_UPDATE_INTERVAL;
                break;
            case LowPower:
                updateInterval = TERMINATED_UPDATE_INTERVAL;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int priority;
        switch (getCurrentUseCase()) {
            case Realtime:
                // Balanced power (102) serves both background cases.
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                break;
            case Balanced:
            case LowPower:
                priority = 102;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Pog.INSTANCE.i(Companion.getTAG(), "[backgroundUpdatesMode: " + this.backgroundUpdatesMode + "] startLocationUpdates(minDistance: " + minDistance + " m, updateInterval: " + updateInterval + " ms)");
        // Removes the previous subscription first, so a repeat call replaces the active request
        // instead of adding a second one.
        LocationCallback locationCallback = this.mLocationCallback;
        if (locationCallback != null) {
            FusedLocationProviderClient fusedLocationClient = this.mFusedLocationClient;
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
            this.mLocationCallback = null;
        }
        try {
            long fastestInterval;
            // Background mode sets the fastest interval equal to the interval. Live mode caps it
            // at 200 ms: an interval of 500 gives 200, an interval of 100 gives 100.
            if (this.backgroundUpdatesMode) {
                fastestInterval = updateInterval;
            } else {
                fastestInterval = Math.min(updateInterval, 200L);
            }
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setWaitForAccurateLocation(true);
            locationRequest.setPriority(priority);
            locationRequest.setInterval(updateInterval);
            locationRequest.setFastestInterval(fastestInterval);
            locationRequest.setSmallestDisplacement(minDistance);
            // A new client is built on every call; the previous one is used only to remove its
            // callback above.
            FusedLocationProviderClient fusedLocationClient2 = new FusedLocationProviderClient(this);
            LocationCallback locationCallback2 = new LocationCallback() {
                @Override // com.google.android.gms.location.LocationCallback
                public void onLocationResult(LocationResult result) {
                    if (result == null) {
                        return;
                    }
                    // Only the last location in a batch is passed on; earlier ones in the same
                    // result are dropped.
                    int size = result.getLocations().size();
                    Location location;
                    if (size == 0) {
                        location = null;
                    } else {
                        List<Location> locations = result.getLocations();
                        location = locations.get(size - 1);
                    }
                    Intrinsics.checkNotNull(location);
                    LocationTrackerService.this.onLocationChanged(location);
                }
            };
            // Callbacks run on the calling thread's looper. A thread without one throws
            // NullPointerException here, which the catch below treats as a failure.
            Looper myLooper = Looper.myLooper();
            Intrinsics.checkNotNull(myLooper);
            fusedLocationClient2.requestLocationUpdates(locationRequest, locationCallback2, myLooper);
            // The fields are set only after requestLocationUpdates returns, so a failed request
            // leaves both null.
            this.mLocationCallback = locationCallback2;
            this.mFusedLocationClient = fusedLocationClient2;
            return true;
        } catch (SecurityException e) {
            Pog.INSTANCE.wtf(Companion.getTAG(), e, "Don't have location permission?");
            LocationTrackerManager.INSTANCE.setServiceStatus(TrackerStatus.Failed);
            return false;
        } catch (Exception e2) {
            Pog.INSTANCE.wtf(Companion.getTAG(), e2, "Requesting location updates failed");
            LocationTrackerManager.INSTANCE.setServiceStatus(TrackerStatus.Failed);
            return false;
        }
    }

    /**
     * Background mode ends with saveHistory; live mode reports Stopped instead.
     */
    private final void stopLocationUpdates() {
        LocationCallback locationCallback = this.mLocationCallback;
        if (locationCallback != null) {
            FusedLocationProviderClient fusedLocationClient = this.mFusedLocationClient;
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
            this.mLocationCallback = null;
        }
        if (this.backgroundUpdatesMode) {
            LocationTrackerManager.INSTANCE.saveHistory(this);
        } else {
            LocationTrackerManager.INSTANCE.setServiceStatus(TrackerStatus.Stopped);
        }
    }

    private final void onLocationChanged(final Location location) {
        Pog.INSTANCE.d(Companion.getTAG(), SdkInitializer.newBuilderWith("Location changed, accuracy radius = ").append(location.getAccuracy()).append(" meters").toString());
        // For the first fix the reference is the fix itself.
        Location location2 = this.previousLocation;
        if (location2 == null) {
            location2 = location;
        }
        // Speed in metres per second since the previous fix
        location.setSpeed((float) (((double) location.distanceTo(location2)) / ((location.getElapsedRealtimeNanos() - location2.getElapsedRealtimeNanos()) / 1000.0f / 1000.0f / 1000.0f)));
        // The first fix gives 0 m over 0 s, so 0/0 is NaN and is stored as 0. For example, 10 m
        // over 2000000000 ns, which is 2 s, gives 5 m/s.
        if (Float.isNaN(location.getSpeed())) {
            location.setSpeed(0.0f);
        }
        // Background fixes are added to history and followed by a save attempt; live fixes are
        // sent at once and mark the tracker Running.
        if (this.backgroundUpdatesMode) {
            LocationTrackerManager locationTrackerManager = LocationTrackerManager.INSTANCE;
            locationTrackerManager.addLocation(locationToString(location));
            locationTrackerManager.trySaveHistory(this);
        } else {
            LocationTrackerManager locationTrackerManager2 = LocationTrackerManager.INSTANCE;
            locationTrackerManager2.sendLocation(locationToString(location));
            locationTrackerManager2.setServiceStatus(TrackerStatus.Running);
        }
        // Updated last, so the speed above compares against the fix before this one.
        this.previousLocation = location;
    }

    /**
     * Formats "latitude;longitude;altitude;speed;time", with time as getTime in seconds to three
     * decimals; for example, 12345 ms becomes 12.345.
     */
    private final String locationToString(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        float speed = location.getSpeed();
        double time = location.getTime() / 1000.0d;
        return MiscHelpers.formatString(new Object[]{latitude, longitude, altitude, speed, time}, 5, "%f;%f;%f;%f;%.3f", "format(...)");
    }

    /**
     * Shifts the azimuth by the activity's rotation: 1 adds 90, 3 subtracts 90, any other value
     * adds 0. For example, 30 with rotation 1 sends 120. There is no wrap to 0–360, so 300 with
     * rotation 1 sends 390.
     */
    public final void orientation(double azimuth, double pitch, double roll) {
        double rotationOffset;
        int currentRotation = UnityApplication.getUnityActivity().getCurrentRotation();
        if (currentRotation == 1) {
            rotationOffset = 90.0d;
        } else if (currentRotation != 3) {
            rotationOffset = 0.0d;
        } else {
            rotationOffset = -90.0d;
        }
        LocationTrackerManager.INSTANCE.sendAzimuth(azimuth + rotationOffset);
    }
}
