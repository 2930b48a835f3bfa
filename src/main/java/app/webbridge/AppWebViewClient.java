package app.webbridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;


public final class AppWebViewClient extends WebViewClient {
    public final Context context;
    /**
     * onReceivedError loads this page whenever a main-frame request fails; because it sits in the
     * app's assets, it loads without a network.
     */
    public final String offlinePageUrl = "file:///android_asset/offlinepage/Home.html";
    public final String tag = "AssistantWebView";

    public AppWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        Log.d(this.tag, "Page finished loading: " + url);
        super.onPageFinished(view, url);
        // Flushing after each finished page writes cookies set during the load to persistent
        // storage.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        Log.d(this.tag, "Page started loading: " + url);
        CookieManager cookieManager = CookieManager.getInstance();
        // Flushes only when the URL already has cookies, so a page with none skips the disk write.
        if (cookieManager.getCookie(url) != null) {
            cookieManager.flush();
        }
        super.onPageStarted(view, url, bitmap);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(request, "request");
        // These permission results are only logged and do not change how the URL is handled.
        int cameraPermission = this.context.checkSelfPermission("android.permission.CAMERA");
        int recordAudioPermission = this.context.checkSelfPermission("android.permission.RECORD_AUDIO");
        Log.d(this.tag, "campermission: " + cameraPermission + " | recAudioPermission: " + recordAudioPermission);
        Log.d(this.tag, "Loading URL: " + request.getUrl());
        String uri = request.getUrl().toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
        boolean handled = false;
        if (kotlin.text.StringsKt.startsWith(uri, "intent://", false)) {
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                // A web page may only start browsable activities, never a component it picks itself
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // If some activity can take the intent, the WebView stops its own load and that
                // activity is started instead.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    view.stopLoading();
                    context.startActivity(intent);
                    handled = true;
                } else {
                    // With no matching app, a browser_fallback_url extra takes priority over the
                    // package lookup; an extra that is present but null leaves handled false.
                    if (intent.hasExtra("browser_fallback_url")) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.stopLoading();
                            view.loadUrl(fallbackUrl);
                            handled = true;
                        }
                    } else if (intent.getPackage() != null) {
                        view.stopLoading();
                        try {
                            // Tries the store app's listing for the intent's package first, then
                            // the store's web page if no activity handles the market URI.
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + intent.getPackage())));
                            handled = true;
                        } catch (ActivityNotFoundException unused) {
                            try {
                                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage())));
                                handled = true;
                            } catch (Exception e) {
                                Log.e("IntentUrlHandler", "Could not open Play Store", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("IntentUrlHandler", "Error handling intent URL", e);
            }
        }
        if (handled) {
            return true;
        }
        String scheme = request.getUrl().getScheme();
        // Web-type schemes are loaded into this same WebView by an explicit loadUrl call.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)
                || "blob".equalsIgnoreCase(scheme)) {
            view.loadUrl(request.getUrl().toString());
        } else if (!"intent".equalsIgnoreCase(scheme)) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
            } catch (ActivityNotFoundException e) {
                Log.e(this.tag, "No app to open URL: " + request.getUrl(), e);
            }
        }
        // Returning true in every branch means the WebView never carries out the original
        // navigation itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(req, "req");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rerr, "rerr");
        Log.e(this.tag, "webview received error: mainFrame: " + req.isForMainFrame() + " | url: " + req.getUrl() + " | err: " + rerr.getErrorCode() + " desc: " + rerr.getDescription());
        // Failures of sub-resources such as images or scripts are only logged; only a main-frame
        // failure replaces the page.
        if (!req.isForMainFrame() || webView == null) {
            return;
        }
        webView.loadUrl(this.offlinePageUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handler, "handler");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        // A certificate that fails validation is never accepted: the load is cancelled.
        handler.cancel();
    }
}
