// Stand-in for the notifications plug-in's NotificationBuilder (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package notification

import android.content.Context
import universal.tools.notifications.Manager
import universal.tools.notifications.UTNotification
import universal.tools.notifications.UTNotificationStyle

/** Makes a notification of a push message's data (sent at [sentTime]); all data is its user data. */
class NotificationBuilder(private val sentTime: Long, private val data: Map<String, String>) {
    fun build(context: Context) = UTNotification(
        data["id"]?.toIntOrNull() ?: Manager.nextPushNotificationId(context),
        data["title"], data["body"], data, sentTime, false, 0, false, data["channel_id"],
        data["type"] ?: "FCM_RemoteMessage", data["style"]?.let { UTNotificationStyle.tryParse(it) },
        data["fancy_background"] == "true")
}
