/*
 * Checks that Pog uploads lines logged from Unity and from Java to the log server as multipart
 * bodies.
 */
package com.torvozo.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PogTest {
    @Test
    public void linesGoToTheLogServerInBatches() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Two empty responses let the lines arrive in either one or two uploads.
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            Pog.logServerUrl = server.url("/logs").toString();
            Pog.setAllowSendingToServer(true);
            Pog.setupLoggingToServer(RuntimeEnvironment.getApplication());
            Pog.send("from unity");
            Pog.w("T", "warned");
            // Sending is switched off right after logging, yet the lines already logged are still
            // expected to arrive.
            Pog.setAllowSendingToServer(false);

            String bodies = "";
            RecordedRequest request = null;
            while (!(bodies.contains("warned") && bodies.contains("from unity"))) {
                // takeRequest returns null after five seconds with no request, and reading its
                // body then fails the test.
                request = server.takeRequest(5, TimeUnit.SECONDS);
                bodies += request.getBody().readUtf8();
            }
            // Only the path prefix is checked, up to the Verbose_ part.
            assertTrue(request.getPath(), request.getPath().startsWith("/logs/d6f844ec/Verbose_"));
            assertTrue(bodies, bodies.contains("name=\"part0\""));
            assertTrue(bodies, bodies.contains("[Warning] {T} warned"));
        }
    }
}
