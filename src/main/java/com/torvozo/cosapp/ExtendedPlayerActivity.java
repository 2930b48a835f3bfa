/*
 * Hosts the Unity player in a fullscreen activity and lays a native startup overlay with a loading
 * bar over it until Unity reports that loading is finished. onCreate installs the crash handler,
 * builds the Unity view, adds the overlay and starts fake loading progress, then sets up
 * profiling, logging and helper services. Unity calls the static @Unity methods through
 * UnityPlayer.currentActivity to drive progress, hide the splash and query state. The lifecycle
 * overrides forward to mUnityPlayer and pause or resume the optional alpha video's GL thread.
 * Static flags such as startupComplete, gubiVideoEnded and didStop are shared between these paths.
 */
package com.torvozo.cosapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvozo.BestFullscreenActivity;
import com.torvozo.anrdetector.AnrSupervisor;
import com.torvozo.camera.ImagePicker;
import com.torvozo.corecamera.TweaksReceiver;
import com.torvozo.cosapp.startup.StartupLayoutBinding;
import com.torvozo.deviceinfo.DeviceInfo;
import com.torvozo.iap.InstallReferrerHelper;
import com.torvozo.phonenumber.PhoneNumberPrompt;
import com.torvozo.sharedprefs.SharedPreferencesManagerKt;
import com.torvozo.shortcuts.Shortcuts;
import com.torvozo.unity_android.G4GUnityPlayer;
import com.torvozo.unity_android.MemoryManager;
import com.torvozo.util.Pog;
import com.torvozo.util.RecentAppsButtonSuppressor;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;
import com.torvozo.util.profiling.AutoBenchmark;
import com.torvozo.util.profiling.Perf;
import com.torvozo.voicechat.VoiceChatHelper;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

import kotlin.Unit;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import video.VideoPlayer;

import universal.tools.notifications.IHandleTappedNotification;
import universal.tools.notifications.Manager;

/**
 * Unity player activity that shows a native splash screen with a loading bar
 * while Unity starts up.
 */
public class ExtendedPlayerActivity extends BestFullscreenActivity implements IUnityPlayerLifecycleEvents, IHandleTappedNotification {

    /**
     * Static, so one supervisor serves every instance; onStart, the isAirtestAsync callback,
     * onStop and stopAnrSupervision start and stop it.
     */
    public static final AnrSupervisor sSupervisor = new AnrSupervisor();
    public static String TAG = "splashScreen";
    private static CrashHandler crashHandler;
    private static boolean forceNotifyUnityShortcut;

    private static boolean isFirstRun;
    private static boolean showFirstRunStartup;
    /**
     * Set when the startup video ends (onVideoEnded) or by removeSplashImage; removeSplash only
     * drops the overlay once this is true or the first-run startup is off.
     */
    public static boolean gubiVideoEnded = false;
    /**
     * Set as soon as Unity reports progress of at least 1.0; cleanupAfterVideoEnded checks it
     * before removing the overlay.
     */
    public static boolean startupComplete = false;
    private VideoState currentState = VideoState.SHOW_FIRST_VIDEO;
    private boolean isEmulator;
    private SoundPool soundPool;
    private int congratsSound;
    /**
     * Wall-clock milliseconds; they stay 0 until onCreate sets them, and the getters turn 0 into
     * an empty string.
     */
    public static long startedSplashAt, nativeFinishedAt;
    private VideoPlayer alphaMovieView;
    private StartupLayoutBinding binding;
    private ConstraintLayout startLayout;
    private Handler handler;
    public static boolean superviseAnrs = true;

    public final String PREFS_NAME = "CoSPrefsFile";

    /**
     * onStop sets this to true and onPause clears it to false.
     */
    public static AtomicBoolean didStop = new AtomicBoolean(false);

