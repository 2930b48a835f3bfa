/*
 * Shows the Play services phone-number hint picker and hands the chosen number to Unity through an
 * IPhoneNumberResult. prepare registers a result launcher on a host activity, and
 * promptToChoosePhoneNumber then builds a HintRequest and runs promptAndCallIntoUnity in that
 * activity's lifecycle scope. That coroutine launches the picker and suspends on a channel. The
 * result callback parses the activity result and sends the number, or null, into the channel, and
 * the number is then delivered on the Unity main thread.
 */
package com.torvozo.phonenumber

import android.annotation.SuppressLint
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

object PhoneNumberPrompt {

    private const val TAG = "PhoneNumberPrompt"

    @SuppressLint("StaticFieldLeak")
    private lateinit var activity: ComponentActivity
    private lateinit var resultLauncher: ActivityResultLauncher<IntentSenderRequest>

    // Delivers the picked phone number (or null) from the activity result callback to the waiting prompt.
    internal val channel = Channel<String?>()

    /**
     * Maps each activity result to a number or null. RESULT_OK takes the id of the Credential
     * extra, and cancellation and other codes are logged and give null. The channel is unbuffered,
     * so trySend delivers only while a prompt is suspended in receive.
     */
    private val callback = ActivityResultCallback<ActivityResult> {
        val rc = it.resultCode
        val phone: String? = when {
            rc == RESULT_OK -> {
                try {
                    it.data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)?.id
                } catch (e: Exception) {
                    Pog.wtf(TAG, e, "Getting phone number hint from result intent failed")
                    null
                }
            }
            rc == RESULT_CANCELED -> {
                Pog.i(TAG, "result: cancelled", it.data ?: "null data")
                null
            }
            else -> {
                Pog.w(TAG, "result failed", rc, it.data ?: "null data")
                null
            }
        }
        channel.trySend(phone)
    }

    @JvmStatic
    fun prepare(activity: ComponentActivity) {
        this.activity = activity
        this.resultLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), callback)
    }

    private suspend fun promptAndCallIntoUnity(
        request: HintRequest,
        result: IPhoneNumberResult
    ) {
        try {
            val options: CredentialsOptions = CredentialsOptions.DEFAULT
            val intent = Credentials.getClient(activity, options).getHintPickerIntent(request)
            // The receive starts before launch so that a receiver is already waiting when the
            // callback's trySend runs.
            val waitAsyncToGetUnityMainThreadReadyForSendingResult =
                activity.lifecycleScope.async { channel.receive() }
            resultLauncher.launch(
                IntentSenderRequest.Builder(
                    intent.intentSender
                ).build()
            )
            val phone = waitAsyncToGetUnityMainThreadReadyForSendingResult.await()
            // Delivered on Unity's main thread, and a null from a cancelled or failed pick is
            // passed as an empty string.
            UnityApplication.runOnUnityMain {
                result.receivePhoneHint(phone ?: "")
            }
        } catch (e: Throwable) {
            Pog.wtf(TAG, e, "Launching the GetPhoneNumberHintIntentRequest failed")
            UnityApplication.runOnUnityMain {
                result.receivePhoneHint("")
            }
        }
    }

    @Unity
    @JvmStatic
    fun promptToChoosePhoneNumber(onResult: IPhoneNumberResult) {

        val pickerConfig = CredentialPickerConfig.Builder()
            .setPrompt(1)
            .setShowAddAccountButton(false)
            .setShowCancelButton(true)
            .build()

        val mechanismThatMightBeIgnored = arrayOf<String>()

        // Request a (temporary) hint for phone number.
        val request: HintRequest = HintRequest.Builder()
            .setHintPickerConfig(pickerConfig)
            .setEmailAddressIdentifierSupported(false)
            .setPhoneNumberIdentifierSupported(true)
            .setAccountTypes(*mechanismThatMightBeIgnored)
            .build()
        // Runs once the activity is at least CREATED, and lifecycleScope cancels the coroutine
        // when the activity is destroyed.
        activity.lifecycleScope.launchWhenCreated {
            promptAndCallIntoUnity(request, onResult)
        }
    }
}
