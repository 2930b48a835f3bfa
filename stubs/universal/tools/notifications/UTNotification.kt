// Stand-in for the notifications plug-in's UTNotification (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

import android.os.Bundle
import org.json.JSONObject

/**
 * One notification of the plug-in, shown at once or scheduled. It travels in intent extras
 * ([toBundle], [fromBundle]) to the alarm receiver.
 */
data class UTNotification(
    @JvmField val id: Int,
    @JvmField val title: String?,
    @JvmField val text: String?,
    @JvmField val userData: Map<String, String>?,
    @JvmField val triggerAtSystemTimeMillis: Long,
    @JvmField val isRepeated: Boolean,
    @JvmField val intervalSeconds: Long,
    @JvmField val isScheduled: Boolean,
    @JvmField val channelId: String?,
    @JvmField val notificationType: String?,
    @JvmField val forcedStyle: UTNotificationStyle?,
    @JvmField val isFancyBackground: Boolean
) {
    fun toBundle() = Bundle().apply {
        putInt(Manager.EXTRA_ID, id)
        putString(PREFIX + "title", title)
        putString(PREFIX + "text", text)
        putBundle(Manager.EXTRA_USER_DATA, userDataBundle())
        putLong(PREFIX + "trigger_at", triggerAtSystemTimeMillis)
        putBoolean(PREFIX + "repeated", isRepeated)
        putLong(PREFIX + "interval", intervalSeconds)
        putBoolean(PREFIX + "scheduled", isScheduled)
        putString(PREFIX + "channel", channelId)
        putString(PREFIX + "type", notificationType)
        putString(PREFIX + "style", forcedStyle?.name)
        putBoolean(PREFIX + "fancy", isFancyBackground)
    }

    fun userDataBundle() = Bundle().apply { userData?.forEach { (k, v) -> putString(k, v) } }

    internal fun toReceivedJsonString(info: NotificationDeliveryInfo): String = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("text", text)
        .put("userData", JSONObject(userData ?: emptyMap<String, String>()))
        .put("notificationProfile", channelId)
        .put("notificationType", notificationType)
        .put("triggerAtSystemTimeMillis", info.triggerAtSystemTimeMillis)
        .put("receivedAtSystemTimeMillis", info.receivedAtSystemTimeMillis)
        .put("shouldBeSeen", info.shouldBeSeen)
        .put("imageName", info.imageName)
        .put("channelId", info.channelId)
        .put("screenInteractive", info.screenInteractive)
        .put("style", info.style.name)
        .put("notShownReason", info.notShownReason?.name)
        .toString()

    companion object {
        private const val PREFIX = "universal.tools.notifications.__"

        @JvmStatic
        fun fromBundle(b: Bundle): UTNotification {
            val data = b.getBundle(Manager.EXTRA_USER_DATA)
            return UTNotification(b.getInt(Manager.EXTRA_ID), b.getString(PREFIX + "title"),
                b.getString(PREFIX + "text"), data?.keySet()?.associateWith { data.getString(it) ?: "" },
                b.getLong(PREFIX + "trigger_at"), b.getBoolean(PREFIX + "repeated"),
                b.getLong(PREFIX + "interval"), b.getBoolean(PREFIX + "scheduled"),
                b.getString(PREFIX + "channel"), b.getString(PREFIX + "type"),
                b.getString(PREFIX + "style")?.let { UTNotificationStyle.tryParse(it) },
                b.getBoolean(PREFIX + "fancy"))
        }
    }
}
