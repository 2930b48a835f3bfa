/*
 * Keeps a foreground service with an ongoing notification alive while streaming, offering Stop and
 * Mute/Unmute buttons. start() stores a weak reference to the streamer and starts the service;
 * onCreate registers the non-exported ControlButtons receiver, creates the channel, calls
 * startForeground and only then records the instance that stop() and updateNotification() reach
 * through. Notification buttons send package-scoped broadcasts that ControlButtons handles, either
 * stopping the streamer (or the service once the streamer is gone) or toggling the shared
 * Microphone. If setup throws, isBroken makes onStartCommand stop the service again.
 */
package com.torvozo.corecamera

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.torvozo.L
import com.torvozo.corecamera.capture.Microphone
import com.torvozo.corecamera.recorder.RtmpSurfaceStreamer
import com.torvozo.util.Pog
import com.torvozo.util.R

import java.lang.ref.WeakReference

class StreamerService : Service() {
    companion object {
        const val TAG = "StreamerService"
        private const val notificationId = 43434
        private const val notificationChannelId = "livestreaming"
        /**
         * Held weakly so the service never keeps the streamer alive; cleared by the first
         * STOP_ACTION, so a second Stop tap stops the service itself.
         */
        private var streamerRef: WeakReference<RtmpSurfaceStreamer>? = null
        /**
         * Assigned only at the end of a successful onCreate and cleared in onDestroy, so instance
         * is null whenever no working service exists.
         */
        private var weakInstance: WeakReference<StreamerService>? = null
        val instance: StreamerService?
            get() = weakInstance?.get()
        fun start(context: Context, streamer: RtmpSurfaceStreamer) {
            val context = context.applicationContext
            val intent = Intent(context, StreamerService::class.java)
            // Stored before startService so the reference is already set when the receiver later
            // reads it.
            streamerRef = WeakReference(streamer)
            context.startService(intent)
        }

        /**
         * Does nothing when no instance is recorded, for example after onCreate failed.
         */
        fun stop() {
            instance?.stopSelf()
        }
    }

