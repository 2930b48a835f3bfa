/*
 * Receives the notification's stop button broadcast and location provider changes for a running
 * LocationTrackerService, and must be registered with the filter from getFilter. The stop button
 * removes the foreground notification, stops the service and writes a marker file on an IO
 * coroutine. A provider change reports Stopped to Unity, and if location services are off,
 * tracking stops after 10 seconds unless a later broadcast finds them on again.
 */
package com.torvozo.locationtracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.torvozo.permissions.PermissionHelpers
import com.torvozo.util.Pog
import com.torvozo.util.getFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StopTrackingReceiver(private val service: LocationTrackerService) : BroadcastReceiver() {
    companion object {
        const val STOP_BUTTON_ACTION = "STOP_BUTTON_ACTION"

        fun getFilter(): IntentFilter = IntentFilter().apply {
            addAction(STOP_BUTTON_ACTION)
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }
    }

    /**
     * The pending 10 second stop, cancelled when location services come back.
     */
    private var delayedStopTracking: Job? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts without a context or an action are ignored.
        if (context == null || intent?.action == null) return
        Pog.i(LocationTrackerService.Companion.getTAG(), "onReceive broadcast: ${intent.action}")
        when (intent.action) {
            STOP_BUTTON_ACTION -> {
                // true also removes the service's notification.
                service.stopForeground(true)
                LocationTrackerManager.stopTracking(context)

                GlobalScope.launch(Dispatchers.IO) {
                    // Writes "1" to mark that the user stopped tracking.
                    context.getFile("user_stopped_location_tracking.txt").writeText("1")
                }
            }
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                // Stopped is reported on every provider change, even when services were just
                // turned back on.
                LocationTrackerManager.serviceStatus = TrackerStatus.Stopped

                if (PermissionHelpers.isLocationServicesEnabled(context)) {
                    // If location services are enabled again, cancel the pending stop tracking
                    delayedStopTracking?.cancel()
                    delayedStopTracking = null

                } else {
                    // If location services are not enabled after 10 seconds, stop tracking
                    delayedStopTracking = GlobalScope.launch(Dispatchers.Main) {
                        delay(10_000)
                        // Checked again after the delay, so tracking stops only if services are
                        // still off.
                        if (!PermissionHelpers.isLocationServicesEnabled(context))
                            LocationTrackerManager.stopTracking(context)
                    }
                }
            }
        }
    }
}
