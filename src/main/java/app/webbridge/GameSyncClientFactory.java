/*
 * Shared Kotlin function with no arguments that builds an HttpClient. The client reads its API key
 * through ApiKeyProvider, using the context stored in GameSyncClientHolder.appContext.
 */
package app.webbridge;

import android.content.Context;

import network.HttpClient;

public final class GameSyncClientFactory extends kotlin.jvm.internal.Lambda<HttpClient> implements kotlin.jvm.functions.Function0<HttpClient> {
    public static final GameSyncClientFactory INSTANCE = new GameSyncClientFactory();

    public GameSyncClientFactory() {
        super(0);
    }

    @Override
    public final HttpClient invoke() {
        Context context = GameSyncClientHolder.appContext;
        // If that context has not been set yet, the call throws IllegalStateException instead of
        // building a client.
        if (context == null) {
            throw new IllegalStateException("GameSyncClient not initialized. Call init() first.");
        } else {
            return new HttpClient(new ApiKeyProvider(context));
        }
    }
}
