/*
 * Serves files from a "PlayableReplays" directory in the temporary cache to a WebView under the
 * asset loader's domain, and maps such URLs back to files. The directory is resolved lazily once
 * and shared by every instance. Each instance builds a WebViewAssetLoader that routes GET requests
 * under /<secretPathPrefix>/local_replays/ to a StoragePathHandler over that directory; other
 * methods and paths get null so the WebView loads them normally. tryGetFileForHttpUri does the
 * reverse mapping from URL to File without opening it.
 */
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

import androidx.webkit.WebViewAssetLoader;

import kotlin.LazyKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class LocalReplaysFileProvider implements AuthDialogHost.Interceptor {

    private static final String domain = "appassets.androidplatform.net";
    public static final Companion Companion = new Companion(null);
    private static final kotlin.Lazy<File> playableReplaysDir = LazyKt.lazy(PlayableReplaysDirSupplier.INSTANCE);
    /**
     * Group 1 captures everything after local_replays/; the first path segment may be any word
     * characters, underscores or hyphens and is not compared with an instance's prefix.
     */
    private static final Regex replayRequestRegex = new Regex("^\\w+://appassets.androidplatform.net/[\\w_\\-]+/local_replays/(.+)$");
    private final String secretPathPrefix;
    private final WebViewAssetLoader replaysFileLoader;

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private static final File getPlayableReplaysDir() {
            return playableReplaysDir.getValue();
        }

        /**
         * Returns null for any other host or any URL not matching the pattern; e.g.
         * <scheme>://<domain>/ab/local_replays/x/y.flv gives File(replays dir, "x/y.flv"), which
         * may not exist.
         */
        public static final File tryGetFileForHttpUri(Uri httpUri) {
            Intrinsics.checkNotNullParameter(httpUri, "httpUri");
            if (!Intrinsics.areEqual(httpUri.getHost(), "appassets.androidplatform.net")) {
                return null;
            }
            String uri = httpUri.toString();
            Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
            MatchResult match = replayRequestRegex.matchEntire(uri);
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
        // WebViewAssetLoader requires a registered path to start and end with a slash.
        String replaysPath = "/" + secretPathPrefix + "/local_replays/";
        // Reading the directory here forces the lazy value on the first construction.
        StoragePathHandler handler = new StoragePathHandler(Companion.getPlayableReplaysDir());
        this.replaysFileLoader = new WebViewAssetLoader.Builder().setDomain(domain).addPathHandler(replaysPath, handler).build();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Non-GET requests are never answered from disk; null lets the WebView perform them
        // itself.
        if (!Intrinsics.areEqual(request.getMethod(), "GET")) {
            return null;
        }
        // the loader hands paths under the prefix to the StoragePathHandler
        return this.replaysFileLoader.shouldInterceptRequest(request.getUrl());
    }
}
