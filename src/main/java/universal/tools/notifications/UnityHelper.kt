/*
 * Reports every notification channel as "id:importance" pairs joined by commas; colons and commas
 * in ids become underscores so both separators stay unambiguous, e.g. id "a:b" with importance 3
 * gives "a_b:3".
 */
package universal.tools.notifications

import android.app.NotificationManager
import android.content.Context
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication

object UnityHelper {
    @JvmStatic
    @JvmOverloads
    @Unity
    fun getNotificationChannelsInfo(context: Context = UnityApplication.appContext): String {

        val channels = context.getSystemService(NotificationManager::class.java)!!.notificationChannels
        val channelStrings = channels.map { ch -> ch.id.replace(":", "_").replace(",", "_") + ":" + ch.importance }
        return channelStrings.joinToString(",")
    }
}
