package com.torvozo.cosapp

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

object AirtestHelper {
    /** Completed only when the Airtest config file was found */
    val isAirtestWhenComplete = Job()
    private var isAirtestDetermined: Job? = null

    /** When finished, isAirtestWhenComplete is completed if this is an Airtest run */
    fun ensureInitAsync(activity: ComponentActivity): Job {
        // Repeat calls get the same Job, so the config file is checked at most once per process.
        if (isAirtestDetermined != null) return isAirtestDetermined!!
        return activity.lifecycleScope.launch(Dispatchers.IO) {
            // Any failure while reading external storage is swallowed, and the run then counts as
            // not Airtest.
            runCatching {
                if (File(activity.getExternalFilesDir(null), "AirtestConfig.json").exists()) {
                    isAirtestWhenComplete.complete()
                }
            }
        }.also { isAirtestDetermined = it }
    }

    fun isAirtest(): Boolean {
        // Returns false until the check finishes, even on an Airtest run.
        return isAirtestWhenComplete.isCompleted
    }

    /**
     * Callback gets called when the activity is in STARTED state.
     */
    fun isAirtestAsync(activity: ComponentActivity, callbackWhenStarted: (isAirtest: Boolean) -> Unit) {
        activity.lifecycleScope.launchWhenStarted {
            ensureInitAsync(activity).join()
            // The lifecycle may have dropped below STARTED while join was waiting, so the state is
            // checked again before the callback runs.
            activity.lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
                callbackWhenStarted(isAirtestWhenComplete.isCompleted)
            }
        }
    }
}
