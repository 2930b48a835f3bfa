/*
 * Returns a persistent install id, creating it on first use from the first 8 characters of a
 * random UUID, e.g. "3f2a9c1e". The write uses apply, so it is stored in the background while the
 * new value is returned at once.
 */
package com.torvozo.util;

import android.content.SharedPreferences;

import kotlin.text.StringsKt;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class SharedPrefsKt {
    public static final String getInstallId(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "<this>");
        String installId = preferences.getString("install_id", null);
        if (installId != null) {
            return installId;
        }
        String stringId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(stringId, "toString(...)");
        String newId = StringsKt.take(stringId, 8);
        preferences.edit().putString("install_id", newId).apply();
        return newId;
    }
}
