// Stand-in for the notifications plug-in's Manager (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.torvozo.util.BuildType
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject

/** The notifications plug-in: settings from Unity, scheduling, building and tapped notifications. */
object Manager {
    const val EXTRA_ID = "universal.tools.notifications.__id"
    const val EXTRA_USER_DATA = "universal.tools.notifications.__user_data"
    const val EXTRA_OPEN_URL = "universal.tools.notifications.__open_url"
    const val DEFAULT_CHANNEL = "default"
    const val SHOW_WHEN_IN_BACKGROUND = 0
    const val SHOW_ALWAYS = 1
    const val UNITY_OBJECT = "UTNotificationsManager"
    private const val SCHEDULED_IDS = "SCHEDULED_NOTIFICATION_IDS"
    private const val PUSH_ID = "NEXT_PUSH_NOTIFICATION_ID"

    /** Manufacturers whose notification shade shows custom notifications expanded. */
    private val alwaysExpandedManufacturers = setOf("xiaomi")

    @JvmField
    var m_useWakeupAlarm = false

    private fun prefs(context: Context) = ManagerExt.getSharedPreferences(context)

    /**
     * Stores the settings Unity gives; [notificationProfilesJson] is a JSON array of
     * {"id", "name", "importance"} that become notification channels.
     */
    @JvmStatic
    fun initialize(willHandleReceivedNotifications: Boolean, startId: Int, incrementalId: Boolean,
                   showNotificationsMode: Int, showLatestNotificationsOnly: Boolean,
                   notificationProfilesJson: String, useWakeupAlarm: Boolean) {
        val context = ManagerExt.applicationContext
        val prefs = prefs(context)
        m_useWakeupAlarm = useWakeupAlarm
        prefs.edit()
            .putBoolean("WILL_HANDLE_RECEIVED_NOTIFICATIONS", willHandleReceivedNotifications)
            .putInt(PUSH_ID, maxOf(prefs.getInt(PUSH_ID, startId), startId))
            .putBoolean("INCREMENTAL_ID", incrementalId)
            .putInt("SHOW_NOTIFICATIONS_MODE", showNotificationsMode)
            .putBoolean("SHOW_LATEST_NOTIFICATIONS_ONLY", showLatestNotificationsOnly)
            .putBoolean("INITIALIZED", true)
            .apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val profiles = if (notificationProfilesJson.isBlank()) JSONArray() else JSONArray(notificationProfilesJson)
            val channels = mutableListOf(NotificationChannel(DEFAULT_CHANNEL, "Default",
                NotificationManager.IMPORTANCE_DEFAULT))
            for (i in 0 until profiles.length()) {
                val p = profiles.getJSONObject(i)
                channels.add(NotificationChannel(p.getString("id"), p.optString("name", p.getString("id")),
                    p.optInt("importance", NotificationManager.IMPORTANCE_DEFAULT)))
            }
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannels(channels)
        }
    }

    @JvmStatic
    fun notificationsEnabled(context: Context) = prefs(context).getBoolean("INITIALIZED", false)

    /** True when a notification may show now: always-show mode, a debug build or the app in the background. */
    @JvmStatic
    fun checkShowMode(context: Context) =
        prefs(context).getInt("SHOW_NOTIFICATIONS_MODE", SHOW_WHEN_IN_BACKGROUND) == SHOW_ALWAYS ||
            BuildType.INSTANCE.debug ||
            !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    @JvmStatic
    fun manufacturerSupportsAlwaysExpanded() = Build.MANUFACTURER.lowercase() in alwaysExpandedManufacturers

    /** The id a push notification without its own id gets: the start id, counted up if incremental. */
    @JvmStatic
    fun nextPushNotificationId(context: Context): Int {
        val prefs = prefs(context)
        val id = prefs.getInt(PUSH_ID, 0)
        if (prefs.getBoolean("INCREMENTAL_ID", false)) prefs.edit().putInt(PUSH_ID, id + 1).apply()
        return id
    }

    @JvmStatic
    fun getStoredScheduledNotificationIdsString(context: Context): String? =
        prefs(context).getString(SCHEDULED_IDS, "")

    @JvmStatic
    fun storeScheduledNotificationId(context: Context, notification: UTNotification) {
        val stored = getStoredScheduledNotificationIdsString(context).orEmpty()
        val idString = notification.id.toString()
        if (idString !in stored.split(",")) {
            prefs(context).edit()
                .putString(SCHEDULED_IDS, if (stored.isEmpty()) idString else "$stored,$idString").apply()
        }
    }

    @JvmStatic
    fun buildPendingIntentForScheduledNotification(context: Context, notification: UTNotification): PendingIntent =
        PendingIntent.getBroadcast(context, notification.id,
            Intent(context, AlarmBroadcastReceiver::class.java).putExtras(notification.toBundle()),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    @JvmStatic
    fun hideAllNotifications(context: Context) =
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()

    @JvmStatic
    internal fun buildNotification(context: Context, notification: UTNotification, bitmap: Bitmap?,
                                   info: NotificationDeliveryInfo): android.app.Notification {
        val tapIntent = Intent().putExtra(EXTRA_ID, notification.id)
            .putExtra(EXTRA_USER_DATA, notification.userDataBundle())
        notification.userData?.get("open_url")?.let { tapIntent.putExtra(EXTRA_OPEN_URL, it) }
        val builder = NotificationCompat.Builder(context, notification.channelId ?: DEFAULT_CHANNEL)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(notification.title)
            .setContentText(notification.text)
            .setWhen(info.receivedAtSystemTimeMillis)
            .setAutoCancel(true)
            .setContentIntent(ManagerExt.createContentPendingIntent(context, notification.id, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // The custom styles show the image as the image styles do.
        when (info.style) {
            UTNotificationStyle.AndroidCanExpandText ->
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(notification.text))
            UTNotificationStyle.WhisperWithAvatar -> builder.setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.text))
            else -> builder.setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }
        return builder.build()
    }

    /** Sends a tapped notification's id and user data to Unity once; other intents are ignored. */
    @JvmStatic
    fun trySetNotificationTappedIntent(intent: Intent?) {
        if (intent == null || !intent.hasExtra(EXTRA_ID)) return
        val userData = intent.getBundleExtra(EXTRA_USER_DATA)
        val json = JSONObject().put("id", intent.getIntExtra(EXTRA_ID, 0))
            .put("userData", JSONObject().apply { userData?.keySet()?.forEach { put(it, userData.getString(it)) } })
        intent.removeExtra(EXTRA_ID)
        intent.removeExtra(EXTRA_USER_DATA)
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnNotificationTapped", json.toString())
    }
}
