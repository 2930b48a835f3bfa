package app.webbridge;

import android.content.Context;

import kotlin.LazyKt;

public final class GameSyncClientHolder {
    // Must be set before the client is first accessed.
    public static Context appContext;
    public static final kotlin.Lazy client$delegate = LazyKt.lazy(GameSyncClientFactory.INSTANCE);
}
