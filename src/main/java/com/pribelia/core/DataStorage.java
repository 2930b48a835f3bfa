/*
 * Keeps two string settings, an API key and a base URL for a page endpoint, in one private
 * SharedPreferences file and reads them back for any Context it is given. Each getter returns an
 * empty string when nothing is stored. Each setter writes with apply, so later reads see the new
 * value at once while the disk write finishes in the background.
 */
package com.pribelia.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

public final class DataStorage {

    public static final DataStorage INSTANCE = new DataStorage();

    private static final String NAME = "pribelia_data_storage";
    private static final String KEY_API_KEY = "pribelia_data_api_key";
    private static final String KEY_OBS_BASE_URL = "pribelia_obs_endpoint_base_url";

    @Keep
    public String getApiKey(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A key that was never written yields the default empty string, and the check below also
        // maps a null result to empty, so callers never get null.
        String result = prefs.getString(KEY_API_KEY, "");
        return result != null ? result : "";
    }

    @Keep
    public void setApiKey(Context context, String key) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_API_KEY, key).apply();
    }

    @Keep
    public String getCoStreamObsPageEndpoint(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = prefs.getString(KEY_OBS_BASE_URL, "");
        return result != null ? result : "";
    }

    @Keep
    public void setCoStreamObsPageEndpoint(Context context, String key) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_OBS_BASE_URL, key).apply();
    }
}
