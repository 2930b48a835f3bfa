/*
 * Adds two things to Bugsnag error reporting for a Unity app on Android. First, for ANR events, a
 * callback asks xunwind to unwind the UnityMain thread. It parses each line of that text into
 * native stackframes with a regex and appends them, after a marker frame, to the event's first
 * error. Second, tryReportLowMemoryTermination reads recent process exit records from
 * ActivityManager and keeps the last one handled in shared preferences. It reports a foreground
 * low-memory exit, or a SIGKILL exit, that Bugsnag did not already record as a crash. Before each
 * use, XUnwind.init runs under a lock on the XUnwind class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.bugsnag.android

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.SystemClock
import android.system.OsConstants
import android.util.Log
import androidx.annotation.Keep
import io.hexhacking.xunwind.XUnwind
import java.io.StringWriter
import java.util.regex.Pattern

object BugsnagUnityExtensions {
    /**
     * Parses xunwind output into stackframes.
     * @param unwindOutput Output from xunwind
     * @param frames Existing stackframes, used only to look up the load addresses of libil2cpp.so and libunity.so
     * @return New list of stackframes, one for each line of @param unwindOutput
     */
    private fun convertUnwindToStackframes(unwindOutput: String, frames: MutableList<Stackframe>): MutableList<Stackframe> {
        /*
        Example output lines:
           #03 pc 000000000080965c  /data/app/.../lib/arm64/libil2cpp.so (BuildId: ...)
           #04 pc 00000000001ce898  /data/app/.../lib/arm64/libunity.so (BuildId: ...)
           #05 pc 000000000001a8f0  /apex/com.android.runtime/lib64/bionic/libart.so (_ZN3art9ArtMethod6InvokeEPNS_6ThreadEPjjPNS_6JValueEPKc+216)
        */
        // Get load addresses of native libraries before traversing the backtrace.
        var loadAddresses = 0L
        // If a library appears in several frames, the last frame wins. A library with no frame
        // keeps load address 0, so its frames get no offset added.
        var libunityLoadAddress = 0L
        for (f in frames) {
            val filepath = f.file ?: continue
            val relAddr = f.loadAddress ?: continue
            if (filepath.contains("/libil2cpp.so")) {
                loadAddresses = relAddr
            } else if (filepath.contains("/libunity.so")) {
                libunityLoadAddress = relAddr
            }
        }

        val XUNWIND_MATCH_POS = 1
        val LIBRARY_NAME_MATCH_POS = 2
        val FUNCTION_NAME_MATCH_POS = 3
        // Group 1 is the hex pc. Group 2 is everything up to the first '(' and can include
        // trailing spaces. Group 3 is the optional parenthesised suffix.
        val LINE_REGEX = Pattern.compile("""#\d+ pc ([a-f0-9]+)\s+([^(]+) ?(\(.+\))?${'$'}""")

        return unwindOutput.lines().map { line: String ->
            val matches = LINE_REGEX.matcher(line)
            val nativeFrame = if (matches.matches()) {
                var loadAddr = 0L

                var address = matches.group(XUNWIND_MATCH_POS)!!.toLong(16)
                // The trim removes the trailing space that group 2 picks up before the
                // parenthesised part.
                val libraryPath = matches.group(LIBRARY_NAME_MATCH_POS)!!.trim()

                address += 0x4 // reported address is shifted by 4 bytes

                // function name, without the surrounding parentheses; empty if absent
                var functionName = matches.group(FUNCTION_NAME_MATCH_POS) ?: ""
                // For the libart example above, this leaves
                // "_ZN3art9ArtMethod6InvokeEPNS_6ThreadEPjjPNS_6JValueEPKc+216".
                functionName = functionName.trim('(', ')')

                // Only libil2cpp.so and libunity.so get an offset. Any other library, such as
                // libart.so, uses 0, so its absolute address equals its relative one.
                loadAddr = when {
                    libraryPath.contains("/libil2cpp.so") -> loadAddresses
                    libraryPath.contains("/libunity.so") -> libunityLoadAddress
                    else -> 0L
                }

                // Example: pc 000000000080965c in libil2cpp.so becomes 0x809660 after the shift.
                // With a load address of 0x7000000000 that gives 0x7000809660.
                val addrAfterImageLoad = loadAddr + address

                NativeStackframe(
                    functionName,
                    libraryPath,
                    address,
                    addrAfterImageLoad,
                    0L,
                    loadAddr,
                    loadAddr != 0L,
                    ErrorType.C,
                )
            } else {
                // A line that does not match, such as the empty last line that lines() yields
                // after a final newline, still becomes a frame. So the result has one frame per
                // input line.
                NativeStackframe(
                    "",
                    line, // unparsed line is kept as the file
                    0,
                    0L,
                    0L,
                    0L,
                    null,
                    null,
                )
            }

            return@map Stackframe(nativeFrame)
        }.toMutableList()
    }

    /**
     * Walks down the exception chain to the innermost cause.
     */
    private fun getRootCause(e: Throwable) : Throwable {
        var rootException = e
        // Follows cause links until one is null and returns that last throwable. An exception with
        // no cause is returned unchanged.
        while (rootException.cause != null) {
            rootException = rootException.cause!!
        }
        return rootException
    }

    /**
     * Logs the backtrace of the current thread via xunwind.
     */
    @JvmStatic
    @Keep
    fun logCurrentThreadBacktrace() {
        // load the native library once
        synchronized(XUnwind::class.java) {
            XUnwind.init()
        }
        XUnwind.logLocalCurrentThread("BugsnagUnityExtensions", Log.DEBUG)
    }

    private fun setupAnrHandler(unityMainThreadId: Int) {
        // Does nothing when Bugsnag.client is null, so this must run after the client is started.
        Bugsnag.client?.addOnError { event: Event ->
            if (event.errors[0].errorClass == "ANR") try {
                Log.d("BugsnagUnityExtensions", "beforeNotifyAnr triggered")
                tryAppendBacktrace("UnityMain", unityMainThreadId, event)
                event.addMetadata("unityMain", "comment", "The backtrace was obtained 1-100ms after the ANR was detected (limitation of bugsnag implementation).\nIf UnityMain thread changed within that time, this backtrace may look random.")
            } catch (th: Throwable) {
                // don't break anything in case there's an exception
                Log.e("BugsnagUnityExtensions", "beforeNotifyAnr failed to get UnityMain backtrace", th)
            }
            // Returning true keeps every event for delivery, whether or not the backtrace was
            // added.
            true
        }
    }

    private fun stacktraceToJson(frames: MutableList<Stackframe>): String {
        val writer = StringWriter()
        val jsonStream = JsonStream(writer)
        // use closes the stream after the array is written, and the text is read from the writer
        // afterwards.
        jsonStream.use { stream ->
            stream.beginArray()
            frames.forEach { it.toStream(stream) }
            stream.endArray()
        }
        return writer.toString()
    }

    // Appends the backtrace of the thread with the given Linux thread ID to the event's first error,
    // after a marker frame carrying the thread name.
    internal fun tryAppendBacktrace(threadName: String, tid: Int, incomingEvent: Event) {
        // The duration is logged in finally, so it appears on success and on failure alike.
        val startMs = SystemClock.uptimeMillis()
        try {
            // load the native library once
            synchronized(XUnwind::class.java) {
                XUnwind.init()
            }
            val traceStr =  XUnwind.getLocalThread(tid)
            // The parse runs against the existing frames only to find library load addresses, and
            // it happens before any frame is added.
            val traceFrames = convertUnwindToStackframes(traceStr, incomingEvent.errors[0].stacktrace)
            // The marker frame carries the thread name as its file. It separates the original
            // frames from the appended thread backtrace.
            incomingEvent.errors[0].stacktrace.add(Stackframe("___thread_backtrace_below___", threadName, 0, false))
            incomingEvent.errors[0].stacktrace.addAll(traceFrames)
        } catch (th: Throwable) {
            Log.w("BugsnagUnityExtensions", "Failed to add $threadName backtrace to event stacktrace", th)
        } finally {
            Log.d("BugsnagUnityExtensions", "tryAppendBacktrace $threadName took ${SystemClock.uptimeMillis() - startMs} ms")
        }
    }

    fun unityInit(unityMainThreadId: Int) {
        setupAnrHandler(unityMainThreadId)
        Log.d("BugsnagUnityExtensions", "setupAnrHandler done")
    }

    @JvmStatic
    @Keep
    fun tryReportLowMemoryTermination(appContext: Context) {
        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Process id 0 asks for exits of any process in the package. At most 3 records are
        // returned, newest first, and the list is then filtered to this process name.
        val exitHistory = activityManager.getHistoricalProcessExitReasons(appContext.packageName, 0, 3)

        val prefs = appContext.getSharedPreferences("${appContext.packageName}_preferences", Context.MODE_PRIVATE)
        val lastTimeSeenExit = prefs.getLong("lastSeenExit", 0)

        val myProcess = Application.getProcessName()
        val ourExits = exitHistory.filter { it.processName == myProcess }
        // When this process has no recorded exit, nothing is stored or reported.
        val latestExit = ourExits.firstOrNull() ?: return

        // The exit timestamp is the key for dedupe, so one exit is handled at most once across
        // launches.
        if (latestExit.timestamp == lastTimeSeenExit) {
            return
        }

        for (exit in ourExits) {
            Log.d("BugsnagUnityExtensions", "Exit at ${latestExit.timestamp} $exit")
        }

        // The timestamp is saved before the importance and crash checks. An exit skipped below is
        // therefore not looked at again on the next launch.
        prefs.edit().putLong("lastSeenExit", latestExit.timestamp).apply()
        if (latestExit.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.d("BugsnagUnityExtensions", "Ignoring app exit that was not foreground, importance=${latestExit.importance}")
            return
        }

        val desc = latestExit.description ?: "(null)"
        val client = Bugsnag.client
        // A missing client or missing last-run info counts as not crashed.
        val bugsnagAwareOfCrash = client?.lastRunInfo?.crashed == true

        Log.d("BugsnagUnityExtensions", "The exit description is: ${desc}  bugsnagAwareOfCrash? $bugsnagAwareOfCrash. ActivityManager.isLowMemoryKillReportSupported() = ${ActivityManager.isLowMemoryKillReportSupported()}")
        if (bugsnagAwareOfCrash) {
            // Bugsnag already knows the last run crashed
            return
        }

        // Where low memory kill reports exist, only REASON_LOW_MEMORY is reported. Otherwise only
        // a REASON_SIGNALED exit with status SIGKILL is reported.
        if (ActivityManager.isLowMemoryKillReportSupported()) {
            if (latestExit.reason == ApplicationExitInfo.REASON_LOW_MEMORY) {
                notifyUncaughtException(LowMemoryTermination("REASON_LOW_MEMORY: The last app session was killed by the system due to low memory"))
            }
        } else {
            // without low memory kill reports, a SIGKILL is treated as a likely low memory kill
            if (latestExit.reason == ApplicationExitInfo.REASON_SIGNALED && latestExit.status == OsConstants.SIGKILL) {
                notifyUncaughtException(LowMemoryTermination("REASON_SIGNALED: The last app session was killed by the system, likely due to low memory. Exit description: '$desc'"))
            }
        }
    }

    /**
     * Does nothing when Bugsnag.client is null.
     */
    fun notifyUncaughtException(exc: Throwable) {
        Bugsnag.client?.notify(exc)
    }
}
