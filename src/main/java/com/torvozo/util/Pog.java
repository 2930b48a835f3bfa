/*
 * Routes log messages to Android logcat and, for some levels, to a remote log collector through
 * GroupedLogSender. Every level method except i first asks shouldLog whether the level passes the
 * current build filter. The method then joins its arguments and hands the text to sendToServer
 * before writing to logcat. sendToServer stamps the line with time, level and tag and passes it to
 * send, which queues it only once setupLoggingToServer has set the endpoint. Across calls the
 * class shares the endpoint, the allowSendingToServer flag and one date formatter; perf output
 * bypasses all of this and goes only to logcat.
 */
package com.torvozo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import kotlin.text.Regex;

import com.torvozo.constants.AppConstants;

import kotlin.enums.EnumEntriesKt;

import kotlin.collections.ArraysKt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.enums.EnumEntries;

import kotlin.io.CloseableKt;

import kotlin.jvm.functions.Function0;

/**
 * Logcat helper class
 *
 * Messages are joined with two spaces.
 * Lines of level Info and above are also sent to the log server while allowSendingToServer is set.
 */
public final class Pog {
    /**
     * Set only by setupLoggingToServer; while it is null, send drops every line, so nothing
     * reaches GroupedLogSender before setup has run.
     */
    private static String myEndpoint = null;
    /**
     * Appended to every tag written to logcat, e.g. tag "Net" appears as "Net_Plugin".
     */
    private static final String tagPostfix = "_Plugin";

    /**
     * Also the last step of sendToServer; it checks only that an endpoint exists, not
     * allowSendingToServer.
     */
    @Unity
    public static void send(String content) {
        if (myEndpoint != null) {
            GroupedLogSender.INSTANCE.enqueue(content);
        }
    }

