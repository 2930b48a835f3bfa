package com.torvozo.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class SharedPreferencesManager private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences

    init {
        // Every key, including KEY_LAST_ACTIVITY, lives in this one private preferences file.
        sharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    }

    /**
     * Gets a String value from SharedPreferences.
     *
     * @param key The key.
     * @param defaultValue The default value.
     * @return The value for the key, or defaultValue if the key is not found.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    /**
     * Saves a String value to SharedPreferences.
     *
     * @param key The key.
     * @param value The value.
     */
    fun saveString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply() writes to disk in the background, and reads through this instance see the new
        // value at once.
        editor.apply()
    }

    /**
     * Saves the last launched  activity's class name.
     * @param activityName The fully qualified class name of the activity (e.g., "com.example.myapp.ActivityC").
     */
    fun saveLastActivity(activityName: String) {
        Log.d(TAG, "saveLastActivity: $activityName")
        saveString(KEY_LAST_ACTIVITY, activityName)
    }

    /**
     * Retrieves the saved last launched  activity's class name.
     * @param defaultActivity The default activity name to return if no activity is found in preferences.
     * @return The class name of the last launched activity, or the default name if not found.
     */
    fun getLastActivity(defaultActivity: String = "com.pribelia.webview.MainActivity"): String {
        // The parameter is shadowed so a stored name can replace it; the default is returned when
        // no name has been saved.
        var defaultActivity = defaultActivity
        val activityName = getString(KEY_LAST_ACTIVITY, defaultActivity)
        if (activityName != null) {
            defaultActivity = activityName
        }
        Log.d(TAG, "getLastActivity: $defaultActivity")
        return defaultActivity
    }

    companion object {
        private const val PREFS_FILENAME = "unity_app_shared_prefs"
        const val KEY_LAST_ACTIVITY = "last_launched_activity"
        private const val TAG = "SharedPrefsManager"

        // Singleton instance
        @Volatile
        private var INSTANCE: SharedPreferencesManager? = null

        /**
         * Gets the singleton instance of SharedPreferencesManager.
         *
         * @param context A context; its application context is used.
         * @return The SharedPreferencesManager instance.
         */
        fun getInstance(context: Context): SharedPreferencesManager {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two threads that both pass the first check build
                // only one instance. Only the first caller's context is used. Keeping its
                // application context rather than an Activity stops the singleton from holding on
                // to a screen.
                INSTANCE ?: SharedPreferencesManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
