/*
 * Turns data-only FCM messages into local notifications through NotificationBuilder and
 * ManagerExt.postNotification. Errors are logged with Pog and do not block the hand-off, so the
 * parent ListenerService still receives each message.
 */
package universal.tools.notifications.firebase

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.annotation.Keep
import com.torvozo.util.Pog
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.cpp.ListenerService
import notification.NotificationBuilder
import universal.tools.notifications.ManagerExt

/**
 * FCM listener service that posts a local notification for data-only messages
 * before handing every message on to [ListenerService].
 */
@Keep
class MessageListenerService : ListenerService() {

	private fun printBundle(bundle: Bundle) {
		val iter: Iterator<*> = bundle.keySet().iterator()
		while (iter.hasNext()) {
			val key = iter.next() as String
			val value = bundle[key]
			Log.i(TAG, key + " = " + wrap(value))
		}
	}

	/**
	 * Strings are quoted so that surrounding spaces show in the log. A null value prints as
	 * "null".
	 */
	private fun wrap(o: Any?): String {
		return if (o is String) {
			"'$o'"
		} else o.toString()
	}

	override fun onMessageReceived(remoteMessage: RemoteMessage) {
		// Only messages without a notification payload but with data are handled here.
		if (remoteMessage.notification == null) {
			val data = remoteMessage.data
			// Messages with a notification payload or with empty data go straight to super.
			if (!data.isEmpty()) {
				val context: Context = applicationContext
				try {
					Pog.i(
						"UTN_RemoteNotifications",
						"Handling RemoteMessage with data.service = " + remoteMessage.data
							.getOrDefault("service", "(null)")
					)

					val sentTime = remoteMessage.sentTime

					NotificationBuilder(sentTime, remoteMessage.data)
						.build(context)
						.let { builtNotification -> ManagerExt.postNotification(context, builtNotification) }
				} catch (ex: Exception) {
					// The exception is caught here so that super still runs when building or
					// posting fails.
					Pog.e("UTN_RemoteNotifications", ex)
				}
			}
		}

		super.onMessageReceived(remoteMessage)
	}

	companion object {
		private const val TAG = "G4G_FCMListenerService"
	}
}
