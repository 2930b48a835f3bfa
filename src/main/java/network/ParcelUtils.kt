package network

import okhttp3.Interceptor
import okhttp3.Response

/** The auth interceptor: sends the API key from [client]'s token source with every request. */
class ParcelUtils(private val client: HttpClient) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Authorization", "Bearer " + client.tokenSource())
            .build()
        return chain.proceed(request)
    }
}