    // set when onCreate failed, so the service stops itself once started
    private var isBroken: Boolean = false
    /**
     * Lets onDestroy skip unregisterReceiver when registration never happened, since unregistering
     * an unknown receiver throws IllegalArgumentException.
     */
    private var receiverRegistered = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Pog.w(TAG, "giving controller to streamer")
        try {
            // The receiver is registered before startForeground so the notification buttons have a
            // handler as soon as they appear; RECEIVER_NOT_EXPORTED limits it to broadcasts from
            // this app.
            val filter = streamController.getFilter()
            ContextCompat.registerReceiver(
                this, streamController, filter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true
            giveController()
            weakInstance = WeakReference(this)
        } catch (e: Exception) {
            isBroken = true
            when (e) {
                is UninitializedPropertyAccessException, is NullPointerException -> {
                    // there's no activity - stop ASAP.
                    Pog.i(TAG, "there is no Unity Activity - stopping service immediately", e)
                }
                else -> {
                    Pog.wtf(TAG, e, "Failed to create StreamerService (for some unexpected reason)")
                }
            }
            // onStartCommand may still run after this, and isBroken makes it call stopSelf again.
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        weakInstance = null
        if (receiverRegistered) unregisterReceiver(streamController)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (isBroken) {
            stopSelf()
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY
    }

    /**
     * Initialised during construction, before onCreate runs, so onCreate and the notification
     * builders can already use it.
     */
    private val streamController = ControlButtons()

    inner class ControlButtons : BroadcastReceiver() {
        // These strings are shared by getFilter and the intents built in stopButton and
        // toggleMicMuteButton, so all three must stay in agreement.
        val STOP_ACTION = "STOP_ACTION"
        val TOGGLE_MUTE_ACTION = "TOGGLE_MUTE_ACTION"

        fun getFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(STOP_ACTION)
                addAction(TOGGLE_MUTE_ACTION)
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent?.action == null) {
                return
            }
            when (intent.action) {
                STOP_ACTION -> {
                    // Read-and-clear: the first stop asks the streamer to stop, while a missing or
                    // already cleared reference stops the service instead.
                    val streamer = streamerRef?.get()
                    streamerRef = null
                    if (streamer == null) {
                        stopSelf()
                    } else {
                        streamer.stop()
                    }
                }
                TOGGLE_MUTE_ACTION -> {
                    // The current mic state picks the direction: running means mute (stop), not
                    // running means unmute (start).
                    val shouldStartMic = !Microphone.instance.isRunning()
                    Pog.i(TAG, TOGGLE_MUTE_ACTION, "shouldStartMic", shouldStartMic)
                    if (shouldStartMic) {
                        if (ContextCompat.checkSelfPermission(
                                this@StreamerService, Manifest.permission.RECORD_AUDIO
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // don't have permission yet
                            return
                        }
                        // A previous positive rate is reused, for example 44100 stays 44100; 0 or
                        // a negative value falls back to
                        // Creator.INSTANCE.getUnityOutputSampleRate().
                        val sampleRate = if (Microphone.instance.sampleRate > 0) {
                            Microphone.instance.sampleRate
                        } else {
                            Creator.INSTANCE.getUnityOutputSampleRate()
                        }
                        Microphone.instance.start(sampleRate)
                    } else {
                        Microphone.instance.stop()
                    }
                }
            }
        }
    }

    private fun stopButton(): NotificationCompat.Action {
        val stopIntent = Intent(streamController.STOP_ACTION).setPackage(packageName)
        val pendingStopIntent = PendingIntent.getBroadcast(
            applicationContext, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE
        )
        val icon = 0
        val title = L.get("Stop streaming")
        return NotificationCompat.Action(
            icon, title, pendingStopIntent
        )
    }

    private fun toggleMicMuteButton(): NotificationCompat.Action {
        val icon = 0
        // The label reflects the mic state when the notification is built; it only changes when
        // updateNotification rebuilds it.
        val title = L.get(
            if (Microphone.instance.isRunning()) "Mute" else "Unmute"
        )
        val stopIntent = Intent(streamController.TOGGLE_MUTE_ACTION).setPackage(packageName)
        // Both buttons use request code 0, but their intents differ in action, so they resolve to
        // distinct PendingIntents.
        val pendingStopIntent = PendingIntent.getBroadcast(
            applicationContext, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Action(
            icon, title, pendingStopIntent
        )
    }

    private fun giveController() {
        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating a channel with the same id on later starts does not add a second channel.
        mNotificationManager.createNotificationChannel(
            NotificationChannel(
                notificationChannelId,
                L.get("Live"),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        // Uses the same notificationId that updateNotification posts under, so updates replace
        // this notification.
        startForeground(notificationId, createNotification())
    }

    private fun createNotification(): Notification {
        val pm: PackageManager = packageManager
        val appStartIntent = pm.getLaunchIntentForPackage(packageName)
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0;
        // FLAG_IMMUTABLE stops receivers from altering it.
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val launchIntent = PendingIntent.getActivity(this, 0, appStartIntent, flag)

        return NotificationCompat.Builder(this, notificationChannelId).apply {
            setOngoing(true)
            // Keeps rebuilds from updateNotification from alerting the user again.
            setOnlyAlertOnce(true)
            setSmallIcon(
                R.drawable.athene_icon
            )
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentTitle(L.get("Live"))
            setContentText(L.get("You're livestreaming"))
            setContentIntent(launchIntent)
            addAction(stopButton())
            addAction(toggleMicMuteButton())
        }.build()
    }

    /**
     * Rebuilds the whole notification so the Mute/Unmute label matches the current mic state.
     */
    fun updateNotification() {
        NotificationManagerCompat.from(this).notify(notificationId, createNotification())
    }
}
