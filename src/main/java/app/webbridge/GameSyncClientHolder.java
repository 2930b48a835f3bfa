package app.webbridge;

import android.content.Context;

import oa.d0_2;

public final class GameSyncClientHolder {
    // Must be set before the client is first accessed.
    public static Context appContext;
    public static final ge.m_2 client$delegate = d0_2.r(GameSyncClientFactory.INSTANCE);
}
