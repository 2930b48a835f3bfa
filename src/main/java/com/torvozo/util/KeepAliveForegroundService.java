/*
 * Runs a foreground service that shows an ongoing, low-priority notification until the recorded
 * activity resumes or stop is called. Companion.start records the activity weakly and starts the
 * service with the note text. onCreate creates the notification channel and observes that
 * activity's lifecycle, and onStartCommand promotes the service to the foreground. Tapping the
 * notification returns to the app: from API 31 by the package's launch intent, and earlier by a
 * broadcast that the service's own receiver answers by moving the activity's task to the front.
 */
package com.torvozo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Lazy;
import kotlin.ResultKt;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.LazyKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

public final class KeepAliveForegroundService extends Service implements LifecycleEventObserver {
    public static final String TAG = "KeepAliveFGService";
    /**
     * Static and weak, so the service never keeps the activity alive. Set by Companion.start and
     * read by onCreate, onDestroy, the tap setup and the receiver; null before the first start.
     */
    private static WeakReference<ComponentActivity> rootActivity;
    public static final Companion Companion = new Companion(null);
    /**
     * Set when observation begins on an already-resumed activity, so the replayed ON_RESUME does
     * not stop the service right after it starts.
     */
    private boolean skipFirstOnResumeEvent;

    private static final String notificationChannelId = "keepalive_foreground_service";

    /**
     * Registered only when the broadcast intent is first built; it handles that broadcast by
     * moving the recorded activity's task to the front.
     */
    private final BroadcastReceiver resumeAppReceiver;

    /**
     * Evaluating this Lazy also registers resumeAppReceiver, so registration happens at most once
     * per service instance.
     */
    private final Lazy<Intent> resumeAppBroadcastIntent$delegate;

    private final Lazy<Intent> resumeActivityIntent$delegate;

    /**
     * Lets the static stop reach the running service without binding; it is cleared in onDestroy.
     */
    private static WeakReference<Service> instance;

    /**
     * Built once per service; createNotification reuses it, so only the content text differs
     * between notifications.
     */
    private final Lazy builder$delegate;

    public KeepAliveForegroundService() {
        this.resumeAppBroadcastIntent$delegate = LazyKt.lazy(() -> resumeAppBroadcastIntent_delegate$lambda$0(this));
        this.resumeActivityIntent$delegate = LazyKt.lazy(() -> resumeActivityIntent_delegate$lambda$1(this));
        this.builder$delegate = LazyKt.lazy(() -> builder_delegate$lambda$3(this));
        this.resumeAppReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // A failure, including the null check on the activity manager, is logged here
                // instead of propagating out of onReceive.
                try {
                    Pog.INSTANCE.i("KeepAliveFGService", "resumeAppReceiver bringTaskToFront()");
                    moveTaskToFront();
                } catch(Exception e) {
                    Pog.INSTANCE.wtf("KeepAliveFGService", e, new Object[0]);
                }
            }

