/*
 * Caches the app-wide private SharedPreferences file after the first call, and later calls return
 * it whatever context they pass. Using the application context keeps the cached object from
 * holding an activity.
 */
package com.torvozo.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class SharedPrefs {
    private static SharedPreferences shared;
    private static final String sharedKey = "com.torvozo.util.shared";
    public static final SharedPrefs INSTANCE = new SharedPrefs();

    public final SharedPreferences shared(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (shared==null) {
            Context appContext = context.getApplicationContext();
            shared = appContext.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        }
        SharedPreferences sharedPreferences = shared;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences;
    }

    private SharedPrefs() {
    }
}
