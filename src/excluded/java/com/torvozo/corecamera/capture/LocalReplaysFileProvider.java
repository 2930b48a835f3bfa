package com.torvozo.corecamera.capture;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.List;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import app.webview.callbacks.AuthDialogHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import o2.a_2;

import kotlin.LazyKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class LocalReplaysFileProvider implements AuthDialogHost.Interceptor {

    private static final String domain = "appassets.androidplatform.net";
    public static final Companion Companion = new Companion(null);
    private static final kotlin.Lazy<File> playableReplaysDir = LazyKt.lazy(PlayableReplaysDirSupplier.INSTANCE);
    private static final Regex replayRequestRegex = new Regex("^\\w+://appassets.androidplatform.net/[\\w_\\-]+/local_replays/(.+)$");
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
            Intrinsics.checkNotNullParameter(httpUri, "httpUri");
            if (!Intrinsics.areEqual(httpUri.getHost(), "appassets.androidplatform.net")) {
                return null;
            }
            Regex regex = replayRequestRegex;
            String uri = httpUri.toString();
            Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
            MatchResult match = regex.matchEntire(uri);
            if (match != null) {
                List<String> groupValues = match.getGroupValues();
                Intrinsics.checkNotNull(groupValues);
                String relativePath = groupValues.get(1);
                if (relativePath != null) {
                    return new File(getPlayableReplaysDir(), relativePath);
                }
            }
            return null;
        }
    }

    public LocalReplaysFileProvider(String secretPathPrefix) {
        Intrinsics.checkNotNullParameter(secretPathPrefix, "secretPathPrefix");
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
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        if (!Intrinsics.areEqual(request.getMethod(), "GET")) {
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
