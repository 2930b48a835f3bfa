/*
 * Keeps string values across app launches in a private SharedPreferences file named
 * "ETERNAL_STORAGE". The file is reached through the Unity activity's application context, so
 * getValue and setValue need that activity to exist. Both methods fetch the preferences again on
 * each call and share no other state.
 */
package com.torvozo.eternalstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;

import kotlin.jvm.internal.Intrinsics;

public final class EternalStorage {
    private static final String backedUpSharedPrefsKey = "ETERNAL_STORAGE";
    public static final EternalStorage INSTANCE = new EternalStorage();

    private EternalStorage() {
    }

    private final SharedPreferences getBackedUpSharedPrefs() {
        SharedPreferences sharedPreferences = UnityApplication.getUnityActivity().getApplicationContext().getSharedPreferences("ETERNAL_STORAGE", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return sharedPreferences;
    }

    @Unity
    public static final String getValue(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a key that has never been set.
        return INSTANCE.getBackedUpSharedPrefs().getString(key, null);
    }

    @Unity
    public static final void setValue(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // apply() updates the in-memory value at once and writes to disk in the background. A null
        // value removes the key.
        INSTANCE.getBackedUpSharedPrefs().edit().putString(key, value).apply();
    }
}
