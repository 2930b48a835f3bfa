/*
 * Fetches the Play install referrer and passes it to Unity, saving it in a DataStore so it is
 * fetched from Play only once per install. applicationStarted starts a coroutine on the activity's
 * lifecycle scope and waits for the resumed state. It then sends the cached value if one exists;
 * otherwise it connects with retries, reads the referrer, stores it and sends it. Each connection
 * attempt's response code also goes to Unity by name, and both kinds of message wait for
 * nativePluginListenerReady before sending.
 */
package com.torvozo.iap

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.torvozo.util.Pog
import com.torvozo.util.SharedDataStore
import com.torvozo.util.UnityApplication
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

object InstallReferrerHelper {

    private const val TAG = "InstallReferrerHelper"

    /**
     * Called before the first connection and again between retries, so no connection attempt
     * starts while the activity is in the background.
     */
    suspend fun ensureResumed(activity: ComponentActivity) {
        // suspends until the activity has been resumed
        activity.lifecycleScope.launchWhenResumed {}.join()
    }

    fun applicationStarted(activity: ComponentActivity) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            ensureResumed(activity)

            val dataStore = SharedDataStore.getDataStore(activity)
            // Once a value is written below it is never removed here, so every later launch takes
            // this branch and never contacts the Play service.
            val installReferrerFromCache = dataStore.data.first()[SharedDataStore.installReferrerKey]
            if (installReferrerFromCache != null) {
                sendReferrerToUnity(installReferrerFromCache)
                return@launch
            }

            val referrer = try {
                // can return null here
                val client = connectWithRetry(activity) ?: return@launch
                // The finally ends the connection whether reading succeeds or throws; a throw
                // reaches the outer catch, which reports "UNEXPECTED_EXCEPTION: " plus the message
                // to Unity and sends no referrer.
                try {
                    client.installReferrer.installReferrer
                } finally {
                    client.endConnection()
                }
            } catch (e: Throwable) {
                Pog.e(TAG, e)
                sendConnectionResponseToUnity("UNEXPECTED_EXCEPTION: ${e.message}")
                return@launch
            }

            // save to disk so next launch is supplied instantly
            SharedDataStore.getDataStore(activity).edit {
                it[SharedDataStore.installReferrerKey] = referrer
            }

            sendReferrerToUnity(referrer!!)
        }
    }

    //---

    suspend fun sendReferrerToUnity(referrer: String) {
        // wait until Unity's NativePluginListener is ready
        UnityApplication.nativePluginListenerReady.join()
        Log.i(TAG,"sendReferrerToUnity $referrer")
        UnityApplication.sendMessage("NativePluginListener", "OnInstallReferrer", referrer)
    }

    suspend fun sendConnectionResponseToUnity(message: String) {
        // wait until Unity's NativePluginListener is ready
        UnityApplication.nativePluginListenerReady.join()
        Log.i(TAG,"sendConnectionResponseToUnity $message")
        UnityApplication.sendMessage("NativePluginListener", "OnInstallReferrerConnection", message)
    }

    //---

    /** @return InstallReferrerClient if connected to Google Play, null if failed */
    private suspend fun connectWithRetry(activity: ComponentActivity): InstallReferrerClient? {

        // One client serves every attempt in a call; each path out either returns it connected or
        // ends its connection first.
        val installReferrerClient = InstallReferrerClient.newBuilder(activity.applicationContext).build()

        // stop trying after 7 attempts
        val retryDelay = longArrayOf(
            500L,
            1_000,
            4_000,
            16_000,
            42_000,
            120_000,
            240_000, // total: 423.5 seconds, which is over 7 minutes
        )

        // Only SERVICE_UNAVAILABLE and SERVICE_DISCONNECTED retry, waiting the current array entry
        // first: a third such failure waits 4,000 ms before the fourth attempt. After the seventh
        // failure waits 240 s, the loop ends and null is returned. Any other code, such as
        // FEATURE_NOT_SUPPORTED, stops at once without a retry.
        for (delayTime in retryDelay) {
            val connectResponse = connect(installReferrerClient)
            sendConnectionResponseToUnity(responseCodeToName(connectResponse))

            when (connectResponse) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    // give the client a moment if it is not ready yet
                    if (!installReferrerClient.isReady) {
                        delay(1_000)
                    }
                    return installReferrerClient
                }
                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE,
                InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> {
                    // wait, then retry only once the activity is resumed
                    delay(delayTime)
                    ensureResumed(activity)
                }
                else -> {
                    installReferrerClient.endConnection()
                    return null
                }
            }
        }
        installReferrerClient.endConnection()
        return null
    }

    /**
     * Turns the callback API into a suspending call. Only the setup callback completes the
     * deferred, so await resumes with that response code, and a later disconnect callback has no
     * effect.
     */
    private suspend fun connect(installReferrerClient: InstallReferrerClient): Int {
        val continuationResult = CompletableDeferred<Int>()

        // is async call
        installReferrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                continuationResult.complete(responseCode)
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })

        return continuationResult.await()
    }
}

/**
 * Codes not listed map to "UNKNOWN_RESPONSE_CODE" followed by the number; for example, 9 becomes
 * "UNKNOWN_RESPONSE_CODE9".
 */
internal fun responseCodeToName(responseCode: Int): String {
    return when(responseCode) {
        InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR        -> "DEVELOPER_ERROR"
        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED  -> "FEATURE_NOT_SUPPORTED"
        InstallReferrerClient.InstallReferrerResponse.OK                     -> "OK"
        InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR       -> "PERMISSION_ERROR"
        InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED   -> "SERVICE_DISCONNECTED"
        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE    -> "SERVICE_UNAVAILABLE"
        else -> "UNKNOWN_RESPONSE_CODE$responseCode"
    }
}
