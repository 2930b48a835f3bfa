// Stand-in for the notifications plug-in's ScheduledNotificationsRestorer (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object ScheduledNotificationsRestorer {
    /** Cancels the alarm of a scheduled notification (the same PendingIntent that scheduled it). */
    @JvmStatic
    fun cancel(context: Context, id: Int) {
        val pendingIntent = PendingIntent.getBroadcast(context, id,
            Intent(context, AlarmBroadcastReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
        pendingIntent.cancel()
    }
}
