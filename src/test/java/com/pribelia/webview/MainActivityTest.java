/*
 * Drives MainActivity under Robolectric against one MockWebServer that serves both the portal and
 * the API, so page loads and bridge HTTP calls are checked without a real network. Each test gets
 * a new server, a portal URL under /portal/, an API base under /api/, the call-active flag reset
 * to false and a validated Wi-Fi network. A test that needs offline replaces that network. The
 * WebView is reached through the activity's web field, and its client, chrome client and "Android"
 * bridge through its shadow.
 */
package com.pribelia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.webbridge.AppWebViewClient;
import app.webbridge.PermissionGrantingChromeClient;
import app.webbridge.WebViewJsInterface;
import com.torvozo.entrypoint.UnityEntryPointActivity;
import com.torvozo.sharedprefs.SharedPreferencesManagerKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import network.HttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String OFFLINE = "file:///android_asset/offlinepage/Home.html";
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // Set before any activity is built, since setup already loads this URL.
        MainActivity.portalUrl = server.url("/portal/").toString();
        HttpClient.setBaseUrl(server.url("/api/").toString());
        // WebState is a singleton, so it is reset here to keep one test's call state out of the
        // next.
        WebState.INSTANCE.setCallActive(false);
        network(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wi-Fi with INTERNET; without VALIDATED the activity is expected to show the offline page.
     */
    private void network(boolean validated) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static WebView web(ActivityController<MainActivity> c) {
        return c.get().web;
    }

    @Test
    public void freshInstallOpensThePortalWithItsClientsAndBridge() {
        // The next started intent must target MainActivity. It is passed on to the activity built
        // below, so MainActivity receives whatever extras the entry activity set.
        Robolectric.buildActivity(UnityEntryPointActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(MainActivity.portalUrl, shadowOf(web(c)).getLastLoadedUrl());
        // "none" is the default when nothing is stored, so equality proves the activity recorded
        // itself.
        assertEquals(MainActivity.class.getName(), SharedPreferencesManagerKt.getSharedPreferencesManager(app).getLastActivity("none"));
        assertTrue(shadowOf(web(c)).getWebViewClient() instanceof AppWebViewClient);
        assertTrue(shadowOf(web(c)).getWebChromeClient() instanceof PermissionGrantingChromeClient);
        assertTrue(shadowOf(web(c)).getJavascriptInterface("Android") instanceof WebViewJsInterface);
    }

    @Test
    public void offlinePageWithoutValidatedNetworkAndOnMainFrameErrors() throws Exception {
        // Set before the build, so the first load already picks the offline page.
        network(false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(OFFLINE, shadowOf(web(c)).getLastLoadedUrl());
        // The offline asset must exist and not be empty.
        assertTrue(app.getAssets().open("offlinepage/Home.html").read() > 0);

        // Puts the portal back as the last URL, so the asserts below can see whether an error
        // reloads anything.
        web(c).loadUrl(MainActivity.portalUrl);
        WebViewClient client = shadowOf(web(c)).getWebViewClient();
        // A failed subresource leaves the page alone; only a main-frame failure switches to the
        // offline page.
        client.onReceivedError(web(c), request("https://cdn.example/a.png", false), error());
        assertEquals(MainActivity.portalUrl, shadowOf(web(c)).getLastLoadedUrl());
        client.onReceivedError(web(c), request(MainActivity.portalUrl, true), error());
        assertEquals(OFFLINE, shadowOf(web(c)).getLastLoadedUrl());
    }

    @Test
    public void intentLinksOpenAnAppOrTheFallbackAndSslErrorsCancelTheLoad() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WebViewClient client = shadowOf(web(c)).getWebViewClient();
        String fallback = server.url("/fallback").toString();
        // No app handles the demo scheme, so the fallback URL is loaded. Uri.encode keeps its ':'
        // and '/' from breaking the intent syntax.
        client.shouldOverrideUrlLoading(web(c), request("intent://x#Intent;scheme=demo;S.browser_fallback_url=" + Uri.encode(fallback) + ";end", true));
        assertEquals(fallback, shadowOf(web(c)).getLastLoadedUrl());

        // With a package and no fallback, the store listing for that package opens. True tells the
        // WebView not to load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web(c), request("intent://x#Intent;scheme=demo;package=demo.app;end", true)));
        assertEquals("market://details?id=demo.app", shadowOf(app).getNextStartedActivity().getDataString());

        String[] answer = {"none"};
        // The anonymous handler records which answer the client gives; an untrusted certificate
        // must be cancelled.
        client.onReceivedSslError(web(c), new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://x"));
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void restoresTheWebViewState() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        String page = server.url("/portal/page2").toString();
        // Makes page2 the current history entry. The rebuilt activity must restore that entry from
        // the bundle rather than reopen the portal.
        shadowOf(web(c)).pushEntryToHistory(page);
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertEquals(page, web(again).copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void jsBridgeAsksForCameraAndMicrophone() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WebViewJsInterface js = (WebViewJsInterface) shadowOf(web(c)).getJavascriptInterface("Android");
        // Nothing is granted yet, so the call returns false and shows the dialog.
        assertFalse(js.requestPermissions());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking OK runs its listener. Idling the main looper lets the permission request reach
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        var asked = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Request code 100, with RECORD_AUDIO before CAMERA.
        assertEquals(Arrays.asList("android.permission.RECORD_AUDIO", "android.permission.CAMERA"), Arrays.asList(asked.requestedPermissions));

        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        // Once both are granted, true comes back without a dialog.
        assertTrue(js.requestPermissions());

        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web(c)).getWebChromeClient();
        // The server's origin is granted video and audio, while any other origin is denied, in
        // call order.
        chrome.onPermissionRequest(permissionRequest(server.url("/").toString(), answers));
        chrome.onPermissionRequest(permissionRequest("https://other.example/", answers));
        assertEquals(Arrays.asList("grant", "deny"), answers);
    }

    @Test
    public void callActiveMarksTheExistingPlayerOnceAndResumePostsFullScreen() throws Exception {
        // One response each for mark_existing_player and set_full_screen_video_call.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        // The marker file must exist before the activity starts for this flow.
        assertTrue(new File(app.getExternalFilesDir(null), ".confirmedTOS").createNewFile());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WebViewJsInterface js = (WebViewJsInterface) shadowOf(web(c)).getJavascriptInterface("Android");
        // Stored first, so the API requests carry "Bearer key-1".
        js.setApiKey("key-1");

        js.setVideoCallActive(true);
        // The call runs off the main thread, so takeRequest waits for up to 5 s.
        RecordedRequest mark = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/mark_existing_player", mark.getPath());
        assertEquals("Bearer key-1", mark.getHeader("Authorization"));
        Map<String, ?> prefs = app.getSharedPreferences("pribelia_webview_user", Context.MODE_PRIVATE).getAll();
        // The flag is written after the response arrives, so this polls for up to 500 × 20 ms = 10
        // s and idles the main looper each time.
        for (int i = 0; i < 500 && prefs.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            prefs = app.getSharedPreferences("pribelia_webview_user", Context.MODE_PRIVATE).getAll();
        }
        assertEquals(true, prefs.get("MARKED_EXISTING_PLAYER"));

        // Turning the call off and on again must not mark the player a second time. The next
        // request taken must already be the full-screen one, or the path check fails.
        js.setVideoCallActive(false);
        js.setVideoCallActive(true);
        // A resume during an active call posts fullScreenVideoCall=true as JSON.
        c.pause().resume();
        RecordedRequest full = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/set_full_screen_video_call", full.getPath());
        assertEquals("{\"fullScreenVideoCall\":true}", full.getBody().readUtf8());
    }

    /**
     * Only the URL and the main-frame flag vary between requests.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Asks for video and audio capture and records "grant" or "deny" in answers.
     */
    private static PermissionRequest permissionRequest(String origin, List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
    }

    /**
     * A DNS lookup failure, used for both the subresource error and the main-frame error.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
