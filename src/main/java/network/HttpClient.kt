/*
 * Wraps a Retrofit ApiService on OkHttp and exposes suspend calls that return an ApiResult for
 * each response or failure instead of throwing. The init block builds a client with 30-second
 * connect, read and write timeouts, connection retry and a ParcelUtils interceptor that is given
 * this instance. Retrofit then gets a Gson converter and the companion's baseUrl. Each call sends
 * its Response through fromResponse, or any non-cancellation exception through fromException.
 * ResultLogger writes a result to Logcat. baseUrl is read when the constructor runs, so changing
 * it affects only clients built later.
 */
package network

import android.util.Log
import app.webbridge.ApiKeyProvider
import com.pribelia.core.sync.ApiService
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

class HttpClient(apiKeyProvider: ApiKeyProvider) {

    private val api: ApiService
    /**
     * This is declared above init, so it is already set when ParcelUtils receives this. At that
     * point api is not yet assigned.
     */
    val tokenSource: () -> String = apiKeyProvider

    init {
        val client =
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(ParcelUtils(this))
                .build()

        api =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(client)
                .build()
                .create(ApiService::class.java)
    }

    suspend fun markExistingPlayer(): ApiResult<Unit> {
        return try {
            // Failures other than cancellation never propagate from these calls; every other
            // outcome comes back as an ApiResult.
            fromResponse(api.markExistingPlayer())
        } catch (e: CancellationException) {
            // CancellationException is an Exception. Without this earlier catch, the next branch
            // would turn coroutine cancellation into an ApiResult.Error.
            throw e
        } catch (e: Exception) {
            fromException(e)
        }
    }

    suspend fun setFullScreenVideoCall(fullScreenVideoCall: Boolean): ApiResult<Unit> {
        return try {
            fromResponse(api.setFullScreenVideoCall(VideoCallRequest(fullScreenVideoCall)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fromException(e)
        }
    }

    companion object {
        /** The API address; the system property "pribelia.apiUrl" (or a test) points it at another host. */
        @JvmStatic
        var baseUrl: String = System.getProperty("pribelia.apiUrl") ?: "https://api.example"

        // Maps a response to an ApiResult
        private fun <T> fromResponse(response: Response<T>): ApiResult<T> {
            return if (response.isSuccessful) {
                // A successful status with a null body, such as 204, becomes Error(204, "Empty
                // response body").
                response.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error(response.code(), "Empty response body")
            } else {
                // For a non-2xx status, for example 404, the code and the status line's reason
                // phrase are kept.
                ApiResult.Error(response.code(), response.message())
            }
        }

        // Maps a thrown exception to an ApiResult
        private fun <T> fromException(exception: Exception): ApiResult<T> {
            // HttpException is not an IOException, so the first two branches never overlap.
            // Anything else, such as a converter parse failure, gets a null code.
            return when (exception) {
                is IOException -> ApiResult.NetworkError(exception)
                is HttpException -> ApiResult.Error(exception.code(), exception.message())
                else ->
                    ApiResult.Error(
                        code = null,
                        message = exception.message ?: "Unknown error occurred"
                    )
            }
        }
    }

    /** Logs results based on their type */
    object ResultLogger {
        /**
         * Only NetworkError hands its throwable to Log.e, so only that case logs a stack trace.
         */
        fun log(result: ApiResult<*>, requestType: String) {
            when (result) {
                is ApiResult.Success -> Log.d("ApiResult", "Success for $requestType: ${result.data}")
                is ApiResult.Error ->
                    Log.e(
                        "ApiResult",
                        "Error for $requestType: Code=${result.code}, Message=${result.message}"
                    )
                is ApiResult.NetworkError ->
                    Log.e(
                        "ApiResult",
                        "NetworkError for $requestType: Exception=${result.exception.message}",
                        result.exception
                    )
            }
        }
    }
}
