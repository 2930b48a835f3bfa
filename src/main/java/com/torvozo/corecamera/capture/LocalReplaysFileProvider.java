package com.torvozo.corecamera.capture;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import bf.c_2;
import bf.d_2;
import bf.e_2;

import app.webview.callbacks.AuthDialogHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import o2.a_2;

import oa.d0_2;

import te.DefaultConstructorMarker;
import te.Intrinsics;

final class LocalReplaysFileProvider implements AuthDialogHost.Interceptor {

    private static final String domain = "appassets.androidplatform.net";
    public static final Companion Companion = new Companion(null);
    private static final ge.e_2<File> playableReplaysDir = d0_2.r(PlayableReplaysDirSupplier.INSTANCE);
    private static final e_2 replayRequestRegex = new e_2("^\\w+://appassets.androidplatform.net/[\\w_\\-]+/local_replays/(.+)$");
    private final String secretPathPrefix;
    private final a_2 replaysFileLoader;

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final File getPlayableReplaysDir() {
            return (File) playableReplaysDir.getValue();
        }

        public final File tryGetFileForHttpUri(Uri httpUri) {
            Intrinsics.f(httpUri, "httpUri");
            if (!Intrinsics.a(httpUri.getHost(), "appassets.androidplatform.net")) {
                return null;
            }
            e_2 regex = replayRequestRegex;
            String uri = httpUri.toString();
            Intrinsics.e(uri, "toString(...)");
            Matcher matcher = regex.a.matcher(uri);
            Intrinsics.e(matcher, "matcher(...)");
            d_2 match;
            if (!matcher.matches()) {
                match = null;
            } else {
                match = new d_2(matcher, uri);
            }
            if (match != null) {
                if (match.b == null) {
                    match.b = new c_2(match);
                }
                c_2 groupValues = match.b;
                Intrinsics.c(groupValues);
                String relativePath = (String) groupValues.get(1);
                if (relativePath != null) {
                    return new File(getPlayableReplaysDir(), relativePath);
                }
            }
            return null;
        }
    }

    public LocalReplaysFileProvider(String secretPathPrefix) {
        Intrinsics.f(secretPathPrefix, "secretPathPrefix");
        this.secretPathPrefix = secretPathPrefix;
        ArrayList arrayList = new ArrayList();
        String str = "/" + secretPathPrefix + "/local_replays/";
        StoragePathHandler handler = new StoragePathHandler(Companion.getPlayableReplaysDir());
        arrayList.add(new a_2.b_2(domain, str, handler));
        this.replaysFileLoader = new a_2(arrayList);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse;
        a_2.a_3 handler;
        Intrinsics.f(view, "view");
        Intrinsics.f(request, "request");
        if (!Intrinsics.a(request.getMethod(), "GET")) {
            return null;
        }
        a_2 loader = this.replaysFileLoader;
        Uri url = request.getUrl();
        Iterator<a_2.b_2> it = loader.a.iterator();
        while (true) {
            if (!it.hasNext()) {
                webResourceResponse = null;
                break;
            }
            a_2.b_2 next = it.next();
            next.getClass();
            if (url.getScheme().equals("http") && !next.a || ((!url.getScheme().equals("http") && !url.getScheme().equals("https")) || !url.getAuthority().equals(next.b) || !url.getPath().startsWith(next.c))) {
                handler = null;
            } else {
                handler = next.d;
            }
            if (handler != null && (webResourceResponse = handler.handle(url.getPath().replaceFirst(next.c, ""))) != null) {
                break;
            }
        }
        return webResourceResponse;
    }
}
