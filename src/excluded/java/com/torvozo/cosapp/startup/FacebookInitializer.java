package com.torvozo.cosapp.startup;

import android.content.Context;
import android.util.Log;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import j2.b_2;

import java.util.List;

import z3.w_2;

public final class FacebookInitializer implements b_2 {
    @Override
    public final Object create(Context context) {
        initialize(context);
        return Unit.INSTANCE;
    }

    @Override
    public final List<Class<? extends b_2<?>>> dependencies() {
        // WorkaroundsForFacebookInitializer is the only listed dependency.
        return CollectionsKt.listOf(WorkaroundsForFacebookInitializer.class);
    }

    public final void initialize(Context context) {
        // Any Throwable from w_2.k is only logged, so create always returns.
        try {
            w_2.k(context);
        } catch (Throwable th) {
            Log.i("FacebookInitializer", "Failed to auto initialize the Facebook SDK", th);
        }
    }
}