            // Compares each app task's id with the recorded activity's task id and moves the first
            // match to the front; nothing moves when the activity was collected or no task
            // matches.
            public final void moveTaskToFront() {
                Integer id;
                ActivityManager.AppTask matchingTask = null;
                Activity activity = rootActivity == null ? null : rootActivity.get();
                if(activity != null) {
                    id = activity.getTaskId();
                }
                else {
                    id = null;
                }
                Context context = KeepAliveForegroundService.this.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                ActivityManager activityManager = ContextCompat.getSystemService(context, ActivityManager.class);
                Intrinsics.checkNotNull(activityManager);
                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                Intrinsics.checkNotNullExpressionValue(appTasks, "getAppTasks(...)");
                for(ActivityManager.AppTask task: appTasks) {
                    int taskId = task.getTaskInfo().taskId;
                    // A null id matches no task, so the loop ends without a match.
                    if(id != null && taskId == id.intValue()) {
                        matchingTask = task;
                        break;
                    }
                }
                if(matchingTask != null) {
                    matchingTask.moveToFront();
                }
            }
        };
    }

    private final Intent getResumeAppBroadcastIntent() {
        return (Intent)this.resumeAppBroadcastIntent$delegate.getValue();
    }

    /**
     * Registers resumeAppReceiver for this action as a side effect, then builds the matching
     * broadcast intent.
     */
    private static final Intent resumeAppBroadcastIntent_delegate$lambda$0(KeepAliveForegroundService this$0) {
        IntentFilter g4gFilter = new IntentFilter("g4g.KeepAliveFGService");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the exported flag is required; RECEIVER_NOT_EXPORTED limits the receiver
            // to broadcasts from this app.
            ContextCompat.registerReceiver(this$0, this$0.resumeAppReceiver, g4gFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else {
            this$0.registerReceiver(this$0.resumeAppReceiver, g4gFilter);
        }
        Intent intent = new Intent();
        // Restricting the package keeps the broadcast inside this app, where the unexported
        // receiver can receive it.
        intent.setPackage(this$0.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("g4g.KeepAliveFGService");
        return intent;
    }

    private final Intent getResumeActivityIntent() {
        return (Intent)this.resumeActivityIntent$delegate.getValue();
    }

    private static final Intent resumeActivityIntent_delegate$lambda$1(KeepAliveForegroundService this$0) {
        // Used as the notification's tap target from API 31 onward.
        return this$0.getPackageManager().getLaunchIntentForPackage(this$0.getPackageName());
    }

    @Override  // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    public final NotificationCompat.Builder getBuilder() {
        return (NotificationCompat.Builder)this.builder$delegate.getValue();
    }

    private static final NotificationCompat.Builder builder_delegate$lambda$3(KeepAliveForegroundService this$0) {
        // This channel id must match the channel created in onCreate, which runs before
        // onStartCommand posts the notification.
        NotificationCompat.Builder base = new NotificationCompat.Builder(this$0, "keepalive_foreground_service");
        base.setOngoing(true);
        base.setOnlyAlertOnce(true);
        base.setPriority(NotificationCompat.PRIORITY_LOW);
        // VISIBILITY_SECRET keeps the notification off a secure lock screen.
        base.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        base.setSmallIcon(R.drawable.athene_icon);
        // The tap action is attached once, using whichever activity is recorded when the builder
        // is first read.
        return this$0.setResumeAppOnTap(base);
    }

    @Override  // android.app.Service
    public void onCreate() {
        super.onCreate();
        Pog.INSTANCE.i("KeepAliveFGService", "created");
        // Published first, so stop can find the service as soon as it exists.
        KeepAliveForegroundService.instance = new WeakReference<Service>(this);
        // Creating a channel that already exists does not reset it, so each onCreate can repeat
        // this.
        NotificationChannel channel = new NotificationChannel("keepalive_foreground_service", "Foreground task", NotificationManager.IMPORTANCE_LOW);
        NotificationManagerCompat.from(this).createNotificationChannel(channel);
        ComponentActivity activity = KeepAliveForegroundService.rootActivity == null ? null : KeepAliveForegroundService.rootActivity.get();
        if(activity != null) {
            Lifecycle lifecycle = activity.getLifecycle();
            if(lifecycle != null) {
                // Adding the observer delivers the activity's earlier events at once, so
                // onStateChanged may run here.
                lifecycle.addObserver(this);
            }
        }
    }

    @Override  // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so stop does nothing from this point on.
        KeepAliveForegroundService.instance = null;
        // unregisterReceiver throws when the receiver was never registered, which is the case
        // unless the broadcast intent was built (below API 31). The catch absorbs that exception,
        // so it comes after removeObserver.
        try {
            ComponentActivity activity = KeepAliveForegroundService.rootActivity == null ? null : KeepAliveForegroundService.rootActivity.get();
            if(activity != null) {
                if(!activity.isDestroyed()) {
                    activity.getLifecycle().removeObserver(this);
                }
            }
            this.unregisterReceiver(this.resumeAppReceiver);
        }
        catch(Throwable e) {
            // Wraps the throwable in a Kotlin Result and drops it; it is neither logged nor
            // rethrown.
            ResultKt.createFailure(e);
        }

    }

    @Override  // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-null intent posts the notification; a missing note_content extra falls back
        // to "In progress".
        if(intent != null) {
            String noteContent = intent.getStringExtra("note_content");
            // Every start command reuses the same notification id, so a repeated start replaces
            // the text instead of adding a notification.
            this.startForeground(StickyNotifications.keepAliveId, this.createNotification(noteContent == null ? "In progress" : noteContent));
        }
        // START_NOT_STICKY: the system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }

    private final Notification createNotification(String contentText) {
        NotificationCompat.Builder builder = this.getBuilder();
        builder.getClass();
        builder.setContentText(contentText);
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    @Unity
    public static void start(String noteContent) {
        KeepAliveForegroundService.Companion.start(noteContent);
    }

    @Unity
    public static void stop() {
        KeepAliveForegroundService.Companion.stop();
    }

    @Override  // androidx.lifecycle.LifecycleEventObserver
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(event, "event");
        // An activity that is already resumed when observed replays its events up to ON_RESUME; ignore that one.
        if(event == Lifecycle.Event.ON_CREATE && source.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            this.skipFirstOnResumeEvent = true;
        }
        // Any other ON_RESUME stops the service; onDestroy then removes this observer.
        if(event == Lifecycle.Event.ON_RESUME) {
            if(this.skipFirstOnResumeEvent) {
                this.skipFirstOnResumeEvent = false;
                return;
            }
            Pog.INSTANCE.i("KeepAliveFGService", "stopping because activity resumed");
            this.stopSelf();
        }
    }

    private final NotificationCompat.Builder setResumeAppOnTap(NotificationCompat.Builder builder) {
        // With no recorded activity, the builder gets no content intent and tapping does nothing.
        ComponentActivity activity = KeepAliveForegroundService.rootActivity == null ? null : KeepAliveForegroundService.rootActivity.get();
        if(activity != null) {
            // From API 31, notification trampolines can't start activities, so the tap launches
            // the launch intent directly. Earlier versions send the broadcast, which moves the
            // existing task to the front.
            PendingIntent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(activity, 555656, this.getResumeActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(activity, 555656, this.getResumeAppBroadcastIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(intent);
        }
        return builder;
    }

    public static final class Companion {
        @Unity
        public final void start(String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // Uses the activity returned by UnityApplication.getUnityActivity().
            start(UnityApplication.getUnityActivity(), message);
        }

        public final void start(ComponentActivity activity, String message) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(message, "message");
            Pog.INSTANCE.i("KeepAliveFGService", "start", message);
            // Set before startForegroundService because the service's onCreate and its tap setup
            // read it; any earlier activity is replaced.
            KeepAliveForegroundService.rootActivity = new WeakReference<>(activity);
            Context applicationContext = activity.getApplicationContext();
            Intent intent = new Intent(applicationContext, KeepAliveForegroundService.class);
            intent.putExtra("note_content", message);
            try {
                // The service must then call startForeground within a few seconds, which
                // onStartCommand does. If the system refuses the start, the exception is logged
                // and no service runs.
                applicationContext.startForegroundService(intent);
            } catch (ForegroundServiceStartNotAllowedException e) {
                Pog.INSTANCE.wtf("KeepAliveFGService", e, new Object[0]);
            }
        }

        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @Unity
        public final void stop() {
            Pog.INSTANCE.i("KeepAliveFGService", "stop");
            // Does nothing when no service exists or it has been collected; stopSelf leads to
            // onDestroy.
            Reference reference = KeepAliveForegroundService.instance;
            if (reference != null) {
                Service service = (Service) reference.get();
                if (service != null) {
                    service.stopSelf();
                }
            }
        }
    }
}
