/*
 * Listens for the system's close-dialogs broadcast with the "recentapps" reason. If the activity
 * pauses within 1.5 seconds of such a press, it moves the task back to the front and can show a
 * toast. Only one press is absorbed at a time: a coroutine re-arms suppression after 4.2 seconds,
 * and onStart re-arms it at once. The host must forward onPause and onStart. The receiver is
 * registered in the constructor and unregistered when the activity is destroyed.
 */
package com.torvozo.util

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Suppresses the window defocus caused by the recent apps button, for a given timeout.
 */
class RecentAppsButtonSuppressor(
        private val activity: ComponentActivity,
        var onSuppressToast: String? = null) {

    /**
     * Milliseconds after a suppression during which further presses pass through, until
     * suppression is re-armed.
     */
    private val allowedTapTimeout = 4200L

    private val lifecycleScope get() = activity.lifecycleScope
    private val taskId get() = activity.taskId
    private val activityManager: ActivityManager by lazy(mode = LazyThreadSafetyMode.NONE) {
        activity.applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE) as ActivityManager
    }

    /**
     * Holds SystemClock.uptimeMillis of the last recent-apps press, and stays 0 until one arrives.
     */
    private var recentAppsButtonPressedAt = 0L
    private var suppressFocusChange = true

    private var resetButtonSuppression: Job? = null

    fun onPause() {
        // If timeSinceNow gives 1200 for the last press, then 1200 <= 1500 and the pause is
        // undone. A second pause within the next 4200 ms finds the flag false and is allowed.
        if (suppressFocusChange &&
                timeSinceNow(recentAppsButtonPressedAt) <= 1500L) {
            suppressFocusChange = false
            activityManager.moveTaskToFront(taskId, 0)
            Log.i(TAG, "window defocus suppressed")
            // Cancelling an earlier timer keeps at most one re-arm pending.
            resetButtonSuppression?.cancel()
            resetButtonSuppression = lifecycleScope.launch {
                delay(allowedTapTimeout)
                suppressFocusChange = true
            }

            onSuppressToast?.let {
                toast?.cancel()
                toast =
                        Toast.makeText(activity, it, Toast.LENGTH_SHORT)
                toast?.show()
            }

        } else {
            // A pause that is not suppressed removes any toast still showing.
            toast?.cancel()
        }
    }

    private var toast: Toast? = null

    fun onStart() {
        // Re-arms suppression immediately and drops the pending timer, so a late timer changes
        // nothing.
        resetButtonSuppression?.cancel()
        suppressFocusChange = true
    }

    inner class ButtonReceiver : BroadcastReceiver() {
        val actionFilter = IntentFilter().apply {
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }

        override fun onReceive(context: Context?, intent: Intent) {
            // Presses arriving while the activity is below STARTED are ignored and leave the
            // timestamp unchanged.
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                return
            if (intent.getStringExtra(
                            "reason") == "recentapps") {
                recentAppsButtonPressedAt = SystemClock.uptimeMillis()
                // Sends the press with the current suppression flag as the string "true" or
                // "false".
                UnityApplication.sendMessage("NativePluginListener",
                        "RecentAppsButtonPressed", "" + suppressFocusChange)

            }
        }
    }

    init {
        val receiver = ButtonReceiver()
        // From Android 13, runtime registration needs an export flag; exported lets the system's
        // broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                    receiver, receiver.actionFilter,
                    Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(receiver, receiver.actionFilter)
        }
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                activity.unregisterReceiver(receiver)
            }
        })
    }

    companion object {
        const val TAG = "RecentAppsButtonSuppressor"

    }
}
