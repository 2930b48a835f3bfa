/*
 * Connects Unity to the location tracking service and keeps the tracked location history. Unity
 * first sets the game object and method names with setUnityCallback; until then, status, location
 * and azimuth messages go to placeholder names. Start, stop and background mode changes reach the
 * service as intents with extras. Location strings are buffered in a concurrent queue and appended
 * as lines to history.txt in the app's files directory by one background IO job at a time.
 */
package com.torvozo.locationtracking

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.torvozo.util.Pog
import com.torvozo.util.Unity
import com.torvozo.util.UnityApplication
import com.torvozo.util.timeSinceNow
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * All Unity interactions and communication for the LocationTracker Service
 */
object LocationTrackerManager {
    enum class MessageContentType {
        TrackerStatus, Location, Azimuth
    }

    private const val TAG = "LocationTrackerMgr"

    /**
     * The running save job, checked so that two saves never append to the file at the same time.
     */
    private var savingHistory: Job? = null

    private var gameObject: String = "setByUnity"
    private var statusMethod: String = "setByUnity"
    private var locationUpdateMethod: String = "setByUnity"
    private var azimuthUpdateMethod: String = "setByUnity"

    /**
     * A concurrent queue, because locations are added from the caller's thread while the IO
     * coroutine removes them.
     */
    private val currentHistory = ConcurrentLinkedQueue<String>()

    /**
     * Initialized when the object loads and reset each time a save starts; trySaveHistory uses it
     * as its time trigger.
     */
    private var lastSaveHistoryTime = SystemClock.uptimeMillis()

    // ---------- Unity Interactions ----------
    var serviceStatus = TrackerStatus.Stopped
        set(value) {
            // Unchanged values are not sent again.
            if (value == field) return
            if (UnityPlayer.currentActivity == null) {
                Pog.i(TAG, "Skip sending status message to Unity")
                // The field is not updated here, so setting the same value later, once an activity
                // exists, still sends the message.
                return
            }
            field = value
            sendUnityMessage(MessageContentType.TrackerStatus, value.name)
        }

    @Unity
    @JvmStatic
    fun getHistoryFilePath(): String {
        val context = UnityPlayer.currentActivity
        return getHistoryFilePath(context)
    }

    private fun getHistoryFilePath(context: Context): String {
        return File(context.filesDir.path, "history.txt").path
    }

    private fun sendUnityMessage(type: MessageContentType, contents: String) {
        // Each message type goes to its own Unity method, but all go to the same game object.
        val methodName = when (type) {
            MessageContentType.Location -> locationUpdateMethod
            MessageContentType.TrackerStatus -> statusMethod
            MessageContentType.Azimuth -> azimuthUpdateMethod
        }
        UnityApplication.sendMessage(gameObject, methodName, contents)
    }

    @Unity
    @JvmStatic
    fun setUnityCallback(
        gameObject: String,
        statusMethod: String,
        locationUpdateMethod: String,
        azimuthUpdateMethod: String
    ) {
        this.gameObject = gameObject
        this.statusMethod = statusMethod
        this.locationUpdateMethod = locationUpdateMethod
        this.azimuthUpdateMethod = azimuthUpdateMethod
    }

    @Unity
    @JvmStatic
    fun startTracking(minDistance: Float, updateInterval: Long) {
        val context = UnityApplication.unityActivity
        val intent = Intent(context, LocationTrackerService::class.java).apply {
            putExtra("EXTRA_MIN_DISTANCE", minDistance)
            putExtra("EXTRA_UPDATE_INTERVAL", updateInterval)
            // Starting always turns background mode off; toggleBackgroundMode sends only this
            // flag.
            putExtra("EXTRA_BACKGROUND_UPDATES_MODE", false)
        }
        context.startService(intent)
    }

    @Unity
    @JvmStatic
    @JvmOverloads
    fun stopTracking(context: Context = UnityApplication.unityActivity) {
        Pog.i(TAG, "stopTracking")
        context.stopService(Intent(context, LocationTrackerService::class.java))
    }

    @Unity
    @JvmStatic
    fun toggleBackgroundMode(isInBackground: Boolean) {
        val context = UnityApplication.unityActivity
        val intent = Intent(context, LocationTrackerService::class.java).apply {
            putExtra("EXTRA_BACKGROUND_UPDATES_MODE", isInBackground)
        }
        context.startService(intent)
    }

    fun addLocation(locationData: String) {
        currentHistory.add(locationData)
    }

    fun saveHistory(context: Context) {
        // An empty queue writes nothing and does not reset lastSaveHistoryTime.
        if (currentHistory.isEmpty()) return

        // dont want to potentially write to the file twice concurrently
        if (savingHistory?.isActive == true) {
            return
        }

        // The time is taken when the save starts, not when it finishes.
        lastSaveHistoryTime = SystemClock.uptimeMillis()

        savingHistory = GlobalScope.launch(Dispatchers.IO) {
            try {
                val historyFile = File(getHistoryFilePath(context))
                if (historyFile.isFile) {
                    Pog.i(TAG, "coordinates file already exists. appending to file from position ${historyFile.length()}")
                }

                val count = currentHistory.size

                // The second argument opens the file in append mode, so earlier history is kept.
                FileOutputStream(historyFile, true).use { stream ->
                    // each entry is written as a line and then taken out of the queue
                    currentHistory.removeAll { entry ->
                        val json = entry + "\n"
                        // An entry leaves the queue only after its line has been written; if the
                        // write throws, the remaining entries stay queued for the next save.
                        stream.write(json.toByteArray())
                        true
                    }
                }

                Pog.i(TAG, "Appended $count coordinates to the history file")
            } catch (e: Exception) {
                Pog.wtf(TAG, e, "appending to history file")
            }
        }
    }

    fun sendAzimuth(azimuth: Double) {
        sendUnityMessage(MessageContentType.Azimuth, azimuth.toString())
    }

    fun sendLocation(locationString: String) {
        sendUnityMessage(MessageContentType.Location, locationString)
    }

    fun trySaveHistory(context: Context) {
        // Saves once at least 4 entries are queued, or once the value timeSinceNow derives from
        // the last save time exceeds 30000; for example, 2 entries are saved only after that time
        // has passed.
        if (currentHistory.size >= 4 || timeSinceNow(lastSaveHistoryTime) > 30000) {
            saveHistory(context)
        }
    }
}
