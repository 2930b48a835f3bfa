/*
 * Watches the main thread for hangs from a single background executor thread. Each heartbeat posts
 * a callback to the main looper and waits up to the timeout, 4500 ms by default, for it to run. If
 * it does not run, an AnrException is built with the main thread's current stack. It is sent to
 * the Bugsnag extension and the installed handler, or thrown when no handler is set. stop only
 * raises a flag, which the loop confirms a second later before exiting. start either resubmits the
 * runnable or clears that flag, so at most one loop is submitted while the runnable reports itself
 * running.
 */
package com.torvozo.anrdetector;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bugsnag.android.BugsnagUnityExtensions;
import com.torvozo.util.GeomKt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class AnrSupervisor {
    private static final String TAG = "AnrSupervisor";
    public static final Companion Companion = new Companion();
    private final ExecutorService mExecutor;
    private final AnrSupervisorRunnable mSupervisor;

    /**
     * Sets the timeout after which an AnrException is generated.
     *
     * @param timeout milliseconds
     */
    public void setAnrTimeout(int timeout) {
        // The value goes through GeomKt.clamp with bounds 0 and Long.MAX_VALUE; a timeout of 0
        // makes each heartbeat wait with no limit.
        mSupervisor.setTimeout(GeomKt.clamp(timeout, 0L, Long.MAX_VALUE));
    }

    public static final class AnrSupervisorCallback implements Runnable {

        /**
         * Zero means the main thread has not yet run this callback.
         */
        private long calledAt;

        public synchronized long getCalledAt() {
            return calledAt;
        }

        @Override
        public synchronized void run() {
            // Synchronized with the waiter's monitor, so notifyAll wakes the supervisor thread
            // blocked in wait on this same object.
            calledAt = SystemClock.uptimeMillis();
            this.notifyAll();
        }
    }

    public static final class AnrSupervisorRunnable implements Runnable {
        private final Handler mHandler;
        /**
         * Set by stop and cleared by unstopp: a stop has been requested.
         */
        private boolean mStopped;
        /**
         * True while no loop is running; starts true so the first start submits the runnable.
         */
        private boolean isStopped;
        private Thread.UncaughtExceptionHandler exceptionHandler;
        private long timeout = 4500L;

        public AnrSupervisorRunnable() {
            mHandler = new Handler(Looper.getMainLooper());
            isStopped = true;
        }

        private synchronized void checkStopped() throws InterruptedException {
            // A stop that is undone by start within one second is ignored, and the loop keeps
            // going.
            if (mStopped) {
                //check once more after 1s
                Log.v(TAG, "checkStopped wait for 1000ms");
                Thread.sleep(1000);
                if (mStopped) {
                    Log.v(TAG, "checkStopped still stopped after 1000ms");
                    isStopped = true;
                    // Ends run through the catch below, the same path as a real interrupt.
                    throw new InterruptedException();
                }
            }
        }

        /**
         * @return the exceptionHandler
         */
        public Thread.UncaughtExceptionHandler getExceptionHandler() {
            return exceptionHandler;
        }

        /**
         * @return the timeout
         */
        public long getTimeout() {
            return timeout;
        }

        public synchronized boolean isStopped() {
            return isStopped;
        }


        public void run() {
            long now;
            isStopped = false;
            mStopped = false;
            // Time of the last heartbeat the main thread answered, used to size the nap.
            now = SystemClock.uptimeMillis();
            while (!Thread.interrupted()) {
                try {
                    long postedAt;
                    AnrSupervisorCallback callback = new AnrSupervisorCallback();
                    // Posting while holding the callback's monitor keeps the main thread from
                    // running it before wait starts, so its notify cannot be missed.
                    synchronized (callback) {
                        mHandler.post(callback);
                        postedAt = SystemClock.uptimeMillis();
                        //block until the callback is called or the timeout elapses
                        // wait() can wake early, so it waits again for the rest of the timeout,
                        // measured on the clock that wait() itself counts.
                        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeout);
                        long remaining = timeout;
                        do {
                            // With timeout 0, remaining stays 0 and wait(0) blocks until notified.
                            callback.wait(remaining);
                            if (timeout > 0) {
                                // For example, with a timeout of 4500, an early wake after 1000 ms
                                // leaves about 3500 ms, and the loop waits again for that long.
                                remaining = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                            }
                        } while (callback.getCalledAt() == 0 && (timeout == 0 || remaining > 0));
                        long timeWaited = SystemClock.uptimeMillis() - postedAt;
                        if (timeWaited > 30) {
                            Log.v(TAG, "waited for " + timeWaited + " ms for heartbeat");
                        }
                        // A callback still unrun after the full timeout means the main thread is
                        // blocked.
                        if (callback.getCalledAt() == 0) {
                            Thread thread = mHandler.getLooper().getThread();
                            AnrException exception = new AnrException(thread);
                            if (exceptionHandler == null) {
                                // Without a handler, the checked exception leaves run undeclared
                                // and ends this loop on the executor thread.
                                throw sneakyThrow(exception);
                            } else {
                                BugsnagUnityExtensions.INSTANCE.notifyUncaughtException(exception);
                                exceptionHandler.uncaughtException(Thread.currentThread(), exception);
                            }
                        } else {
                            // Only an answered heartbeat moves now. After a detected hang the nap
                            // below goes negative, and the next heartbeat is posted at once.
                            now = callback.getCalledAt();
                        }
                    }
                    checkStopped();
                    //Nap for the rest of the ~500ms heartbeat
                    long nap = heartBeatFrequency - (SystemClock.uptimeMillis() - now);
                    if (nap > 0) {
                        Thread.sleep(nap);
                    }
                } catch (InterruptedException e) {
                    Log.v(TAG, "Thread got interrupted");
                    break;
                }
            }
            // Marks the loop finished so the next start submits it again.
            isStopped = true;
            Log.d(TAG, "ANR supervision stopped");
        }

        /**
         * @param exceptionHandler the exceptionHandler to set
         */
        public void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
        }

        /**
         * @param timeout the timeout to set
         */
        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public synchronized void stop() {
            Log.d(TAG, "Stopping...");
            mStopped = true;
        }

        public synchronized void unstopp() {
            Log.d(TAG, "Revert stopping...");
            mStopped = false;
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    /**
     * Target spacing in milliseconds between heartbeat posts.
     */
    private static final int heartBeatFrequency = 500;

    /**
     * Creates a new Supervisor.
     */
    public AnrSupervisor() {
        // A single worker thread, so the supervisor runnable runs on it one loop at a time.
        mExecutor = Executors.newSingleThreadExecutor();
        mSupervisor = new AnrSupervisorRunnable();
    }

    public void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        mSupervisor.setExceptionHandler(exceptionHandler);
    }

    public synchronized void start() {
        // Locks the runnable so reading isStopped and clearing the stop flag cannot interleave
        // with checkStopped, which holds the same lock.
        synchronized (mSupervisor) {
            if (mSupervisor.isStopped()) {
                mExecutor.execute(mSupervisor);
            } else {
                // Still running: cancelling the pending stop is enough, and submitting again would
                // queue a second loop behind the first.
                mSupervisor.unstopp();
            }
        }
    }

    public synchronized void stop() {
        // Takes effect only at the loop's next check, after the current heartbeat and a one-second
        // recheck.
        mSupervisor.stop();
    }

    public static final class AnrException extends Exception {
        public AnrException(Thread thread) {
            super("ANR detected");
            // Uses the watched thread's stack, so the report shows where the main thread was stuck
            // rather than where the watchdog ran.
            setStackTrace(thread.getStackTrace());
        }

        public void logProcessMap() {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            printProcessMap(ps);
            // Prints into memory first so the whole map goes out as one log entry.
            Log.i(AnrException.class.getSimpleName(), new String(baos.toByteArray(), StandardCharsets.UTF_8));
        }

        public void printProcessMap(PrintStream ps) {
            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();

            ps.println("Process map:");
            for (Thread thread : traces.keySet()) {
                StackTraceElement[] stack = traces.get(thread);
                // Threads with no stack frames are left out of the map.
                if (stack != null && stack.length != 0) {
                    printThread(ps, Locale.getDefault(), thread, traces.get(thread));
                    ps.println();
                }
            }
        }

        private void printThread(PrintStream ps, Locale locale, Thread thread, StackTraceElement[] stack) {
            // Prints a tab-indented header with the thread name and state, then one doubly
            // indented line per frame in the form class.method(file:line).
            ps.println(String.format(locale, "\t%s (%s)", thread.getName(), thread.getState()));
            for (StackTraceElement traceElement : stack) {
                ps.println(String.format(locale, "\t\t%s.%s(%s:%d)", traceElement.getClassName(), traceElement.getMethodName(), traceElement.getFileName(), traceElement.getLineNumber()));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
