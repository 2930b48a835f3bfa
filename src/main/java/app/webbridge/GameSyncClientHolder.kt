package app.webbridge

import android.content.Context

import network.ApiResult
import network.HttpClient

object GameSyncClientHolder {
    // Must be set before the client is first accessed.
    @JvmField
    var appContext: Context? = null
    val client: HttpClient by lazy(GameSyncClientFactory.INSTANCE)

    /** Marks the player as existing on the server; on success [onMarked] records it locally. */
    suspend fun markExistingPlayer(onMarked: () -> Unit) {
        val result = client.markExistingPlayer()
        HttpClient.ResultLogger.log(result, "markExistingPlayer")
        if (result is ApiResult.Success) onMarked()
    }

    suspend fun postFullScreenVideoCall(isFullScreen: Boolean) {
        HttpClient.ResultLogger.log(client.setFullScreenVideoCall(isFullScreen), "setFullScreenVideoCall")
    }
}
