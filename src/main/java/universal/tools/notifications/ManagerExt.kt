/*
 * Decides whether and how to display a notification, schedules future ones with AlarmManager, and
 * keeps its bookkeeping in a private SharedPreferences file named after Manager. postNotification
 * loads an image on one background thread, trying the primary URL, then the fallback URL, then a
 * generated image, and then hands off to showNotification on the main thread. showNotification
 * checks foreground state, system and channel settings and a duplicate window, picks a style,
 * posts the notification and records delivery. scheduleNotificationCommon turns a wall-clock
 * trigger into an elapsed-realtime alarm and stores the id, which clearScheduledNotificationId
 * later removes while cancelling the alarm.
 */
package universal.tools.notifications

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.torvozo.constants.AppConstants
import com.torvozo.util.BuildType
import com.torvozo.util.Pog
import com.torvozo.util.UnityApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal object ManagerExt {
    private const val TAG = "UTNotificationsMgr"

    /**
     * When set, this context takes precedence over the application's own context in
     * applicationContext below.
     */
    @JvmField
    var demoApplicationContext: Context? = null

    @JvmStatic
    val applicationContext: Context
        get() = demoApplicationContext ?: UnityApplication.appContext

    /**
     * Reasons recorded in delivery info and logs when a notification is not displayed;
     * shouldShowNotification reports only the first failing check, in the order AppInForeground,
     * AllNotificationsDisabled, NotificationChannelDisabled, Duplicate.
     */
    enum class NotShownReason {
        Duplicate,
        AllNotificationsDisabled,
        NotificationChannelDisabled,
        AppInForeground
    }

    private fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Before API 31 there is no exact-alarm permission to check, so exact alarms are always
     * treated as allowed there.
     */
    private fun canScheduleExactAlarmsCompat(manager: AlarmManager): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            manager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    /*
    Remove a notification id from the stored scheduled ids and cancel its scheduled alarm.
     */
    @JvmStatic
    fun clearScheduledNotificationId(context: Context, id: Int) {
        // The stored value is a comma-separated id list, so each branch below matches a whole
        // token. For "3,12,7": id 12 hits the middle case and gives "3,7"; id 3 hits the prefix
        // case, substring(2), and gives "12,7"; id 7 hits the suffix case and gives "3,12". An id
        // of 1 matches none of them, because "12," does not start with "1,".
        val currentStoredNotificationsString = Manager.getStoredScheduledNotificationIdsString(context)

        val idString = id.toString()
        val idStrLen = idString.length // Length of string without any commas

        var newValue = currentStoredNotificationsString
        var writeNeeded = false
        // Check for an exact match because substring comparisons could lead to errors.
        if (currentStoredNotificationsString != null && currentStoredNotificationsString.isNotEmpty()){
            if (currentStoredNotificationsString == idString) {
                newValue = ""
                writeNeeded = true
            } else if (currentStoredNotificationsString.contains(",$idString,")) {
                newValue = currentStoredNotificationsString.replace(",$idString,", ",")
                writeNeeded = true
            } else if (currentStoredNotificationsString.startsWith("$idString,")) {
                newValue = currentStoredNotificationsString.substring(idStrLen + 1)
                writeNeeded = true
            } else if (currentStoredNotificationsString.endsWith(",$idString")) {
                newValue = currentStoredNotificationsString.substring(0,
                    currentStoredNotificationsString.length - (idStrLen + 1)) // The + 1 is for the comma
                writeNeeded = true
            }

            // Preferences are written only when a token was removed; a null or empty list, or an
            // id that is not present, leaves storage untouched.
            if (writeNeeded) {
                val editor = getPrefs(context).edit()
                editor.putString("SCHEDULED_NOTIFICATION_IDS", newValue)
                editor.apply()
            }
        }

        // Cancel the scheduled notification whether or not it was found in the stored list.
        ScheduledNotificationsRestorer.cancel(context, id)
    }

    /**
     * Chooses one of three tap targets. Intents carrying both an id and a button index go to a
     * service. Intents carrying an open-url extra open a browser view. All others launch the app's
     * launcher activity with the original extras copied onto it.
     */
    @JvmStatic
    fun createContentPendingIntent(context: Context, requestCode: Int,
                                   forServiceIntent: Intent, flags: Int): PendingIntent? {
        // only button press intents supported for service
        val buttonPressServiceIntent = forServiceIntent.hasExtra("universal.tools.notifications.__id") &&
                forServiceIntent.hasExtra("universal.tools.notifications.__button_index")
        if (buttonPressServiceIntent) {
            return PendingIntent.getService(context, requestCode, forServiceIntent, flags)
        }

        val openUrl = forServiceIntent.getStringExtra("universal.tools.notifications.__open_url")
        if (openUrl != null) {
            try {
                val prefixedUrl = if (openUrl.startsWith("http://") || openUrl.startsWith("https://")) {
                    openUrl
                } else {
                    "http://$openUrl"
                }
                val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(prefixedUrl))
                openUrlIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                return PendingIntent.getActivity(context, requestCode, openUrlIntent, flags)
            } catch (t: Throwable) {
                t.printStackTrace()
                return null
            }
        }

        // Get the main launch activity
        val applicationContext = context.applicationContext
        val launchIntent = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)

        return if (launchIntent == null) {
            null
        } else {
            // The launcher class check runs only once per process, because the result is cached
            // whether or not it passes.
            if (launchIntentWillHandleTap == null) {
                val clsName = launchIntent.component?.className
                val cls = clsName?.let { Class.forName(it) }

                launchIntentWillHandleTap = cls?.let {
                    IHandleTappedNotification::class.java.isAssignableFrom(it)
                } ?: false

                if (launchIntentWillHandleTap == false) {
                    // The launcher activity must pass tapped notification intents on to the Manager
                    throw Error("UTNotifications: Tapping on a notification will not be known in " +
                            "Unity.\nThe launcher activity ${cls?.name} needs to call " +
                            "Manager.trySetNotificationTappedIntent()\nwith every intent it handles and " +
                            "extend ${IHandleTappedNotification::class.java.name} to assert it is " +
                            "doing so.")
                }
            }

            // Copying the extras onto the launch intent is what lets the launcher activity
            // recognise that it was opened from this notification.
            launchIntent.putExtras(forServiceIntent)
            PendingIntent.getActivity(context, requestCode, launchIntent, flags)
        }
    }

    private var launchIntentWillHandleTap: Boolean? = null

    /**
     * A null or empty URL returns null without any network work. Otherwise the download runs on
     * the IO dispatcher with 30-second connect and read timeouts. Any thrown error also yields
     * null, as does a stream that BitmapFactory cannot decode.
     */
    private suspend fun fetchImage(imageUrl: String?): Bitmap? = if (imageUrl?.isEmpty() != false) {
        null
    } else withContext(Dispatchers.IO) {
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            connection.doInput = true
            connection.connectTimeout = TimeUnit.SECONDS.toMillis(30).toInt()
            connection.readTimeout = TimeUnit.SECONDS.toMillis(30).toInt()
            connection.connect()
            connection.getInputStream().use { input -> BitmapFactory.decodeStream(input) }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    /**
     * Returns 0 and null when nothing has been recorded yet. With a time of 0 the elapsed time is
     * huge, so the first notification is never treated as a duplicate.
     */
    private fun getLastShownNotification(context: Context): Pair<Long, String?> {
        val prefs = getPrefs(context)
        return Pair(prefs.getLong("LAST_SHOWN_NOTIFICATION_TIME", 0),
            prefs.getString("LAST_SHOWN_NOTIFICATION_TYPE", null))
    }

    private fun getPrefs(context: Context) =
        context.getSharedPreferences(Manager::class.java.name, Context.MODE_PRIVATE)

    /**
     * Public access to the same private preferences file that every method here reads and writes.
     */
    @JvmStatic
    fun getSharedPreferences(context: Context) = getPrefs(context)

    /**
     * A notification counts as a duplicate when its type equals the last shown type and it arrives
     * within the time limit. For example, in a release build, a same-type notification 2 minutes
     * after the last one gives 120000 < 300000 and is suppressed. Two null types also compare
     * equal.
     */
    private fun isLikelyDuplicateOfLastNotification(context: Context, notificationType: String?): Boolean {
        // duplicates are not suppressed when running without Unity
        if (AppConstants.noUnity) {
            return false
        }

        // a few notification types have no de-duping requirement
        val noPreventionAlreadySent = listOf(
            "ChallengeStarted", "Retention", "FCM_RemoteMessage")

        if (notificationType in noPreventionAlreadySent) {
            return false
        }

        val (lastNotificationTime, lastNotificationType) = getLastShownNotification(context)

        val sameType = lastNotificationType == notificationType
        val now = System.currentTimeMillis()
        val elapsed = now - lastNotificationTime

        // A negative elapsed time means the wall clock moved backwards since the last
        // notification, so the check is skipped rather than suppressing.
        if (elapsed < 0) {
            return false
        }

        // The duplicate window is 5 seconds in test or debug builds and 5 minutes otherwise.
        val timeLimit = if (BuildType.INSTANCE.test || BuildType.INSTANCE.debug) {
            5 * 1000
        } else {
            5 * 60 * 1000
        }

        return sameType && elapsed < timeLimit
    }

    /**
     * Only when WILL_HANDLE_RECEIVED_NOTIFICATIONS is true, appends this delivery's JSON to
     * RECEIVED_NOTIFICATIONS as a comma-joined list. The list grows with each call until something
     * else overwrites it.
     */
    private fun notificationReceived(context: Context, notification: UTNotification,
                                     info: NotificationDeliveryInfo) {
        val prefs = getPrefs(context)
        val shouldStore = prefs.getBoolean("WILL_HANDLE_RECEIVED_NOTIFICATIONS", false)

        if (shouldStore) {
            val previous = readReceivedNotificationsPacked(context)
            val json = notification.toReceivedJsonString(info)
            val packed = if (previous?.isNotEmpty() == true) {
                "$previous,$json"
            } else {
                json
            }
            val editor = getPrefs(context).edit()
            editor.putString("RECEIVED_NOTIFICATIONS", packed)
            editor.apply()
        }
    }

    private fun notificationsAllowedForChannel(context: Context, channelId: String?): Boolean {
        return areNotificationsEnabled(context) && notificationsAllowedForChannelApi26(context,
            channelId)
    }

    /**
     * Below API 26 there are no channels, so this returns true. If the channel lookup throws or
     * finds no channel, the importance is null, which is not IMPORTANCE_NONE, so a missing channel
     * counts as allowed.
     */
    private fun notificationsAllowedForChannelApi26(context: Context, channelId: String?) =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            true
        } else {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as
                    NotificationManager
            val channel = runCatching { nm.getNotificationChannel(channelId) }.getOrNull()
            channel?.importance != NotificationManager.IMPORTANCE_NONE && areNotificationsEnabled(context)
        }

    @JvmStatic
    @JvmOverloads
    fun postNotification(anyContext: Context, notification: UTNotification, completion:
        Runnable? = null) {
        // image_url takes priority, and image_fallback_url stands in when image_url is absent.
        val applicationContext = anyContext.applicationContext
        val imageFallbackUrl = notification.userData?.get("image_fallback_url")
        val imageUrl = notification.userData?.get("image_url") ?:
            imageFallbackUrl
        // The executor has a single thread and runBlocking holds it until the notification is
        // shown. Notifications posted here are therefore loaded and displayed one at a time, in
        // submission order.
        executor.execute {
            runBlocking {
                var bitmap = fetchImage(imageUrl)
                // The image name is the last path segment of whichever URL produced the bitmap,
                // and it is null when that download failed.
                var imageName = if (bitmap != null) Uri.parse(imageUrl).lastPathSegment else null

                // The fallback URL is tried again only when it differs from the URL that just
                // failed.
                if (bitmap == null && imageFallbackUrl != null && imageFallbackUrl != imageUrl) {
                    bitmap = fetchImage(imageFallbackUrl)
                    imageName = if (bitmap != null) Uri.parse(imageFallbackUrl).lastPathSegment else null
                }

                if (bitmap == null) {
                    val fallbackImageInfo = UTNotificationStyle.makeFallbackImage(notification)
                    if (fallbackImageInfo != null) {
                        bitmap = fallbackImageInfo.first
                        imageName = fallbackImageInfo.second
                    }
                }

                try {
                    // Display happens on the main thread. The completion callback runs in finally,
                    // so it fires even when showing throws.
                    withContext(Dispatchers.Main) {
                        showNotification(applicationContext, notification, bitmap, imageName)
                    }
                } catch (e: Exception) {
                    Log.wtf(TAG, e)
                } finally {
                    completion?.run()
                }
            }
        }
    }

    @JvmStatic
    fun scheduleNotificationCommon(anyContext: Context, notification: UTNotification) {
        val applicationContext = anyContext.applicationContext
        val notificationIntent = Manager.buildPendingIntentForScheduledNotification(
            applicationContext, notification)

        // triggerAtSystemTimeMillis is wall-clock time, compared here against
        // System.currentTimeMillis().
        var alarmTime = notification.triggerAtSystemTimeMillis
        val currentTime = System.currentTimeMillis()

        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // notifications scheduled in the past are sent immediately for non-repeating
        // notifications and rescheduled relative to now for repeating notifications.
        // add one second just for good measure
        if (alarmTime < currentTime) {
            alarmTime = if (!notification.isRepeated) {
                currentTime + 1000
            } else {
                val interval = notification.intervalSeconds * 1000
                // Kotlin's % keeps the sign of the dividend, so with alarmTime before currentTime
                // this remainder is zero or negative, and an intervalSeconds of zero throws
                // ArithmeticException. Adding one interval gives the next time after now.
                val remainingTime = (alarmTime - currentTime) % interval
                // Worked example: with intervalSeconds 60 and alarmTime 150000 ms before now, the
                // remainder is -30000, so the alarm lands at now + 30000. If alarmTime is exactly
                // 120000 ms before now, the remainder is 0 and the alarm lands one full interval
                // after now.
                remainingTime + currentTime + interval
            }
        }

        val windowSize = TimeUnit.MINUTES.toMillis(10)
        // Elapsed realtime keeps counting independently of wall-clock changes, which is what
        // ELAPSED_REALTIME alarms require. For example, a trigger 5 minutes ahead becomes
        // elapsedRealtime() + 300000.
        val alarmTimeElapsed = triggerAtSystemTimeMillisToElapsedRealtime(alarmTime, currentTime)
        val timeUntilTrigger = alarmTime - currentTime

        val wakeupType = if (Manager.m_useWakeupAlarm) {
            AlarmManager.ELAPSED_REALTIME_WAKEUP
        } else {
            AlarmManager.ELAPSED_REALTIME
        }

        // set the notification to precisely fire with setExact if it is to be triggered in
        // less than half a minute, otherwise use setWindow.
        if (timeUntilTrigger < TimeUnit.SECONDS.toMillis(30)) {
            alarmManager.setExactCompat(wakeupType, alarmTimeElapsed, notificationIntent!!)
        } else {
            alarmManager.setWindow(wakeupType, alarmTimeElapsed, windowSize, notificationIntent)
        }

        // The id is stored after the alarm is set; clearScheduledNotificationId is the counterpart
        // that removes it.
        Manager.storeScheduledNotificationId(applicationContext, notification)
    }

    /**
     * When exact alarms are not permitted on API 31 and later, falls back to the same 10-minute
     * window used for distant alarms.
     */
    @SuppressLint("MissingPermission")
    private fun AlarmManager.setExactCompat(type: Int, triggerAtMillis: Long, operation: PendingIntent) {
        if (canScheduleExactAlarmsCompat(this)) {
            setExact(type, triggerAtMillis, operation)
        } else {
            setWindow(type, triggerAtMillis, TimeUnit.MINUTES.toMillis(10), operation)
        }
    }

    /**
     * Records the current time and type, which isLikelyDuplicateOfLastNotification compares
     * against on the next display.
     */
    private fun setLastShownNotification(context: Context, notificationType: String?) {
        getPrefs(context).edit()
            .putLong("LAST_SHOWN_NOTIFICATION_TIME", System.currentTimeMillis())
            .putString("LAST_SHOWN_NOTIFICATION_TYPE", notificationType)
            .apply()
    }

    /**
     * Returns null when the notification should be displayed, and otherwise the reason it should
     * not be.
     */
    private fun shouldShowNotification(context: Context, notification: UTNotification):
        NotShownReason? {
        val isDebugOrAppInBackground = Manager.checkShowMode(context)

        val notificationShouldBeSeen = when {
            !isDebugOrAppInBackground -> NotShownReason.AppInForeground
            !areNotificationsEnabled(context) -> NotShownReason.AllNotificationsDisabled
            !notificationsAllowedForChannel(context, notification.channelId) ->
                NotShownReason.NotificationChannelDisabled
            isLikelyDuplicateOfLastNotification(context, notification.notificationType) ->
                NotShownReason.Duplicate
            else -> null
        }

        return notificationShouldBeSeen
    }

    /**
     * Works on the application context throughout. When Manager.notificationsEnabled is false,
     * nothing is shown or recorded, but a scheduled non-repeating id is still cleared.
     */
    internal fun showNotification(context: Context, notification: UTNotification, bitmap: Bitmap?,
                                  imageResourceName: String? = null) {
        val reusedContext = context.applicationContext
        try {
            if (Manager.notificationsEnabled(reusedContext)) {
                val notShownReason = shouldShowNotification(reusedContext, notification)
                val shouldBeSeen = notShownReason == null

                val pm = reusedContext.getSystemService(Context.POWER_SERVICE) as PowerManager

                // A forced style always wins. With a bitmap and a fancy background, the choice is
                // CustomAlwaysExpanded on supporting manufacturers, then CustomCompactCanExpand
                // when both the device and the app's target SDK are at least API 31, and otherwise
                // CustomCanExpand. A bitmap without a fancy background gets the image style, and
                // no bitmap gets the text style.
                val style = notification.forcedStyle ?: if (bitmap != null ) {
                    if (notification.isFancyBackground) {
                        when {
                            Manager.manufacturerSupportsAlwaysExpanded() -> UTNotificationStyle.CustomAlwaysExpanded
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                    reusedContext.applicationInfo.targetSdkVersion >=
                                    Build.VERSION_CODES.S -> UTNotificationStyle.CustomCompactCanExpand
                            else -> UTNotificationStyle.CustomCanExpand
                        }
                    } else {
                        UTNotificationStyle.AndroidCanExpandImage
                    }
                } else {
                    UTNotificationStyle.AndroidCanExpandText
                }

                // Delivery info is built even for notifications that will not be shown, so the
                // not-shown reason reaches notificationReceived below.
                val deliveryInfo = NotificationDeliveryInfo(notification.triggerAtSystemTimeMillis,
                    System.currentTimeMillis(), shouldBeSeen, imageResourceName, notification.channelId,
                    pm.isInteractive, style, notShownReason)

                if (notShownReason == null) {
                    Pog.i(TAG, "Scheduled notification id=${notification.id} will be shown now")
                } else {
                    Pog.w(TAG, "Scheduled notification id=${notification.id} will not be shown " +
                            "because $notShownReason")
                }

                if (shouldBeSeen) {
                    val prefs = getPrefs(reusedContext)
                    val showLatestOnly = prefs.getBoolean("SHOW_LATEST_NOTIFICATIONS_ONLY", false)
                    // With SHOW_LATEST_NOTIFICATIONS_ONLY set, every visible notification is
                    // hidden before this one is posted.
                    if (showLatestOnly) {
                        Manager.hideAllNotifications(reusedContext)
                    }

                    val androidNotification = Manager
                        .buildNotification(reusedContext, notification, bitmap, deliveryInfo)
                    val notificationManager = reusedContext.getSystemService(Context
                        .NOTIFICATION_SERVICE) as NotificationManager

                    // Posting uses notification.id, so a later notification with the same id
                    // replaces this one.
                    notificationManager.notify(notification.id, androidNotification)

                    // The last-shown record updates only after a notification is actually posted,
                    // so suppressed notifications do not extend the duplicate window.
                    setLastShownNotification(reusedContext, notification.notificationType)
                }

                notificationReceived(reusedContext, notification, deliveryInfo)
            }

            // Remove for non-repeating notifications
            if (notification.isScheduled && !notification.isRepeated) {
                // Repeating scheduled notifications keep their stored id and alarm, because they
                // fire again.
                clearScheduledNotificationId(reusedContext, notification.id)
            }
        } catch (e: Exception) {
            Log.e(Manager::class.java.name, e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Shifts the current elapsed realtime by the same offset the trigger has from the current
     * wall-clock time; a trigger in the past gives a value before now.
     */
    private fun triggerAtSystemTimeMillisToElapsedRealtime(
        triggerAtSystemTimeMillis: Long,
        currentTimeMillis: Long): Long {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        return elapsedRealtime + (triggerAtSystemTimeMillis - currentTimeMillis)
    }

    /**
     * Created on first use. It has a single named, non-daemon thread, which is what serialises the
     * image loading in postNotification.
     */
    private val executor: Executor by lazy {
        Executors.newSingleThreadExecutor { r ->
            val thread = Thread(r, "UTNotif-loader")
            thread.isDaemon = false
            thread
        }
    }

    /**
     * Forwards the profile settings JSON to Manager.initialize, with fixed values for the other
     * arguments.
     */
    fun initializeForDemo(profileSettingsJson: String) {
        Manager.initialize(false, 0, false, 0, false, profileSettingsJson, true)
    }

    /**
     * Returns the comma-joined JSON list written by notificationReceived, or an empty string if
     * nothing has been stored.
     */
    fun readReceivedNotificationsPacked(context: Context): String? {
        return getPrefs(context).getString("RECEIVED_NOTIFICATIONS", "")
    }

}
