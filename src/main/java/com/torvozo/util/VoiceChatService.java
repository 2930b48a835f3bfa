/*
 * Foreground service that keeps an ongoing voice chat notification up while it runs.
 * Companion.start passes a title and text as intent extras to onStartCommand, which replaces a
 * missing extra with L.INSTANCE.get("Voice Chat") and calls startForeground with the built
 * notification. onCreate registers the notification channel and stores a weak reference to the
 * instance; Companion.stop uses that reference to call stopSelf, and onDestroy clears it.
 */
package com.torvozo.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torvozo.L;

import java.lang.ref.WeakReference;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public final class VoiceChatService extends Service {
  public static final String TAG = "VoiceChatService";

  private static final String notificationChannelId = "voicechat";

  /**
   * Held weakly so the static field cannot keep a destroyed service in memory; it is null before
   * onCreate and after onDestroy.
   */
  private static WeakReference<Service> instance;

  public static final Companion Companion = new Companion();

  private final Notification createNotification(Context context, String contentTitle, String contentText) {
    // Tapping the notification opens the app's launch activity; FLAG_IMMUTABLE is required for
    // PendingIntents on Android 12 and later.
    PendingIntent contentIntent = PendingIntent.getActivity(
        context,
        0,
        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
    builder.setOngoing(true);
    builder.setOnlyAlertOnce(true);
    builder.setPriority(Notification.PRIORITY_HIGH);
    builder.setSmallIcon(R.drawable.athene_icon);
    builder.setContentTitle(contentTitle);
    builder.setContentText(contentText);
    builder.setContentIntent(contentIntent);
    return builder.build();
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // The service is only started, never bound, so binding returns null.
    return null;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    Pog.INSTANCE.i(TAG, "created");
    instance = new WeakReference<>(this);

    String title = L.INSTANCE.get("Voice Chat");
    // Creating a channel with an existing id does not add a duplicate, so this can run on every
    // onCreate.
    NotificationChannel channel = new NotificationChannel(notificationChannelId, title, NotificationManager.IMPORTANCE_DEFAULT);
    NotificationManagerCompat.from(this).createNotificationChannel(channel);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    instance = null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent skips startForeground, so no notification is posted for that start.
    if (intent != null) {
      String title = intent.getStringExtra("note_title");
      if (title == null) {
        title = L.INSTANCE.get("Voice Chat");
      }
      String content = intent.getStringExtra("note_content");
      if (content == null) {
        content = L.INSTANCE.get("Voice Chat");
      }
      startForeground(StickyNotifications.voiceChatId, createNotification(this, title, content));
    }
    // START_NOT_STICKY means the system does not recreate the service after its process is killed;
    // only another start call brings it back.
    return START_NOT_STICKY;
  }

  public static final class Companion {
    private Companion() {}

    public static void start(Context context, String title, String content) {
      Context appContext = context.getApplicationContext();
      Intent service = new Intent(appContext, VoiceChatService.class);
      service.putExtra("note_title", title);
      service.putExtra("note_content", content);
      appContext.startService(service);
    }

    /**
     * Does nothing if no instance is alive or the referenced service has been collected.
     */
    public static void stop() {
      WeakReference<Service> reference = instance;
      if (reference != null) {
        Service service = reference.get();
        if (service != null) {
          service.stopSelf();
        }
      }
    }
  }
}
