/*
 * Runs one startup job, chosen by the integer mode fixed at construction. Mode 1 rebuilds a
 * Facebook SessionInfo from the default shared preferences and writes it into i4.d_2.g. Mode 2
 * passes the ActivityManager system service to y4.a_2.a under a guard from a5.a_2. Mode 3 calls
 * DebugMethods.runCauseAnr, mode 0 does nothing, and any other value logs thread priority through
 * Perf. Mode 1 writes only while i4.d_2.g is still null, so a later run leaves an existing value
 * alone.
 */
package app.camera

import android.app.ActivityManager
import android.content.Context
import android.preference.PreferenceManager
import com.facebook.appevents.internal.SessionInfo
import com.facebook.appevents.internal.SourceApplicationInfo
import com.torvozo.cosapp.DebugMethods
import com.torvozo.util.profiling.Perf
import java.util.UUID

class StartupTask(val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // nothing to do
            }
            1 -> {
                // restore the stored Facebook session when none is active yet
                if (i4.d_2.g == null) {
                    var sessionInfo: SessionInfo? = null
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        z3.w_2.a()
                    )
                    val sessionStartTime =
                        prefs.getLong("com.facebook.appevents.SessionInfo.sessionStartTime", 0)
                    val sessionEndTime =
                        prefs.getLong("com.facebook.appevents.SessionInfo.sessionEndTime", 0)
                    val sessionIDStr = prefs.getString("com.facebook.appevents.SessionInfo.sessionId", null)
                    // All three values must be present. A zero start or end time counts as
                    // missing, because zero is the default given to getLong. When one is missing,
                    // sessionInfo stays null and null is written back, which leaves i4.d_2.g
                    // unchanged.
                    if (sessionStartTime != 0L && sessionEndTime != 0L && sessionIDStr != null) {
                        sessionInfo = SessionInfo(sessionStartTime, sessionEndTime)
                        val interruptionCount =
                            prefs.getInt("com.facebook.appevents.SessionInfo.interruptionCount", 0)
                        sessionInfo.interruptionCount = interruptionCount
                        var sourceApplicationInfo: SourceApplicationInfo? = null
                        // This reads the same default preferences store again, so the
                        // source-application keys are looked up next to the session keys.
                        val prevPrefs =
                            PreferenceManager.getDefaultSharedPreferences(z3.w_2.a())
                        // SourceApplicationInfo is attached only when the calling-package key
                        // exists; otherwise the session carries null. The applink flag falls back
                        // to false.
                        if (prevPrefs.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                            val sourceApplication = prevPrefs.getString(
                                "com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage",
                                null
                            )
                            val isLaunchFromApplink =
                                prevPrefs.getBoolean("com.facebook.appevents.SourceApplicationInfo.openedByApplink", false)
                            sourceApplicationInfo =
                                SourceApplicationInfo(sourceApplication, isLaunchFromApplink)
                        }
                        sessionInfo.sourceApplicationInfo = sourceApplicationInfo
                        // The clock time at restore goes into sessionInfo.e, not any value read
                        // from preferences.
                        val sessionLastEventTime = System.currentTimeMillis()
                        sessionInfo.e = sessionLastEventTime
                        val sessionUUID = UUID.fromString(sessionIDStr)
                        sessionInfo.sessionId = sessionUUID
                    }
                    i4.d_2.g = sessionInfo
                }
            }
            // Each branch matches one constant, so listing 3 before 2 does not change which branch
            // runs.
            3 -> {
                DebugMethods.runCauseAnr()
            }
            2 -> {
                // The same class object is both the key that a5.a_2.b checks and the subject
                // passed to a5.a_2.a.
                val thlmc: Class<*> = y4.a_2::class.java
                // skipped while the class is flagged by a5.a_2; other throwables are reported to it
                if (!a5.a_2.b(thlmc)) {
                    try {
                        // If the cast fails, the ClassCastException is an Exception, so the first
                        // catch drops it silently.
                        val activityManager =
                            z3.w_2.a()
                                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        y4.a_2.a(activityManager)
                    } catch (ex: Exception) {
                        // ignored
                    } catch (dangerous: Throwable) {
                        a5.a_2.a(thlmc, dangerous)
                    }
                }
            }
            else -> Perf.logThreadPriority()
        }
    }
}