    @Unity
    public static boolean consumeDidStop() {
        // Reads and clears in one atomic step, so after an onStop only the first call returns
        // true.
        return didStop.getAndSet(false);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Taken first, so every logTime delta is measured from the start of onCreate.
        startedSplashAt = System.currentTimeMillis();
        saveAsLastActivity();
        // Installed before the Unity player is built, so exceptions thrown during the rest of
        // startup reach this handler.
        crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        sSupervisor.setExceptionHandler(crashHandler);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        {
            Intent intent = getIntent();
            // The "strict" extra turns on strict mode before the Unity player is created, so the
            // player's startup is covered too.
            if (intent.hasExtra("strict")) {
                String strictFlags = intent.getStringExtra("strict");
                Perf.INSTANCE.enableStrictMode(strictFlags);
            }
        }
        // Must run before prepareAndAddVideoLayout and before any use of handler-free player
        // calls, because it creates mUnityPlayer and sets it as the content view.
        onCreate_UnityPlayerActivity(savedInstanceState);
        logTime("created unity player");
        isEmulator = DeviceInfo.IsEmulator();
        logTime("is emulator? " + isEmulator);
        // isFirstRun() writes the preference, so only the first launch after the flag is missing
        // sees true.
        isFirstRun = isFirstRun();

        // Forced to false, so the binding is built without the first-run layout and
        // prepareAndStartVideo skips the video and sound setup.
        showFirstRunStartup = false;
        logTime("determined first run");

        prepareAndAddVideoLayout();
        logTime("added video layout to unity player");
        // Created on the main thread before prepareAndStartVideo, because setFakeLoadingProgress
        // and later postDelayed calls run on it.
        handler = new Handler();
        prepareAndStartVideo();
        logTime("started playing video animation");

        CrashHandler.Companion.initAirtestHelper(this);
        AirtestHelper.INSTANCE.isAirtestAsync(this, isAirtest -> {
            // isDefinatelyNotAirtest stays false until this callback runs, so an onStart before
            // then does not start the supervisor; this callback starts it instead.
            isDefinatelyNotAirtest = !isAirtest;
            if (superviseAnrs && !isAirtest) {
                sSupervisor.start();
            }

            if (isAirtest) {
                Pog.INSTANCE.setAllowSendingToServer(true);
            }
            return Unit.INSTANCE;

        });

        Pog.INSTANCE.setupLoggingToServer(getApplication());

        // Must exist before onTrimMemory or shouldFreeMemory runs, since both dereference it.
        memoryMonitor = new MemoryManager();

        {
            Intent intent = getIntent();
            if (intent.hasExtra("auto_benchmark")) {
                // A period of 4000 ms is used only when the extra holds no long value.
                long period = intent.getLongExtra("auto_benchmark", 4000);
                AutoBenchmark.startMonitoring(period);
            }
        }

        // A missing library is logged and startup goes on without it.
        try {
            System.loadLibrary("sqlite3");
            logTime("loaded libsqlite3.so");
        } catch (UnsatisfiedLinkError e) {
            Pog.e(TAG, e);
        }

        // Registration is delayed 8000 ms after onCreate.
        handler.postDelayed(() -> TweaksReceiver.Companion.ensureRegistered(this), 8000);

        InstallReferrerHelper.INSTANCE.applicationStarted(this);

        PhoneNumberPrompt.prepare(this);
        ImagePicker.prepare(this);

        handleAIExtras(getIntent(), "onCreate");
        reportCaughtCrash();
        // Marks the end of native startup; getNativeLoadTime returns it to Unity.
        nativeFinishedAt = System.currentTimeMillis();
    }

