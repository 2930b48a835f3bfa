package com.torvozo.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays Unity's part in tests: its activity, and its main thread "UnityMain" where init() runs. */
public final class UnityHost {
    private static HandlerThread unityMain;
    /** The controller of the activity that start() made. */
    public static ActivityController<Activity> controller;

    /** The Unity player activity's base class. */
    public static class Activity extends BestFullscreenActivity {
    }

    /** A started BestFullscreenActivity as Unity's current activity; recorded messages cleared. */
    public static BestFullscreenActivity start() {
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        BestFullscreenActivity activity = controller.get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** Calls UnityApplication.init() on "UnityMain" as Unity does (init itself runs once a process). */
    public static void init() throws Exception {
        if (unityMain == null) {
            unityMain = new HandlerThread("UnityMain");
            unityMain.start();
        }
        onUnityMain(UnityApplication::init);
        UnityApplication.INSTANCE.setUnityMainHandler(new Handler(unityMain.getLooper()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the task on "UnityMain" after everything posted there before it, and waits. */
    public static void onUnityMain(Runnable task) throws Exception {
        FutureTask<Object> future = new FutureTask<>(task, null);
        new Handler(unityMain.getLooper()).post(future);
        future.get(5, TimeUnit.SECONDS);
    }
}
