/*
 * Receives SMS Retriever broadcasts and forwards each status and message as an SMSResult over one
 * shared channel. ensureRegistered registers the receiver at most once per process and returns
 * that channel, and callers receive from it.
 */
package com.torvozo.phonenumber

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.torvozo.util.Pog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.channels.Channel

object SMSReceiver : BroadcastReceiver() {

    private var registered: Boolean = false
    private val channel = Channel<SMSResult>()

    fun ensureRegistered(applicationContext: Context): Channel<SMSResult> {
        // The registered flag makes repeated calls a no-op. Only senders that hold
        // SmsRetriever.SEND_PERMISSION can deliver to this exported receiver.
        if (!registered) {
            ContextCompat.registerReceiver(
                applicationContext,
                this,
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null,
                ContextCompat.RECEIVER_EXPORTED
            )
            registered = true
        }

        return channel
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) {
            return
        }
        val extras = intent.extras ?: return
        val status: Status = extras[SmsRetriever.EXTRA_STATUS] as Status
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
        val result = SMSResult(status, message)
        // The channel is unbuffered, so a result gets through only if a caller is already
        // suspended in receive. Otherwise the send fails and the result is only logged.
        val trySend = channel.trySend(result)
        if (trySend.isFailure) {
            Pog.w(
                "SMSRetriever",
                "Failed to send SMSResult to channel: ${trySend.exceptionOrNull()}",
                "Result was $result"
            )
        }
    }
}
