package com.torvozo.corecamera.capture;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.webview.callbacks.AuthDialogHost;

import com.torvozo.util.OkClient;
import com.torvozo.util.UnityApplication;

import te.Intrinsics;

final class DisableTwitchPrefetch implements AuthDialogHost.Interceptor {
    private final AuthDialogHost.Interceptor secondaryInterceptor;

    public DisableTwitchPrefetch(AuthDialogHost.Interceptor secondaryInterceptor) {
        Intrinsics.f(secondaryInterceptor, "secondaryInterceptor");
        this.secondaryInterceptor = secondaryInterceptor;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse tryGetBlocking;
        Intrinsics.f(view, "view");
        Intrinsics.f(request, "request");
        boolean availableBandwidth = Intrinsics.a(request.getUrl().getHost(), "usher.ttvnw.net");
        if (availableBandwidth && Intrinsics.a(request.getMethod(), "GET")) {
            String uri = request.getUrl().toString();
            Intrinsics.e(uri, "toString(...)");
            String rewrittenUrl = bf.k_2.S(uri, "fast_bread=true", "fast_bread=false");
            if (!Intrinsics.a(rewrittenUrl, uri)) {
                try {
                    tryGetBlocking = OkClient.INSTANCE.tryGetBlocking(request, rewrittenUrl);
                } catch (Exception e) {
                    UnityApplication.reportPluginError(e);
                    tryGetBlocking = null;
                }
                return tryGetBlocking;
            }
        }
        return this.secondaryInterceptor.shouldInterceptRequest(view, request);
    }
}
