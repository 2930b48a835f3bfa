/*
 * Starts a one-shot SMS retrieval for Unity and reports the outcome to an ISMSListener on the
 * Unity main thread. Each call cancels the previous listening job and launches a coroutine in the
 * Unity activity's lifecycle scope. That coroutine runs listenForOneMessage, so a newer call
 * always takes over from an older one.
 */
package com.torvozo.phonenumber

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.awaitVoid
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

object SMSRetriever {

    /**
     * The initial SupervisorJob is active, so the first call cancels it before replacing it.
     */
    private var listening: Job = SupervisorJob()

    @Unity
    @JvmStatic
    fun listenForMessageAndCallback(receiver: ISMSListener) {
        if (listening.isActive) {
            listening.cancel() //cancel the previous (thus the invokeOnCompletion handler)
        }

        listening = UnityApplication.unityActivity.lifecycleScope.launch {
            val result : SMSResult = try {
                listenForOneMessage(UnityApplication.appContext)
            } catch (exception: Exception) {
                // Cancellation is not reported here because the completion handler sends the
                // cancel callback.
                if ( exception !is CancellationException ) {
                    Pog.e(TAG, "SMSRetriever failed with exception: " + exception.message)
                    UnityApplication.runOnUnityMain {
                        receiver.onSmsReceived(exception.message ?: "Exception", "")
                    }
                }
                return@launch
            }

            Pog.i(TAG, "listenForMessageAndCallback ${result.status}")
            // The receiver gets the status code's name as its first argument, whether or not the
            // status is a success.
            val statusStr = CommonStatusCodes.getStatusCodeString(result.status.statusCode)


            if (!result.status.isSuccess) {
                Pog.i(TAG, "SMSRetriever failed with status: ${result.status}")
            }

            UnityApplication.runOnUnityMain {
                receiver.onSmsReceived(statusStr, result.message ?: "")
            }
        }

        // Only a cancelled job, such as one replaced by a newer call, sends the cancel message.
        listening.invokeOnCompletion {
            if (it is CancellationException) {
                UnityApplication.runOnUnityMain {
                    receiver.onSmsReceived("Canceled because another call was made to listenForMessageAndCallback", "")
                }
            }
        }
    }

    /**
     * Registers the receiver, then suspends until the retriever has started, then suspends until
     * one message arrives.
     */
    suspend fun listenForOneMessage(context: Context): SMSResult {
        val smsReceiver = SMSReceiver.ensureRegistered(context.applicationContext)

        val task = SmsRetriever.getClient(context).startSmsRetriever()

        awaitVoid(task)

        return smsReceiver.receive()
    }

    const val TAG = "SMSRetriever"
}
