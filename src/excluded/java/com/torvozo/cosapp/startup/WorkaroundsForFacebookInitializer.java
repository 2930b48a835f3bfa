package com.torvozo.cosapp.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import j2.b_2;

import java.util.List;

import v4.r;

import z3.w_2;

public final class WorkaroundsForFacebookInitializer implements b_2 {
    @Override
    public final Object create(Context context) {
        initialize(context);
        return Unit.INSTANCE;
    }

    @Override
    public final List<Class<? extends b_2<?>>> dependencies() {
        return EmptyList.INSTANCE;
    }

    public final void initialize(Context context) {
        disableFacebookAutoIAPLogging(context);
    }

    private final void disableFacebookAutoIAPLogging(Context context) {
        // Catching Throwable keeps a failure here from stopping the rest of startup.
        try {
            disableFacebookFeature(context, r.b_2.IapLogging);
            Log.d("WorkaroundsContentProvider", "Disabled Facebook auto IAP logging.");
        } catch (Throwable th) {
            Log.w("WorkaroundsContentProvider", "Failed to disable Facebook SDK auto IAP logging", th);
        }
    }

    private final void disableFacebookFeature(Context context, r.b_2 feature) {
        // The key is the feature's string form followed by "FBSDKFeature".
        StringBuilder sb = new StringBuilder();
        sb.append(feature);
        sb.append("FBSDKFeature");
        // The application context and mode 0 give the private preferences file of that fixed name.
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0).edit();
        w_2 facebookSdk = w_2.a;
        // apply() writes asynchronously without reporting failure, so the success log only means
        // nothing threw.
        edit.putString(sb.toString(), "14.1.1").apply();
    }
}
