/*
 * Implements several single-method callback interfaces with one class and routes each one to a
 * static helper or setup routine. The int kind picks what onStateChanged does when a toggle flips
 * on. Kind 1 registers an SDK setup listener and starts an async settings load. Kind 2 starts
 * event tracking. Every other kind installs the crash handler, uploads stored crash-shield reports
 * and enables SafeGuard. The other interface methods ignore kind and only cast their argument and
 * delegate.
 */
package camera.pipeline;

import android.content.Context;
import android.util.Log;

import com.torvozo.corecamera.CoreCameraOne;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.Constants;
import app.events.SdkSetup;
import common.Globals;
import crash.CrashHandler;
import features.FeatureToggles;
import features.Restrictions;
import features.SettingsManager;
import features.Validation;
import instrument.InstrumentReport;
import instrument.ReportFileFilter;
import safety.SafeGuard;
import sdk.AppContextProvider;
import sdk.BatchTask;
import sdk.Request;
import sdk.RequestBatch;
import sdk.RequestCallback;
import sdk.UserSettings;
import sizes.FrameSize;
import sizes.SizeRules;
import storage.InstrumentFiles;
import threadcheck.ThreadChecker;
import tracking.EventTracker;
import transport.PayloadTransformer;

public final class CallbackDispatcher implements FeatureToggles.Callback, SizeRules.Filter, LibraryVersionComponent.VersionExtractor, Continuation, PayloadTransformer {
    /**
     * Chooses the onStateChanged branch: 1 and 2 are handled explicitly, and any other value,
     * including 0, takes the crash-handling branch.
     */
    public final int kind;

    public CallbackDispatcher(final int kind) {
        this.kind = kind;
    }

    /**
     * Filters frame sizes so that only sizes accepted by the VGA check pass.
     */
    @Override
    public final boolean accept(final FrameSize frameSize) {
        return CoreCameraOne.isVgaResolution(frameSize);
    }

    @Override
    public final Object apply(final Object o) {
        // The argument must be a MessagingClientEventExtension, or a ClassCastException is thrown;
        // its serialized bytes are returned.
        return ((MessagingClientEventExtension)o).toByteArray();
    }

    @Override
    public final String extract(final Object o) {
        // The argument must be a Context; the returned string comes from
        // FirebaseCommonRegistrar.d.
        return FirebaseCommonRegistrar.d((Context)o);
    }

