/*
 * Checks that UnityWebViewInterface turns Unity's calls into JavaScript run in MainActivity's
 * WebView, reads values the page answers with, and reads settings the page stores through its
 * "Android" JavaScript interface. Calls that only set something are checked at once through the
 * shadow's last evaluated script. Getters block until the page answers, so askPage runs them on a
 * background thread while the test thread pumps the main looper, then answers through the captured
 * callback.
 */
package com.pribelia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import app.webbridge.WebViewJsInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UnityWebViewInterfaceTest {
    private static final UnityWebViewInterface unity = UnityWebViewInterface.INSTANCE;

    /** Calls from another thread, as Unity does, and lets the page answer the script it runs. */
    private static <T> T askPage(WebView web, Callable<T> call, String script, String answer) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        ShadowWebView page = shadowOf(web);
        // Polls up to 5000 times, about 1 ms each, idling the main looper so the posted
        // evaluateJavascript can run, and stops once the expected script is the last one
        // evaluated.
        for (int i = 0; i < 5000 && !script.equals(page.getLastEvaluatedJavascript()); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer is a JSON-encoded value, as evaluateJavascript delivers it: "\"true\""
        // becomes true for getMicMuted, and the quoted origin comes back unquoted from
        // getAppOrigin.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
        // Blocks until the getter on the other thread returns; a failure there is rethrown here
        // wrapped in ExecutionException.
        return task.get();
    }

    @Test
    public void runsScriptsInThePageAndReadsItsAnswersAndStoredSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = activity.web;
        ShadowWebView page = shadowOf(web);

        unity.sendVideoCallMessage("{\"a\":\"b\"}");
        // The JSON argument is embedded as a quoted JavaScript string literal, with its inner
        // quotes escaped.
        assertEquals("window.BestWebview.sendVideoCallMessage(\"{\\\"a\\\":\\\"b\\\"}\");", page.getLastEvaluatedJavascript());
        unity.setUserIdleIngame(true);
        // Unlike the other calls, this one goes to a function directly on window.
        assertEquals("window.setUserIdleIngame(true);", page.getLastEvaluatedJavascript());
        unity.setVcControlCircleVisible(false);
        assertEquals("window.BestWebview.setVcControlCircleVisible(false);", page.getLastEvaluatedJavascript());
        unity.setMicMuted(true);
        assertEquals("window.BestWebview.setMicMuted(true);", page.getLastEvaluatedJavascript());

        assertTrue(askPage(web, unity::getMicMuted, "window.BestWebview.getMicMuted();", "\"true\""));
        assertEquals("https://app.example", askPage(web, unity::getAppOrigin, "window.BestWebview.getAppOrigin();", "\"https://app.example\""));

        // Values written through the page's interface object are read back by the Unity getters,
        // so both sides share the stored settings.
        WebViewJsInterface js = (WebViewJsInterface) page.getJavascriptInterface("Android");
        js.setApiKey("key-2");
        js.setCoStreamObsPageEndpoint("http://127.0.0.1/obs");
        assertEquals("key-2", unity.getApiKey());
        assertEquals("http://127.0.0.1/obs", unity.getCoStreamObsPageEndpoint());
    }
}
