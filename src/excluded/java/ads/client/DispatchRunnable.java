/*
 * Runs one of several unrelated deferred actions chosen by an integer kind, casting target and
 * payload to the types that kind expects. Kind 0 reports an initialization status to a listener,
 * and kind 1 passes an event string to a handler. Kind 2 runs a locked step for an extraction
 * session and, if it succeeds, drains the session's task queue. Kind 3 runs a session callable
 * under the session lock. Every other kind counts down a cleanup and completes a task.
 */
package ads.client;

import android.os.Bundle;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import oblanex.DirectoryTask;
import oblanex.ErrorReporter;
import oblanex.ExtractionException;
import oblanex.ExtractionSession;
import oblanex.ExtractionState;
import oblanex.ExtractorLoop;
import oblanex.FileTask;
import oblanex.ManifestTask;
import oblanex.MergeTask;
import oblanex.PackPromotion;
import oblanex.SessionLock;
import oblanex.SliceTask;
import caches.ClassCache;
import caches.ProcessCache;
import caching.TaskCache;
import callables.LockedCallable;
import checks.Conditions;
import extraction.ExtractionTask;
import lifecycle.Cleanup;
import logging.Logger;
import support.SessionCallable;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final Object payload;

  public DispatchRunnable(int kind, Object target, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        {
          InitializationTask target = (InitializationTask) this.target;
          OnInitializationCompleteListener listener = (OnInitializationCompleteListener) payload;
          listener.onInitializationComplete(target.status);
          break;
        }
      case 1:
        {
          AdEventHandler target = (AdEventHandler) this.target;
          String event = (String) payload;
          target.handleEvent(event);
          break;
        }
      case 2:
        {
          ExtractionSession extractionSession = (ExtractionSession) this.target;
          Bundle overrideOptions = (Bundle) this.payload;
          SessionLock sessionLock = extractionSession.lock;
          // Calling getClass() forces a NullPointerException if the session has no lock, before
          // that lock is used.
          sessionLock.getClass();
          // Runs under the session lock with the override options. A false result ends this
          // dispatch without touching the loop.
          Boolean reconciled =
              (Boolean) sessionLock.runLocked(new LockedCallable(6, sessionLock, overrideOptions));
          if (!reconciled.booleanValue()) {
            break;
          }
          ExtractorLoop loop = extractionSession.loop;
          loop.getClass();
          Logger log = ExtractorLoop.LOG;
          log.info("Run extractor loop");
          // The compare-and-set lets only one caller drain the queue at a time. A second
          // concurrent dispatch returns at once.
          if (!loop.looping.compareAndSet(false, true)) {
            log.debug("runLoop already looping; return");
            break;
          }
          // Drain tasks until the queue yields none; each is dispatched by its type.
          while (true) {
            ExtractionTask task;
            try {
              task = loop.taskQueue.next();
            } catch (ExtractionException e) {
              ExtractorLoop.LOG.error(
                  "Error while getting next extraction task: %s", e.getMessage());
              // A fetch failure is reported and its session failed only when the exception carries
              // a session id of zero or more. In every case task becomes null, which ends the
              // drain.
              if (e.sessionId >= 0) {
                ((ErrorReporter) loop.reporterProvider.get()).report(e.sessionId);
                loop.fail(e.sessionId, e);
              }
              task = null;
            }
            if (task == null) {
              break;
            }
            try {
              if (task instanceof SliceTask) {
                loop.sliceHandler.handle((SliceTask) task);
                continue;
              }
              if (task instanceof MergeTask) {
                loop.mergeHandler.handle((MergeTask) task);
                continue;
              }
              if (task instanceof ManifestTask) {
                loop.manifestHandler.handle((ManifestTask) task);
                continue;
              }
              if (task instanceof FileTask) {
                loop.fileHandler.handle((FileTask) task);
                continue;
              }
              if (task instanceof DirectoryTask) {
                loop.directoryHandler.handle((DirectoryTask) task);
                continue;
              }
              if (task instanceof PackPromotion) {
                loop.promotionHandler.handle((PackPromotion) task);
                continue;
              }
              // A task of no listed type is logged and dropped, and draining continues.
              ExtractorLoop.LOG.error("Unknown task type: %s", task.getClass().getName());
            } catch (Exception e) {
              // A handler exception fails only that task's session, and the loop moves on to the
              // next task.
              ExtractorLoop.LOG.error("Error during extraction task: %s", e.getMessage());
              ((ErrorReporter) loop.reporterProvider.get()).report(task.sessionId);
              loop.fail(task.sessionId, e);
            }
          }
          // Clearing the flag lets a later dispatch start a new drain.
          loop.looping.set(false);
          break;
        }
      case 3:
        {
          SessionLock sessionLock = (SessionLock) this.target;
          ExtractionState target = (ExtractionState) this.payload;
          int sessionId = target.sessionId;
          sessionLock.getClass();
          // Runs a callable for this state's session id under the same lock that kind 2 uses.
          sessionLock.runLocked(new SessionCallable(sessionLock, sessionId));
          break;
        }
      default:
        {
          Cleanup target = (Cleanup) this.target;
          TaskCompletionSource<Void> task = (TaskCompletionSource<Void>) this.payload;
          // Each run counts one pending unit down, and checkState rejects a count below zero.
          // Example: with pending at 2, the first run leaves 1 and only clears the caches. The
          // second run reaches 0, flushes the store and clears running.
          int remaining = target.pending.decrementAndGet();
          Conditions.checkState(remaining >= 0);
          if (remaining == 0) {
            TaskCache cleanup = (TaskCache) target;
            // The flush and the flushed flag are set while holding the cleanup's monitor, so no
            // block synchronized on the same object runs between them.
            synchronized (cleanup) {
              cleanup.store.flush();
              TaskCache.flushed.set(true);
            }
            target.running.set(false);
          }
          // The caches are cleared and the task completed on every run, not only the last one.
          ClassCache.entries.clear();
          ProcessCache.entries.clear();
          task.setResult(null);
          break;
        }
    }
  }
}
