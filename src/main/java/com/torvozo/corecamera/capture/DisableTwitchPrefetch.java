/*
 * Intercepts WebView requests so that GET requests to the usher host checked below whose URL
 * contains "fast_bread=true" are fetched with that flag set to false instead; every other request
 * goes to the wrapped interceptor.
 */
package com.torvozo.corecamera.capture;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.webview.callbacks.AuthDialogHost;

import com.torvozo.util.OkClient;
import com.torvozo.util.UnityApplication;

import kotlin.jvm.internal.Intrinsics;

final class DisableTwitchPrefetch implements AuthDialogHost.Interceptor {
    private final AuthDialogHost.Interceptor secondaryInterceptor;

    public DisableTwitchPrefetch(AuthDialogHost.Interceptor secondaryInterceptor) {
        Intrinsics.checkNotNullParameter(secondaryInterceptor, "secondaryInterceptor");
        this.secondaryInterceptor = secondaryInterceptor;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        boolean isUsherHost = Intrinsics.areEqual(request.getUrl().getHost(), "usher.ttvnw.net");
        if (isUsherHost && Intrinsics.areEqual(request.getMethod(), "GET")) {
            String uri = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
            // Every occurrence is replaced, case-sensitively; a URL without that exact text stays
            // equal and falls through to the secondary interceptor.
            String rewrittenUrl = kotlin.text.StringsKt.replace(uri, "fast_bread=true", "fast_bread=false", false);
            if (!Intrinsics.areEqual(rewrittenUrl, uri)) {
                try {
                    // Once the URL was rewritten the secondary interceptor is never consulted; on
                    // an exception null is returned, which lets the WebView load the original
                    // request itself.
                    response = OkClient.INSTANCE.tryGetBlocking(request, rewrittenUrl);
                } catch (Exception e) {
                    UnityApplication.reportPluginError(e);
                    response = null;
                }
                return response;
            }
        }
        return this.secondaryInterceptor.shouldInterceptRequest(view, request);
    }
}