    public final void onCreate_UnityPlayerActivity(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MessagingActivityShim.onCreate(this);
        logTime("MessagingActivityShim.onCreate() done");
        super.onCreate(savedInstanceState);
        logTime("super.onCreate() done");
        // updateUnityCommandLineArguments returns its argument as is, so the "unity" extra is
        // written back unchanged.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new G4GUnityPlayer(this, this);
        mUnityPlayer.setKeepScreenOn(true);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /**
     * Defaults to true when the key is absent and then stores false, so the method reports true
     * once per fresh preferences file.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs.getBoolean("first_run", true)) {
            Log.d(TAG, "Is first run. Show gubi anim");
            prefs.edit().putBoolean("first_run", false).apply();
            return true;
        }
        return false;
    }

    @Unity
    public static void logPlayerActivity() {
        try {
            Activity a = UnityPlayer.currentActivity;
            Log.i(TAG, "currentActivity: " + a);
            // The cast throws ClassCastException if Unity's activity is another type, and the
            // catch logs it.
            ExtendedPlayerActivity e = (ExtendedPlayerActivity) a;
            Log.i(TAG, "ExtendedPlayerActivity activity: " + e);
        } catch (Exception e) {
            Log.i(TAG, "logPlayerActivity exception: " + e);
        }
    }

    private static void logTime(String tag) {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - startedSplashAt;
        // %4d pads the delta to four places, for example 57 ms gives "  57  created unity player".
        String msg = String.format("%4d  %s", delta, tag);
        Log.d(TAG, msg);
    }

    private void saveAsLastActivity() {
        SharedPreferencesManagerKt.saveLastActivity(this, ExtendedPlayerActivity.class.getName());
    }

    private void prepareAndAddVideoLayout() {
        binding = new StartupLayoutBinding(this, isEmulator, showFirstRunStartup);
        logTime("StartupLayout.createLayout");
        startLayout = binding.getRoot();
        // Added as a child of the Unity view, so it covers the game until
        // removeVideoViewAndCleanup removes it.
        mUnityPlayer.addView(startLayout);
    }

    private void prepareAndStartVideo() {
        if (showFirstRunStartup) {
            alphaMovieView = binding.getVideoPlayer();
            alphaMovieView.setOnVideoStartedListener(this::onVideoStarted);
            alphaMovieView.setOnVideoEndedListener(this::onVideoEnded);
            // The presence of SoundDisabled.txt in the app's external files directory turns off
            // the startup sound.
            File file = new File(getExternalFilesDir(null), "SoundDisabled.txt");
            soundDisabled = file.exists();
            prepareSounds();
        }
        // Runs whether or not the first-run video is shown, so the loading bar always starts with
        // fake progress on handler.
        binding.prepareLoadingBarView();
        binding.setFakeLoadingProgress(handler);
    }

    private void prepareSounds() {
        // Sound is set up only when it is enabled and the first-run startup is shown.
        if (!soundDisabled && showFirstRunStartup) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2) // Set to 1 if you don't plan to play more than 1 sound at a time
                    .setAudioAttributes(audioAttributes)
                    .build();
            congratsSound = soundPool.load(this, R.raw.congratulationsorchestra, 1);

            // Load onLoadComplete listener
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                // The sound plays as soon as loading finishes; matching on the sample id ignores
                // any other sample's load events.
                if (sampleId == congratsSound) {
                    startSound(congratsSound);
                }
            });
        }
    }

    private void startSound(int resourceId) {
        if (!soundDisabled && soundPool != null) {
            // Full volume on both channels, priority 0, loop 0 (play once) and normal rate 1; this
            // does nothing once the pool has been released and set to null.
            soundPool.play(
                    /* soundID */ resourceId,
                    /* leftVolume */ 1,
                    /* rightVolume */ 1,
                    /* priority */ 0,
                    /* loop */ 0,
                    /* rate */ 1
            );
        }
    }

    private boolean soundDisabled = false;

    private void startFirstVideo() {
        // Emulators get a separate asset file under the same folder.
        String fileName = isEmulator ? "gubi_emulator.mp4" : "gubi.mp4";
        String videoPath = "AndroidWingEffectVideos/" + fileName;
        alphaMovieView.setVideoFromAssets(videoPath);
        alphaMovieView.setLooping(false);
        Log.d(TAG, "startFirstVideo: started first video with state " + currentState);
        alphaMovieView.start();
    }

    private void onVideoEnded() {
        Log.d(TAG, "onVideoEnded: video ended with state " + currentState);

        // Only the end of the main startup video schedules cleanup; cleanup waits 3000 ms and then
        // runs only if Unity has already reported completion.
        if (currentState == VideoState.SHOW_GUBI_VIDEO) {
            gubiVideoEnded = true;
            // If startupComplete is still false at that moment, the overlay stays until
            // removeSplash, which sees gubiVideoEnded set.
            handler.postDelayed(() -> cleanupAfterVideoEnded(this), 3000);
        }
    }

    public static void cleanupAfterVideoEnded(ExtendedPlayerActivity activity) {
        // Static and given the activity explicitly, so the posted lambda checks startupComplete at
        // the moment it runs.
        if (startupComplete) {
            activity.removeVideoViewAndCleanup("Gubi Post delayed");
        }
    }

    private void onVideoStarted() {
        Log.d(TAG, "onVideoStarted: video started with state " + currentState);

        // The first start moves SHOW_FIRST_VIDEO to SHOW_GUBI_VIDEO; a second start in that state
        // is only logged.
        if (currentState == VideoState.SHOW_FIRST_VIDEO) {
            currentState = VideoState.SHOW_GUBI_VIDEO;
        } else if (currentState == VideoState.SHOW_GUBI_VIDEO) {
            Log.w(TAG, "onVideoStarted: unexpected state SHOW_GUBI_VIDEO");
        }
    }

    public final void removeSplash() {
        Log.d(TAG, "removeSplash: remove splash and set end video, with state " + currentState);

        // The overlay goes when the startup video has ended or no first-run video was shown;
        // otherwise it waits for the delayed cleanup from onVideoEnded.
        if (gubiVideoEnded || !showFirstRunStartup) {
            removeVideoViewAndCleanup("remove splash");
            // On emulators the main background is left visible.
            if (!isEmulator) {
                binding.getMainBackground().setVisibility(View.INVISIBLE);
            }
        }

        logTime("unity visible");
    }

    private void removeVideoViewAndCleanup(String origin) {
        // Releases the overlay, sound pool and media player, sets the state to NONE, then tells
        // Unity the splash is hidden through UnitySendMessage and a posted plugin message.
        this.mUnityPlayer.removeView(startLayout);
        startLayout = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (alphaMovieView != null) {
            // After releasing the player the view's state is set to RELEASE, so onResume and
            // onPause skip the GL thread handshake for it.
            MediaPlayer player = alphaMovieView.mediaPlayer;
            if (player != null) {
                player.release();
                alphaMovieView.state = VideoPlayer.State.RELEASE;
            }
            alphaMovieView = null;
        }
        currentState = VideoState.NONE;
        Log.d(TAG, "run: send message to unity origin: " + origin);
        UnityPlayer.UnitySendMessage("ClientLoader", "OnSplashHidden", "");
        this.mUnityPlayer.post(() -> UnityApplication.sendMessageToPluginListener("OnNativeSplashWasHidden"));
    }

    @Unity
    public static String createShortcut(String gifPath) {
        Log.d("shortcut", "createShortcut: create shortcut with image " + gifPath);
        String shortcutId = Shortcuts.create(gifPath);
        // The flag makes the next TryNotifyUnityShortcut, posted from onResume, send
        // ShortcutCreated to Unity.
        forceNotifyUnityShortcut = true;
        return shortcutId;
    }

    @Unity
    public static String updateShortcut(String shortcutId, String gifPath) {
        Log.d("shortcut", "updateShortcut: update shortcut with id" + shortcutId + " and image " + gifPath);
        return Shortcuts.update(shortcutId, gifPath);
    }

    public final void TryNotifyUnityShortcut() {
        // The flag is cleared before sending, so one creation gives one ShortcutCreated; when
        // DeviceInfo.IsMiUI is true the message is delayed 3000 ms.
        if (forceNotifyUnityShortcut) {
            forceNotifyUnityShortcut = false;
            if (DeviceInfo.IsMiUI(this)) {
                handler.postDelayed(() -> UnityPlayer.UnitySendMessage("NativePluginListener", "ShortcutCreated", ""), 3000);
            } else {
                UnityPlayer.UnitySendMessage("NativePluginListener", "ShortcutCreated", "");
            }
        }

        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        Log.d("shortcut", "TryNotifyUnityShortcut: pinnedShortcuts" + pinnedShortcuts.size());
        // Only the first pinned shortcut's id is reported; with no pinned shortcuts Unity gets
        // ShortcutRemoved.
        if (pinnedShortcuts.size() != 0) {
            UnityPlayer.UnitySendMessage("NativePluginListener", "ShortcutReplaced", pinnedShortcuts.get(0).getId());
        } else {
            UnityPlayer.UnitySendMessage("NativePluginListener", "ShortcutRemoved", "");
        }
    }

    @Unity
    public static void removeSplashImage() {
        Log.d(TAG, "removeSplashImage: remove splash called");
        // Assumes Unity's current activity is this class; any other type throws ClassCastException
        // here.
        final ExtendedPlayerActivity a = (ExtendedPlayerActivity) UnityPlayer.currentActivity;
        // With showFirstRunStartup false this stores false, and removeSplash still removes the
        // overlay through its !showFirstRunStartup test.
        gubiVideoEnded = showFirstRunStartup;
        a.runOnUiThread(a::removeSplash);
        // Called on the caller's thread right after queuing removeSplash, so it can run before the
        // overlay is actually gone.
        a.reportFullyDrawn();
    }

    private void reportCaughtCrash() {
        Intent intent = getIntent();
        // The "crashInfo" extra is passed to Unity's plugin error reporting only when present.
        String crashInfo = intent.getStringExtra("crashInfo");
        if (crashInfo != null) {
            UnityApplication.reportPluginError(crashInfo);
            Pog.INSTANCE.i(TAG, "crash handling complete");
        }
    }

    @Unity
    public static String getNativeLoadTime() {
        Log.d(TAG, "getNativeLoadTime: get native load time called");
        // Returns an empty string until onCreate has finished, since the field stays 0 until then.
        return nativeFinishedAt == 0 ? "" : Long.toString(nativeFinishedAt);
    }

    @Unity
    public static String getStartupTime() {
        Log.d(TAG, "getStartupTimes: get startup time called");
        // Returns an empty string if no onCreate has run yet in this process.
        return startedSplashAt == 0 ? "" : Long.toString(startedSplashAt);
    }

    public G4GUnityPlayer mUnityPlayer;


    public final String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as those in onResume, see the new intent
        // instead of the launch intent.
        this.setIntent(intent);
        this.mUnityPlayer.newIntent(intent);
        try {
            // A ClassNotFoundException from the shim is logged and the rest of the handling still
            // runs.
            MessagingActivityShim.onNewIntent(this, intent);
        } catch (ClassNotFoundException e) {
            Pog.e(TAG, e);
        }
        handleAIExtras(intent, "onNewIntent");
    }

    @Unity
    public static void setAnrTimeout(int millis) {
        sSupervisor.setAnrTimeout(millis);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to Unity; all others take the normal dispatch
        // path, which ends in onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();

    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // The memory monitor sees every trim level, but Unity's lowMemory is called only for
        // TRIM_MEMORY_RUNNING_CRITICAL.
        memoryMonitor.trimMemory(level);

        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    private MemoryManager memoryMonitor;

    @Unity
    public static boolean shouldFreeMemory() {
        // Throws if the current activity is not this class or if memoryMonitor is not set yet.
        return ((ExtendedPlayerActivity) UnityPlayer.currentActivity).memoryMonitor.isLowMemory();
    }

    @Override
    public final void onResume() {
        super.onResume();
        saveAsLastActivity();

        // Uses the intent from setIntent in onNewIntent, so a notification tap that brought the
        // activity forward is seen here.
        Manager.trySetNotificationTappedIntent(getIntent());

        this.mUnityPlayer.resume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Skipped once removeVideoViewAndCleanup has nulled the view or its player is released.
        if (alphaMovieView != null && alphaMovieView.state != VideoPlayer.State.RELEASE) {
            // resume the video's GL render thread and wait until it runs again
            VideoPlayer.GLThread glThread = alphaMovieView.glThread;
            synchronized (VideoPlayer.glThreadLock) {
                Log.i("GLThread", "onResume tid=" + glThread.getId());
                glThread.requestPaused = false;
                glThread.requestRender = true;
                // renderComplete is cleared first, so the wait below waits for a new frame rather
                // than an earlier one.
                glThread.renderComplete = false;
                VideoPlayer.glThreadLock.notifyAll();
                // The main thread blocks until the GL thread exits, unpauses or finishes a frame;
                // an interrupt is re-flagged and the loop goes on.
                while (!glThread.exited && glThread.paused && !glThread.renderComplete) {
                    Log.i("Main thread", "onResume waiting for !mPaused.");
                    try {
                        VideoPlayer.glThreadLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            alphaMovieView.start();
        }
        // Posted rather than called, so the shortcut check runs after onResume returns.
        handler.post(this::TryNotifyUnityShortcut);
        handleAIExtras(getIntent(), "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared here and set in onStop, so consumeDidStop reports a stop only when no pause has
        // come after it.
        didStop.set(false);
        // onPause respects useRecentsSuppressor, while onStart calls the suppressor whenever it
        // exists.
        if (recentsSuppressor != null && useRecentsSuppressor) {
            recentsSuppressor.onPause();
        }
        if (alphaMovieView != null && alphaMovieView.state != VideoPlayer.State.RELEASE) {
            // pause the video's GL render thread and wait until it has paused
            VideoPlayer.GLThread glThread = alphaMovieView.glThread;
            synchronized (VideoPlayer.glThreadLock) {
                Log.i("GLThread", "onPause tid=" + glThread.getId());
                glThread.requestPaused = true;
                VideoPlayer.glThreadLock.notifyAll();
                // Waits until the GL thread reports paused or has exited, so it stops rendering
                // before the media player is paused.
                while (!glThread.exited && !glThread.paused) {
                    Log.i("Main thread", "onPause waiting for mPaused.");
                    try {
                        VideoPlayer.glThreadLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            MediaPlayer player = alphaMovieView.mediaPlayer;
            // Only a player in STARTED state is paused, and its state is then set to PAUSED.
            if (player != null && alphaMovieView.state == VideoPlayer.State.STARTED) {
                player.pause();
                alphaMovieView.state = VideoPlayer.State.PAUSED;
            }
        }
        // With resizable windows allowed, Unity keeps running through onPause and is paused in
        // onStop instead.
        if (MultiWindowSupport.getAllowResizableWindow(this)) return;
        this.mUnityPlayer.pause();
    }

    private boolean isDefinatelyNotAirtest = false;

    @Override
    public final void onStart() {

        // Starts supervision on later starts once the async check has found this is not an Airtest
        // run and supervision is still enabled.
        if (superviseAnrs && isDefinatelyNotAirtest) {
            sSupervisor.start();
        }
        super.onStart();
        if (recentsSuppressor != null) {
            recentsSuppressor.onStart();
        }
        // Mirrors onPause: Unity is resumed here only when resizable windows are allowed;
        // otherwise onResume does it.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) return;
        this.mUnityPlayer.resume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        didStop.set(true);
        // Stopped on every onStop; onStart or the async check must start it again.
        sSupervisor.stop();
        if (!MultiWindowSupport.getAllowResizableWindow(this)) return;
        this.mUnityPlayer.pause();

    }

    @Override
    public final void onDestroy() {
        // The Unity player is destroyed before the activity's own onDestroy runs.
        this.mUnityPlayer.destroy();
        super.onDestroy();
        VoiceChatHelper.cancelNotification();
    }

    @Override
    public final void onUnityPlayerQuitted() {

    }

    @Override
    public final void onUnityPlayerUnloaded() {

        // When Unity unloads, the task goes to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for volume keys leaves them to the system, which uses the music stream
        // set in onResume.
        if (isVolumeKey(keyCode))
            return false;

        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isVolumeKey(keyCode))
            return false;

        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Unity
    public static void toggleCrashHandler(boolean enabled) {
        // Throws NullPointerException if called before any onCreate has set crashHandler.
        crashHandler.setEnabled(enabled);
        // Disabling puts back the default handler that crashHandler replaced. sSupervisor keeps
        // crashHandler, which now hands its reports on to that handler.
        Thread.setDefaultUncaughtExceptionHandler(enabled ? crashHandler : crashHandler.defaultHandler);
    }

    public static boolean useRecentsSuppressor;
    private RecentAppsButtonSuppressor recentsSuppressor;

    @Unity
    public static void setRecentsSuppressorEnabled(boolean value, String toastOnSuppress) {
        // The flag changes at once, while the suppressor is created lazily on the handler, and
        // only once per activity; later calls just update its toast text.
        useRecentsSuppressor = value;
        ExtendedPlayerActivity a = (ExtendedPlayerActivity) UnityApplication.getUnityActivity();
        a.handler.post(() -> {
            if (a.recentsSuppressor == null) {
                a.recentsSuppressor = new RecentAppsButtonSuppressor(a, null);
            }
            a.recentsSuppressor.setOnSuppressToast(toastOnSuppress);
        });
    }

    private static final String AI_WEBVIEW_ACTIVITY_CLASS_NAME = "com.pribelia.webview.MainActivity";

    @Unity
    public static void openAiWebview() {
        try {
            // The cast failure and other exceptions are caught by the outer try; a missing web
            // view class is caught inside the UI lambda.
            ExtendedPlayerActivity a = (ExtendedPlayerActivity) UnityPlayer.currentActivity;
            Log.i(TAG, "openAiWebview activity: " + a);

            a.runOnUiThread(() -> {
                try {
                    // The activity is looked up by name at run time, so a build without that class
                    // only logs the ClassNotFoundException.
                    Class aIWebViewClass = Class.forName(AI_WEBVIEW_ACTIVITY_CLASS_NAME);
                    Intent intent = new Intent(a, aIWebViewClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("EXTRA_FROM_UNITY", true);
                    Log.i(TAG, "openAiWebview with intent: " + intent);
                    a.startActivity(intent);
                    a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (ClassNotFoundException e) {
                    Log.i(TAG, "openAiWebview RIP: " + e);
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "Exception in openAiWebview: " + e);
        }
    }

    private void handleAIExtras(Intent intent, String from) {
        PribeLiaExtrasHandler.handleAIExtras(intent, from);
    }

    @Unity
    public static void setProgress(float value) {
        Log.d(TAG, "setProgress called with " + value);
        final ExtendedPlayerActivity a = (ExtendedPlayerActivity) UnityPlayer.currentActivity;
        // startupComplete is set on the caller's thread before the UI work is queued, so
        // cleanupAfterVideoEnded can see it at once.
        if (value >= 1.0f) {
            startupComplete = true;
        }
        a.runOnUiThread(() -> {
                    if (value >= 1.0f) {
                        // For a final value the bar is set to full 500 ms later, the theme
                        // switches, and removeSplash runs 800 ms after that, about 1300 ms in all;
                        // smaller values update the bar straight away.
                        a.handler.postDelayed(
                                () -> {
                                    a.binding.setLoadingProgress(value);
                                    a.setTheme(com.torvozo.util.R.style.Fullscreen_BlackBackground);
                                    a.handler.postDelayed(a::removeSplash, 800);
                                },
                                500
                        );
                    } else {
                        a.binding.setLoadingProgress(value);
                    }
                }
        );
    }

    @Unity
    public static void stopAnrSupervision() {
        UnityApplication.getUnityActivity().runOnUiThread(() -> {
            // Clearing superviseAnrs stops onStart and the async check from starting the
            // supervisor again.
            superviseAnrs = false;
            sSupervisor.stop();
        });
    }
}