    public static void e(String tag, Object... messages) {
        if (!shouldLog(Level.Error)) {
            return;
        }
        // With arguments ("id", 5) this yields "id  5"; a limit of -1 means no truncation, so the
        // "..." marker never appears.
        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);
        sendToServer(Level.Error, tag, message);
        // The thread name prefix goes to logcat only; the server copy carries the bare message.
        android.util.Log.e(tag + tagPostfix, "[" + Thread.currentThread().getName() + "] " + message);
    }

    /**
     * Filtered as Error but sent to the server as Exception, carrying the full stack trace text
     * from toFullString.
     */
    public static void e(String tag, Throwable exception) {
        if (!shouldLog(Level.Error)) {
            return;
        }

        sendToServer(Level.Exception, tag, toFullString(exception));
        android.util.Log.e(tag + tagPostfix, "[" + Thread.currentThread().getName() + "]", exception);
    }

    public static void v(String tag, Object... messages) {
        if (!shouldLog(Level.Verbose))
            return;

        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        sendToServer(Level.Verbose, tag, message);
        android.util.Log.v(tag + tagPostfix, message);
    }

    public static void d(String tag, Object... messages) {
        Level level = Level.Debug;
        if (!shouldLog(level)) {
            return;
        }

        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        sendToServer(level, tag, message);
        android.util.Log.d(tag + tagPostfix, message);
    }

    /**
     * Info messages have no shouldLog check, so they reach logcat and sendToServer in every build.
     */
    public static void i(String tag, Object... messages) {
        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        sendToServer(Level.Info, tag, message);
        android.util.Log.i(tag + tagPostfix, message);
    }

    public static void w(String tag, Object... messages) {
        Level level = Level.Warning;
        if (!shouldLog(level)) {
            return;
        }

        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        sendToServer(level, tag, message);
        android.util.Log.w(tag + tagPostfix, message);
    }

    /**
     * The server text is the stack trace followed directly by the joined messages; logcat gets the
     * messages with the throwable attached.
     */
    public static void wtf(String tag, Throwable exception, Object... messages) {
        if (!shouldLog(Level.Error)) {
            return;
        }

        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        sendToServer(Level.Exception, tag, toFullString(exception) + message);
        android.util.Log.wtf(tag + tagPostfix, message, exception);
    }

    public static final class Tag {
        public static final String Unity = "UnityLog";
        public static final String Perf = "Perf_plugin";
        public static final String postfix = "_plugin";

        private Tag() {
        }

        public static final Tag INSTANCE = new Tag();
    }


    /**
     * The lambda runs only after shouldLog passes, so building the text costs nothing when Debug
     * is filtered out.
     */
    public static void d(String tag, Function0<String> lazyMsg) {
        Level level = Level.Debug;
        if (!shouldLog(level)) {
            return;
        }
        String msg = lazyMsg.invoke();
        sendToServer(level, tag, msg);
        android.util.Log.d(tag + tagPostfix, msg);
    }

    /**
     * Delegates to perf(String, Object...) with no extra arguments, so the logged line is the
     * message followed by two spaces.
     */
    public static void perf(Function0<String> lazyMsg) {
        if (getShouldLogPerformance()) {
            perf(lazyMsg.invoke());
        }
    }

    /**
     * Perf output depends only on the build type's performance flag, never on shouldLog.
     */
    private static boolean getShouldLogPerformance() {
        return BuildType.INSTANCE.getPerformance();
    }

    public static void w(String tag, Function0<String> lazyMessage) {
        Level level = Level.Warning;

        if (!shouldLog(level)) {
            return;
        }

        String msg = lazyMessage.invoke();
        sendToServer(level, tag, msg);
        android.util.Log.w(tag + tagPostfix, msg);
    }

    public static void wtf(String tag, Object... messages) {
        if (!shouldLog(Level.Error)) {
            return;
        }
        String msg = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);
        sendToServer(Level.Exception, tag, msg);
        android.util.Log.wtf(tag + tagPostfix, "[" + Thread.currentThread().getName() + "] " + msg);
    }

    /**
     * Perf lines go only to logcat under Tag.Perf, without tagPostfix and never through
     * sendToServer.
     */
    public static void perf(String msg, Object... messages) {
        if (!getShouldLogPerformance()){
            return;
        }
        String message = ArraysKt.joinToString(messages, "  ", "", "", -1, "...", null);

        android.util.Log.i(Tag.Perf, new StringBuilder().append(msg).append("  ").append(message).toString());
    }

    /**
     * One formatter is shared by all threads; SimpleDateFormat keeps mutable state while
     * formatting, so sendToServer formats under a lock on this object.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat df = new SimpleDateFormat("MM/dd H:mm:ss.SSS");

    /**
     * Joins model, SDK level, stored install id and hardware id, then keeps only the characters
     * safeChars matches. For example, a model "AB 12" on SDK 34 gives "AB12_34_install-..."
     * because the space is dropped. Any failure is rethrown unchanged through sneakyThrow.
     */
    public static String getDeviceName(Context context) {
        try {
            String installID = SharedPrefsKt.getInstallId(SharedPrefs.INSTANCE.shared(context));
            String name = Build.MODEL + "_" + Build.VERSION.SDK_INT + "_install-" + installID + "_" +
                    AndroidSystem.INSTANCE.getHardwareId(context);
            // keep only the characters matched by safeChars
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (safeChars.matches(String.valueOf(c))) {
                    builder.append(c);
                }
            }
            return builder.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final Regex safeChars = new Regex("[a-zA-Z0-9_-]");

    /**
     * Debug and Verbose stop here even when shouldLog admits them. Other levels become a line
     * shaped like "<time>  [Warning] {Net} text" before going to send.
     */
    private static void sendToServer(Level level, String tag, String message) {
        if (!allowSendingToServer)
            return;

        switch (level) {
            case Debug:
            case Verbose:
                return;
            default:
                String time;
                synchronized (df) {
                    time = df.format(new Date());
                }
                String msgToSend = new StringBuilder().append(time).append("  [").append(level.name())
                        .append("] {").append(tag).append("} ").append(message).toString();
                send(msgToSend);
        }
    }

    /**
     * Starts from the build type's logging flag; shouldLog also reads it, so setting it lowers the
     * filter from Warning to Info when neither noUnity nor a debug build applies.
     */
    private static boolean allowSendingToServer = BuildType.INSTANCE.getLogging();

    public static boolean getAllowSendingToServer() {
        return allowSendingToServer;
    }

    public static void setAllowSendingToServer(boolean allowSendingToServer) {
        Pog.allowSendingToServer = allowSendingToServer;
    }

    // Runs and tests point this at a server on this machine (system property pog.logServerUrl).
    static String logServerUrl = System.getProperty("pog.logServerUrl", "https://logs.logsink.example/logs");

    /**
     * Until this sets myEndpoint, send discards every line. The endpoint is
     * logServerUrl/commitHash/Verbose_deviceId; an empty commit hash returns early and leaves
     * server logging off. The Info line with the device id is produced before myEndpoint is set,
     * so on a first setup it is not queued.
     */
    public static void setupLoggingToServer(Context context) {
        String deviceID = getDeviceName(context);
        i("BEST", deviceID);


        String versionName = AppConstants.commitHash;

        // no build name
        if (versionName.length() == 0) {
            return;
        }

        String endpoint = logServerUrl + "/" + versionName + "/" + Level.Verbose.name() + "_" + deviceID;
        myEndpoint = endpoint;
        // Sending starts only if the flag is set at this moment; setting it later does not call
        // startSending from here.
        if (allowSendingToServer) {
            android.util.Log.i("PluginLogging_Unity", "Native logs are sent to " + endpoint);
            GroupedLogSender.INSTANCE.startSending(endpoint);
        }
    }

    /**
     * Relies on the declaration order of Level: compareTo >= 0 means at or above the threshold.
     * For example, a release build with sending off checks Info against Warning, gets a negative
     * result and returns false. Verbose lies below every threshold, so shouldLog(Verbose) is false
     * in each branch.
     */
    public static boolean shouldLog(Level logLevel) {
        if (AppConstants.noUnity) {
            return logLevel.compareTo(Level.Debug) >= 0;
        } else if (BuildType.INSTANCE.getDebug()) {
            return logLevel.compareTo(Level.Debug) >= 0;
        } else if (allowSendingToServer) {
            return (logLevel.compareTo(Level.Info) >= 0);
        } else {
            return logLevel.compareTo(Level.Warning) >= 0;
        }
    }

    public static final Pog INSTANCE = new Pog();

    /**
     * Prints the stack trace with its causes into an in-memory writer. closeFinally closes the
     * PrintWriter on both paths and keeps the original exception if printing fails.
     */
    public static String toFullString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        try {
            throwable.printStackTrace(pw);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(pw, th);
            }
        }
        CloseableKt.closeFinally(pw, null);
        return writer.toString();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Pog() {
    }

    /**
     * Returns the same formatter that sendToServer locks on while formatting.
     */
    public SimpleDateFormat getDf() {
        return df;
    }

    /**
     * Order matters: shouldLog compares by declaration position, so inserting or moving a value
     * changes which levels pass each threshold.
     */
    public enum Level {
        Verbose,
        Debug,
        Info,
        Warning,
        Error,
        Exception;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Level> getEntries() {
            return ENTRIES;
        }
    }

}
