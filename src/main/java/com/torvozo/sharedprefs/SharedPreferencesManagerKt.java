package com.torvozo.sharedprefs;

import android.content.Context;

/**
 * Extension function to easily get an instance from any context.
 *
 * Usage: context.getSharedPreferencesManager()
 */
public final class SharedPreferencesManagerKt {

    /**
     * @param context The Context to get the SharedPreferencesManager instance for.
     * @return An instance of SharedPreferencesManager.
     */
    public static final SharedPreferencesManager getSharedPreferencesManager(Context context) {
        // No instance is created here; every call goes through the companion's getInstance for the
        // given context.
        return SharedPreferencesManager.Companion.getInstance(context);
    }

    public static final void saveLastActivity(
            Context context, String activityName) {
        // Looks the manager up on each call, then stores the activity name through it.
        SharedPreferencesManager manager = getSharedPreferencesManager(context);
        manager.saveLastActivity(activityName);
    }
}
