/*
 * Runs OkClient against MockWebServer: postBlocking returns the status code and body as one
 * string, and tryGetBlocking turns a WebView request into a WebResourceResponse. request builds a
 * main-frame request with one custom header, so header forwarding can be checked.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkClientTest {
    private static WebResourceRequest request(String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://page.example/a.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("X-From", "web"); }
        };
    }

    @Test
    public void postBlockingAnswersCodeAndBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
            // The result is the code, a space, then the body: 201 and "made" give "201 made".
            assertEquals("201 made", OkClient.postBlocking(server.url("/p").toString(), "application/json", "{}"));
            RecordedRequest r = server.takeRequest();
            assertEquals("{}", r.getBody().readUtf8());
            // A charset is appended to the given content type.
            assertEquals("application/json; charset=utf-8", r.getHeader("Content-Type"));
            server.shutdown();
            // With the server shut down, the call does not throw; the string starts with 000 and a
            // network-error text, and a null content type is accepted.
            assertTrue(OkClient.postBlocking(server.url("/p").toString(), null, "x").startsWith("000 Network Error"));
        }
    }

    @Test
    public void tryGetBlockingProxiesGetWithCharset() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<p>"));
            WebResourceResponse response = OkClient.INSTANCE.tryGetBlocking(request("GET"), server.url("/x").toString());
            // The Content-Type header is split into a mime type and an encoding.
            assertEquals("text/html", response.getMimeType());
            assertEquals("utf-8", response.getEncoding());
            assertEquals(200, response.getStatusCode());
            assertEquals("web", server.takeRequest().getHeader("X-From"));
            // Only GET is proxied; a POST request is rejected with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> OkClient.INSTANCE.tryGetBlocking(request("POST"), "http://localhost/"));
        }
    }
}
