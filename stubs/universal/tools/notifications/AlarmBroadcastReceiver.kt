// Stand-in for the notifications plug-in's AlarmBroadcastReceiver (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Shows a scheduled notification when its alarm fires; a repeated one is scheduled again. */
class AlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notification = UTNotification.fromBundle(intent.extras ?: return)
        if (notification.isRepeated) {
            ManagerExt.scheduleNotificationCommon(context, notification.copy(triggerAtSystemTimeMillis =
                notification.triggerAtSystemTimeMillis + notification.intervalSeconds * 1000))
        }
        val pending = goAsync()
        ManagerExt.postNotification(context, notification) { pending.finish() }
    }
}
