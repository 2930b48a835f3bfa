/*
 * Runs Facebook SDK initialization as an androidx.startup Initializer. It lists
 * WorkaroundsForFacebookInitializer as a dependency, so the startup library creates that one first
 * and its preference write is done before sdkInitialize runs. The returned Unit carries no value.
 */
package com.torvozo.cosapp.startup;

import android.content.Context;
import android.util.Log;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import androidx.startup.Initializer;

import java.util.List;

import com.facebook.FacebookSdk;

public final class FacebookInitializer implements Initializer<Object> {
    @Override
    public final Object create(Context context) {
        initialize(context);
        return Unit.INSTANCE;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return CollectionsKt.listOf(WorkaroundsForFacebookInitializer.class);
    }

    public final void initialize(Context context) {
        // Any Throwable from sdkInitialize is only logged, so create always returns.
        try {
            FacebookSdk.sdkInitialize(context);
        } catch (Throwable th) {
            Log.i("FacebookInitializer", "Failed to auto initialize the Facebook SDK", th);
        }
    }
}
