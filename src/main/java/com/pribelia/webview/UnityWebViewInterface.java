/*
 * Passes native calls to the page in a single WebView. A caller registers the WebView, and each
 * method then builds a JavaScript snippet and runs it on the UI thread of the Activity that owns
 * the view. The setters fire and forget, while getMicMuted and getAppOrigin block the caller on a
 * latch for up to 500 ms until the script result arrives. The view is held weakly, so each method
 * first checks that it still exists and otherwise logs a warning or returns a default. Two getters
 * skip the page and read stored values through DataStorage using the view's context.
 */
package com.pribelia.webview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.pribelia.core.DataStorage;

import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

@Keep
public final class UnityWebViewInterface {

    private static final String TAG = "UnityWebViewInterface";
    private static final String JS_OBJECT = "window.BestWebview";

    public static final UnityWebViewInterface INSTANCE = new UnityWebViewInterface();

    /**
     * Weak so this singleton does not keep a discarded view alive; it reads as null once the view
     * is collected, which is why every method fetches it again.
     */
    private static WeakReference<WebView> currentWebViewRef;

    private UnityWebViewInterface() {}

    private WebView getCurrentWebView() {
        return currentWebViewRef != null ? currentWebViewRef.get() : null;
    }

    public void setCurrentWebView(WebView webView) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        // Replaces any earlier view, so only the most recently registered view receives scripts.
        currentWebViewRef = new WeakReference<>(webView);
    }

    @Keep
    public void setUserIdleIngame(boolean idle) {
        final WebView webView = getCurrentWebView();
        if (webView != null) {
            // The boolean prints as true or false, giving for example
            // window.setUserIdleIngame(true); this calls a global function, not one on JS_OBJECT.
            String script = "window.setUserIdleIngame(" + idle + ");";

            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;


            // When the view's context is not an Activity there is no UI thread to post to, so the
            // script is skipped and nothing is logged.
            if (activity != null) {
                activity.runOnUiThread(() -> webView.evaluateJavascript(script,
                        result -> Log.d("UnityWebViewInterface", "JavaScript Result: " + result)));
            }
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
        }
    }

    @Keep
    public void sendVideoCallMessage(final String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.i(TAG, "sendVideoCallMessage " + message);
        final WebView webView = getCurrentWebView();
        if (webView != null) {
            // quote turns the message into a JavaScript string literal with surrounding quotes and
            // escapes, so the text say "hi" becomes "say \"hi\"" and cannot end the call early.
            String quotedJson = JSONObject.quote(message);
            final String jsCode = UnityWebViewInterface.JS_OBJECT + ".sendVideoCallMessage(" + quotedJson + ");";
            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;

            if (activity != null) {
                // The script's result is ignored.
                activity.runOnUiThread(() -> webView.evaluateJavascript(jsCode, result -> { }));
            }
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
        }
    }

    @Keep
    public void setVcControlCircleVisible(boolean vcControlCircleVisible) {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            final String jsCode = UnityWebViewInterface.JS_OBJECT + ".setVcControlCircleVisible(" + vcControlCircleVisible + ");";
            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;
            if (activity != null) {
                activity.runOnUiThread(() -> webView.evaluateJavascript(jsCode,
                        result -> Log.d("UnityWebViewInterface", "JavaScript Result: " + result)));
            }
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
        }
    }

    @Keep
    public boolean getMicMuted() throws InterruptedException {
        // Has a count of one, which the UI-thread callback releases after it stores the answer in
        // the shared holder.
        CountDownLatch latch = new CountDownLatch(1);
        final Ref.BooleanRef result = new Ref.BooleanRef();
        WebView webView = getCurrentWebView();
        if (webView != null) {
            String jsCode = UnityWebViewInterface.JS_OBJECT + ".getMicMuted();";
            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;

            if (activity != null) {
                activity.runOnUiThread(() -> webView.evaluateJavascript(jsCode, value -> {
                    // evaluateJavascript returns the result serialized as JSON, so a boolean true
                    // arrives as true and the string "true" arrives with quotes. Stripping the
                    // quotes makes both parse to true, while anything else, such as null, parses
                    // to false.
                    result.element = value != null ? Boolean.parseBoolean(StringsKt.replace(value, "\"", "", false)) : false;
                    latch.countDown();
                }));
            }

            // Wait a short time for the script result delivered on the UI thread.
            latch.await(500, TimeUnit.MILLISECONDS);
            // Still the initial false if no answer came within the wait or no Activity was found.
            // The callback is delivered on the UI thread, so this must be called from another
            // thread to get a real answer.
            return result.element;
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
            return false;
        }
    }

    @Keep
    public void setMicMuted(boolean isMuted) {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            String jsCode = UnityWebViewInterface.JS_OBJECT + ".setMicMuted(" + isMuted + ");";
            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;

            if (activity != null) {
                activity.runOnUiThread(() -> webView.evaluateJavascript(jsCode,
                        result -> Log.d("UnityWebViewInterface", "JavaScript Result: " + result)));
            }
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
        }
    }

    @Keep
    public String getCoStreamObsPageEndpoint() {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            Context context = webView.getContext();
            if (context != null) {
                // Uses the view's context only to reach storage, so the result is empty both when
                // no view is registered and when nothing was saved.
                String value = DataStorage.INSTANCE.getCoStreamObsPageEndpoint(context);
                return value != null ? value : "";
            }
        }
        return "";
    }

    @Keep
    public String getApiKey() {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            Context context = webView.getContext();
            if (context != null) {
                String value = DataStorage.INSTANCE.getApiKey(context);
                return value != null ? value : "";
            }
        }
        return "";
    }

    @Keep
    public String getAppOrigin() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final Ref.ObjectRef<String> result = new Ref.ObjectRef<>();
        // Starts empty so that a timeout or a missing Activity returns an empty string rather than
        // null.
        result.element = "";
        final String jsCode = "window.BestWebview.getAppOrigin();";

        WebView webView = getCurrentWebView();
        if (webView != null) {
            Context context = webView.getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;
            if (activity != null) {
                activity.runOnUiThread(() -> webView.evaluateJavascript(jsCode, value -> {
                    // Every double quote is removed, so a JSON string result such as "abc" comes
                    // back as abc, and a null result becomes empty.
                    result.element = value != null ? StringsKt.replace(value, "\"", "", false) : "";
                    latch.countDown();
                }));
            }

            // Wait a short time for the script result delivered on the UI thread.
            latch.await(500, TimeUnit.MILLISECONDS);
            return result.element;
        } else {
            Log.w("UnityWebViewInterface", "WebView is no longer available");
            return "";
        }
    }

}
