/*
 * Kotlin zero-argument function that LazyKt.lazy calls once to build L's preferences. It prefers
 * the instance L.ensureInit stored. Otherwise it asks SharedPrefs for one, using L's application
 * context or, failing that, the Unity activity.
 */
package com.torvozo;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvozo.util.SharedPrefs;
import com.torvozo.util.UnityApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PrefsFactory extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {

    @Override
    public final SharedPreferences invoke() {
        SharedPreferences prefs = L._prefs;
        if (prefs == null) {
            Context context = L.appContext;
            prefs = SharedPrefs.INSTANCE.shared(context != null ? context : UnityApplication.getUnityActivity());
        }
        return prefs;
    }

    public static final PrefsFactory INSTANCE = new PrefsFactory();

    PrefsFactory() {
        // Passes the function's arity, zero, to the Kotlin Lambda base.
        super(0);
    }
}
