/*
 * Writes a feature preference for the Facebook SDK's IAP logging as an androidx.startup
 * Initializer with no dependencies, so it can run before FacebookInitializer. The entry goes into
 * the com.facebook.internal.FEATURE_MANAGER preferences, keyed by the feature, and holds the
 * current SDK version string.
 */
package com.torvozo.cosapp.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import androidx.startup.Initializer;

import java.util.List;

import com.facebook.internal.FeatureManager;

import com.facebook.FacebookSdk;

public final class WorkaroundsForFacebookInitializer implements Initializer<Object> {
    @Override
    public final Object create(Context context) {
        initialize(context);
        return Unit.INSTANCE;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return EmptyList.INSTANCE;
    }

    public final void initialize(Context context) {
        disableFacebookAutoIAPLogging(context);
    }

    private final void disableFacebookAutoIAPLogging(Context context) {
        // Any Throwable, including errors loading the Facebook classes, is logged as a warning so
        // startup continues.
        try {
            disableFacebookFeature(context, FeatureManager.Feature.IapLogging);
            Log.d("WorkaroundsContentProvider", "Disabled Facebook auto IAP logging.");
        } catch (Throwable th) {
            Log.w("WorkaroundsContentProvider", "Failed to disable Facebook SDK auto IAP logging", th);
        }
    }

    private final void disableFacebookFeature(Context context, FeatureManager.Feature feature) {
        // The key is "FBSDKFeature" followed by the feature's string form, as FeatureManager reads it.
        StringBuilder sb = new StringBuilder();
        sb.append("FBSDKFeature");
        sb.append(feature);
        // Mode 0 is MODE_PRIVATE. Using the application context means the same preferences file is
        // opened whichever context was passed.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0).edit();
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putString(sb.toString(), FacebookSdk.INSTANCE.getSdkVersion()).apply();
    }
}
