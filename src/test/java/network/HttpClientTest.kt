/*
 * Checks that HttpClient turns failures into ApiResult values instead of throwing. Each call takes
 * the next MockWebServer response, so a 500 and then a 204 come back as ApiResult.Error with that
 * code. Once the server is shut down, a call gives ApiResult.NetworkError.
 */
package network

import app.webbridge.ApiKeyProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    @Test
    fun failuresComeBackAsResults() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(204))
        server.start()
        // baseUrl is set before the client is made, so the client's calls go to the mock server.
        HttpClient.baseUrl = server.url("/").toString()
        val client = HttpClient(ApiKeyProvider(RuntimeEnvironment.getApplication()))
        assertEquals(500, (client.markExistingPlayer() as ApiResult.Error).code)
        assertEquals(204, (client.setFullScreenVideoCall(false) as ApiResult.Error).code)
        server.shutdown()
        assertTrue(client.markExistingPlayer() is ApiResult.NetworkError)
    }
}
