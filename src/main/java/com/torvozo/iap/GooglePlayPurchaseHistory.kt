/*
 * Fetches the Google Play purchase history for in-app products and subscriptions and reports it to
 * Unity as a JSON array of receipts. queryPurchaseHistory launches a coroutine on the main thread.
 * That coroutine uses connect to get a BillingClient, then queries INAPP and then SUBS history
 * through queryPurchaseHistoryAsync, each under a 30-second timeout, and turns every record into a
 * nested JSON receipt. The billingClient field also acts as a busy flag for a query in progress.
 * The finally block ends the connection, clears the field and hands either the payload or the
 * exception to sendOutcomeToUnity.
 */
package com.torvozo.iap

import android.content.Context

import androidx.annotation.Keep

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.GsonBuilder
import com.torvozo.util.Pog
import com.torvozo.util.UnityApplication
import com.torvozo.util.throwException
import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object GooglePlayPurchaseHistory : PurchasesUpdatedListener {
    const val TAG = "iap_history"

    var debugLogs = false

    private var billingClient: BillingClient? = null

    /**
     * Returns the stored client if there is one; otherwise it builds a client with this object as
     * purchases listener and stores it before awaiting setup, so the field marks work in progress.
     * It suspends until onBillingSetupFinished completes the deferred, and a non-OK setup code
     * throws to the caller. The SUBS query reuses the client stored by the INAPP query.
     */
    private suspend fun connect(context: Context) = billingClient ?: BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build().let { client ->
        val connectingJob = CompletableDeferred<BillingClient>()

        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                val code = result.responseCode
                Pog.i(TAG, "onBillingSetupFinished: $code")

                if (code == BillingResponseCode.OK)
                    connectingJob.complete(client)
                else
                    connectingJob.completeExceptionally(Exception("billingClient setup failed with code $code"))
            }

            // Disconnection is only logged and no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Pog.i("billingClient disconected")
            }
        })
        billingClient = client
        connectingJob.await()
    }

    /**
     * Gson serializes property names as written, so Unity receives the keys ProductID,
     * TransactionID and Receipt.
     */
    data class ProductReceiptData(val ProductID: String, val TransactionID: String, val Receipt: String)

    /**
     * Store defaults to "GooglePlay" and is serialized with the other fields.
     */
    data class UnityReceipt(val TransactionID: String, val Payload: String, val Store: String = "GooglePlay")

    data class GoogleReceiptPayload(val json: String, val signature: String)

    @Keep
    @JvmStatic
    @JvmOverloads
    fun queryPurchaseHistory(context: Context = UnityPlayer.currentActivity) {
        GlobalScope.launch(Dispatchers.Main) {
            var payload: String? = null
            var exception: Exception? = null
            try {
                // The field is non-null only while a query holds a client, so an overlapping call
                // fails here and is reported to Unity as an exception.
                if (billingClient != null) throwException("billing client is already set - something is in progress")
                val timeoutMs: Long = 30_000L
                // The two queries run one after another on the same client; withTimeout throws
                // TimeoutCancellationException after 30 s, which the generic Exception branch
                // catches.
                val consumablePurchasesList = withTimeout(timeoutMs) { queryPurchaseHistoryAsync(context, BillingClient.SkuType.INAPP) }
                val subscriptionPurchasesList = withTimeout(timeoutMs) { queryPurchaseHistoryAsync(context, BillingClient.SkuType.SUBS) }

                // Subscriptions come first in the combined list.
                val purchasesList = (subscriptionPurchasesList + consumablePurchasesList)

                val gson = GsonBuilder().create()
                val consumablePurchasesJson = gson.toJson(consumablePurchasesList)
                val subscriptionPurchasesJson = gson.toJson(subscriptionPurchasesList)
                if (debugLogs) Pog.i(TAG, "Consumable purchases list: $consumablePurchasesJson")
                if (debugLogs) Pog.i(TAG, "Subscription purchases list: $subscriptionPurchasesJson")

                // Each record yields a receipt whose Receipt is a JSON string holding Payload,
                // itself a JSON string of originalJson and signature, so the JSON is nested twice.
                // The purchase token serves as transaction ID and only the first SKU is used; a
                // record with no SKUs makes the !! throw, failing the whole batch.
                val unityUnderstandableReceipts = purchasesList.map {
                    val purchaseToken = it.purchaseToken
                    ProductReceiptData(
                            TransactionID = purchaseToken,
                            ProductID = it.skus.firstOrNull()!!,
                            Receipt = gson.toJson(UnityReceipt(TransactionID = purchaseToken,
                                    Payload = gson.toJson(GoogleReceiptPayload(json = it.originalJson, signature = it.signature))))
                    )
                }

                payload = gson.toJson(unityUnderstandableReceipts)
            } catch (e: FatalBillingResponseException) {
                // Fatal billing responses are logged at debug level, while anything else, timeouts
                // included, goes through wtf.
                Pog.d(TAG, e)
                exception = e
            } catch (e: Exception) {
                Pog.wtf(TAG, e, "queryPurchaseHistoryAsync failed")
                exception = e
            } finally {
                billingClient?.endConnection()
                billingClient = null
                sendOutcomeToUnity(exception, payload)
            }
        }
    }

    /**
     * Turns the callback API into a suspend call: the listener completes the deferred with the
     * records or fails it with an exception chosen by response code, and await rethrows that
     * failure. An OK code (0) with a null list reaches the else branch, matches no case and
     * becomes "Bad billing response code 0".
     */
    internal suspend fun queryPurchaseHistoryAsync(context: Context, skuType: String): List<PurchaseHistoryRecord> {
        val client = connect(context)
        val historyDeferred = CompletableDeferred<List<PurchaseHistoryRecord>>()
        val listener = PurchaseHistoryResponseListener { result, purchasesList ->
            val code = result.responseCode
            if (code == BillingResponseCode.OK && purchasesList != null) {
                historyDeferred.complete(purchasesList)
            } else {
                // Disconnected, unavailable and timeout codes map to BillingResponseException; the
                // other listed codes and any unknown code map to FatalBillingResponseException.
                val exception = when (code) {
                    BillingResponseCode.SERVICE_DISCONNECTED ->
                        BillingResponseException("Play Store service is not connected now - potentially transient state.")
                    BillingResponseCode.SERVICE_UNAVAILABLE ->
                        BillingResponseException("SERVICE_UNAVAILABLE: Network connection is down OR Signed out of Google account")
                    BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                        FatalBillingResponseException("Requested feature is not supported by Play Store on the current device.")
                    BillingResponseCode.BILLING_UNAVAILABLE ->
                        FatalBillingResponseException("Billing API version is not supported for the type requested.")
                    BillingResponseCode.ERROR ->
                        FatalBillingResponseException("Fatal error during the API action.")
                    BillingResponseCode.DEVELOPER_ERROR ->
                        FatalBillingResponseException("Invalid arguments provided to the API. application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest.")
                    BillingResponseCode.SERVICE_TIMEOUT ->
                        BillingResponseException("The request has reached the maximum timeout before Google Play responds.")
                    else -> FatalBillingResponseException("Bad billing response code $code")
                }
                historyDeferred.completeExceptionally(exception)
            }
        }
        client.queryPurchaseHistoryAsync(skuType, listener)
        return historyDeferred.await()
    }

    /**
     * Posts to the NativePluginListener object in Unity. An exception takes priority over a
     * payload, and when both are null a fixed message still goes to OnPurchaseHistoryException, so
     * Unity gets exactly one reply per query.
     */
    private fun sendOutcomeToUnity(e: Exception? = null, payload: String?) {
        if (e != null) {
            UnityApplication.sendMessage(
                    "NativePluginListener",
                    "OnPurchaseHistoryException",
                    e.toString()
            )
        } else if (payload != null) {
            if (debugLogs) Pog.i(TAG, "Purchased SKUs: $payload")

            UnityApplication.sendMessage(
                    "NativePluginListener",
                    "OnPurchaseHistory",
                    payload
            )
        } else {
            UnityApplication.sendMessage(
                    "NativePluginListener",
                    "OnPurchaseHistoryException",
                    "Unknown error: the purchases list and the exception are both null"
            )
        }
    }

    /**
     * Needed because this object is the client's purchases listener; updates are only logged when
     * debugLogs is set.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (GooglePlayPurchaseHistory.debugLogs) Pog.i(TAG, "onPurchasesUpdated: ${purchases?.joinToString(",") { it.toString() } ?: ""}")
    }

}