    /**
     * Every branch acts only when b is true; a false state change returns without side effects.
     */
    @Override
    public final void onStateChanged(final boolean b) {
        switch (kind) {
            case 1: {
                final AppContextProvider provider = AppContextProvider.INSTANCE;
                if (b) {
                    final int defaultValue = Constants.DEFAULT;
                    // Skips setup while SafeGuard reports Constants as crashing, so a failing
                    // setup is not retried.
                    if (!SafeGuard.isCrashing(Constants.class)) {
                        try {
                            final SdkSetup setup = new SdkSetup();
                            // The listener is added before loadAsync so it is already registered
                            // when the asynchronous load finishes.
                            SettingsManager.callbacks.add(setup);
                            SettingsManager.loadAsync();
                        }
                        catch (final Throwable t) {
                            // Any Throwable, errors included, goes to SafeGuard instead of
                            // propagating to the toggle caller.
                            SafeGuard.handle(Constants.class, t);
                        }
                    }
                }
                return;
            }
            case 2: {
                if (b) {
                    final EventTracker tracker = EventTracker.INSTANCE;
                    if (!SafeGuard.isCrashing(EventTracker.class)) {
                        try {
                            // The flag is set before start() so the tracker is already marked
                            // enabled while it starts.
                            EventTracker.enabled = true;
                            EventTracker.INSTANCE.start();
                        }
                        catch (final Throwable t) {
                            SafeGuard.handle(EventTracker.class, t);
                        }
                    }
                }
                return;
            }
            default: {
                if (b) {
                    // Holding CrashHandler.LOCK makes the check for an existing instance and the
                    // install happen as one step, so two enables cannot both install a handler.
                    synchronized (CrashHandler.LOCK) {
                        final AppContextProvider provider = AppContextProvider.INSTANCE;
                        // Pending crash reports are sent before the handler is installed, and only
                        // when auto-logging is on.
                        if (UserSettings.isAutoLogEnabled()) {
                            CrashHandler.Reports.send();
                        }
                        // A second enable only logs a warning; the existing handler stays in
                        // place.
                        if (CrashHandler.instance != null) {
                            Log.w(CrashHandler.TAG, "Already enabled!");
                        }
                        else {
                            // The current default handler is passed to the new CrashHandler before
                            // it replaces it as the process-wide default.
                            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                            final CrashHandler handler = new CrashHandler(defaultUncaughtExceptionHandler);
                            CrashHandler.instance = handler;
                            Thread.setDefaultUncaughtExceptionHandler(handler);
                        }
                    }
                    final FeatureToggles toggles = FeatureToggles.INSTANCE;
                    // Crash-shield upload and SafeGuard enabling happen only when the CrashShield
                    // feature is on.
                    if (FeatureToggles.isEnabled(FeatureToggles.Feature.CrashShield)) {
                        Globals.crashShieldActive = true;
                        // Uploads need auto-logging on and no restriction in effect; otherwise the
                        // files are left as they are.
                        if (UserSettings.isAutoLogEnabled() && !Restrictions.isRestricted()) {
                            final File directory = InstrumentFiles.getDirectory();
                            File[] array;
                            // A missing directory, or a null result from listFiles (for example an
                            // I/O error), becomes an empty array, so the loop runs zero times.
                            if (directory == null) {
                                array = new File[0];
                            }
                            else {
                                final File[] listFiles = directory.listFiles(new ReportFileFilter(0));
                                if ((array = listFiles) == null) {
                                    array = new File[0];
                                }
                            }
                            final ArrayList list = new ArrayList();
                            for (int length = array.length, i = 0; i < length; ++i) {
                                final File file = array[i];
                                final InstrumentReport report = new InstrumentReport(file);
                                // Invalid report files are skipped and never sent.
                                if (report.isValid()) {
                                    final JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("crash_shield", report.toString());
                                        final String tag = Request.TAG;
                                        // Builds the endpoint from the app id; for app id "123"
                                        // the path is "123/instruments".
                                        final String path = String.format("%s/instruments", Arrays.copyOf(new Object[] { AppContextProvider.getAppId() }, 1));
                                        // Each valid report becomes its own POST with body
                                        // {"crash_shield": report text}, and the RequestCallback
                                        // keeps the report.
                                        list.add(Request.Companion.newPostRequest(null, path, jsonObject, new RequestCallback(1, report)));
                                    }
                                    catch (JSONException ex) {
                                        // Reports that cannot be serialized are skipped.
                                    }
                                }
                            }
                            // No batch is created when nothing was collected, so an empty batch
                            // never reaches requireNotEmpty.
                            if (!list.isEmpty()) {
                                final RequestBatch batch = new RequestBatch(list);
                                final String tag = Request.TAG;
                                Validation.requireNotEmpty(batch);
                                // The batch runs on the SDK executor, so the uploads do not block
                                // the thread that flipped the toggle.
                                new BatchTask(batch).executeOnExecutor(AppContextProvider.getExecutor(), new Void[0]);
                            }
                        }
                        // SafeGuard is enabled whenever CrashShield is on, even if no upload was
                        // attempted.
                        SafeGuard.enabled = true;
                    }
                    final FeatureToggles toggles2 = FeatureToggles.INSTANCE;
                    if (FeatureToggles.isEnabled(FeatureToggles.Feature.ThreadCheck)) {
                        final int state = ThreadChecker.STATE;
                    }
                }
                return;
            }
        }
    }

    @Override
    public final Object then(final Task task) {
        // The argument is the finished Task, and FcmBroadcastProcessor.c produces the continuation
        // result.
        return FcmBroadcastProcessor.c(task);
    }
}
