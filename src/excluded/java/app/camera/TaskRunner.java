/*
 * Runs one of nine deferred actions through a single Runnable, picking the action by the integer
 * kind and casting target and payload to the types that action expects. Callers must pair each
 * kind with matching target and payload types, because a mismatch only fails with
 * ClassCastException once run executes. The actions prune capture filters against a capture
 * result, report an unbound camera error, forward a byte array with a share payload, log analytics
 * and event entries, hand results to use-case and focus handlers, submit a request pair and apply
 * zoom state.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;

import api.natsuite.natshare.SharePayload;

import app.camera.CaptureTracker.CaptureFilter;
import app.camera.CaptureTracker.PendingCaptures;
import app.camera.core.CameraError;
import app.camera.core.CameraImpl;
import app.camera.core.CameraImpl.DefaultSettings;
import app.camera.core.CameraImpl.ErrorCallback;
import app.camera.focus.FocusController;
import app.camera.focus.FocusController.FocusRequest;
import app.camera.requests.CameraRequestAdapter;
import app.camera.requests.CameraRequestAdapter.RequestPair;
import app.camera.results.CaptureResultData;
import app.camera.support.CameraConstants;
import app.camera.usecases.UseCaseHandler;
import app.camera.usecases.UseCaseHandler.UseCaseRequest;
import app.context.AppContextProvider;
import app.events.EventSender;
import app.events.manager.EventManager;
import app.guard.SafeGuard;
import device.AnalyticsLogger;
import net.jalvovia.ZoomStateHolder;
import net.jalvovia.ZoomStateHolder.ZoomStateRegistry;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;

/**
 * Runs one of several deferred tasks, selected by {@code kind}.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run: values 0 through 7 pick a specific action, and every other value,
     * including negatives, runs the focus action.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * The parameters come in the order kind, target, payload, which differs from the field order,
     * so swapping the last two arguments breaks the casts in run.
     */
    public TaskRunner(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PendingCaptures captures = (PendingCaptures) this.target;
                TotalCaptureResult captureResult = (TotalCaptureResult) this.payload;
                HashSet matched = new HashSet<>();
                // Matches are collected first and removed after the loop, because removing from a
                // HashSet while iterating over it throws ConcurrentModificationException.
                for (CaptureFilter filter : (HashSet<CaptureFilter>) captures.filters) {
                    if (filter.matches(captureResult)) {
                        matched.add(filter);
                    }
                }
                // Matched filters leave the pending set, and unmatched ones stay in it for later
                // capture results.
                if (!matched.isEmpty()) {
                    captures.filters.removeAll(matched);
                }
                return;
            case 1:
                CameraImpl camera = (CameraImpl) this.target;
                ErrorCallback errorCallback = (ErrorCallback) this.payload;
                DefaultSettings defaultSettings = CameraImpl.DEFAULT_SETTINGS;
                // getClass acts only as a null check on camera, so a null camera throws
                // NullPointerException here rather than being printed into the message.
                camera.getClass();
                // Every call ends with the error callback, and no binding is attempted.
                errorCallback.onError(new CameraError(4, "Not bound to a valid Camera [" + camera + "]", null));
                return;
            case 2:
                SharePayload.a((SharePayload) this.target, (byte[]) this.payload);
                return;
            case 3:
                String eventName = (String) this.target;
                Bundle parameters = (Bundle) this.payload;
                AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                // When the guard blocks the logger class, the event is dropped without any report.
                if (SafeGuard.isBlocked(AnalyticsLogger.class)) {
                    return;
                }
                try {
                    Intrinsics.checkNotNullParameter(eventName, "$eventName");
                    Intrinsics.checkNotNullParameter(parameters, "$parameters");
                    Context context = AppContextProvider.get();
                    new EventSender(context, null).send(eventName, parameters);
                    return;
                } catch (Throwable e) {
                    SafeGuard.report(AnalyticsLogger.class, e);
                    return;
                }
            case 4:
                String queriedEvent = (String) this.target;
                String buttonText = (String) this.payload;
                // A null argument throws here, before anything is logged.
                Intrinsics.checkNotNullParameter(queriedEvent, "$queriedEvent");
                Intrinsics.checkNotNullParameter(buttonText, "$buttonText");
                HashSet hashSet = EventManager.listeners;
                // The entry is logged with an empty float array as its values.
                EventManager.Logger.log(queriedEvent, buttonText, new float[0]);
                return;
            case 5:
                UseCaseRequest useCaseRequest = (UseCaseRequest) this.target;
                CaptureResultData useCaseResult = (CaptureResultData) this.payload;
                UseCaseHandler handler = useCaseRequest.handler;
                int useCaseApiLevel = CameraConstants.API_LEVEL;
                // The result goes to the handler held by the request.
                handler.process(useCaseResult);
                return;
            case 6:
                RequestPair pair = (RequestPair) this.target;
                ((CameraRequestAdapter) this.payload).submit(pair.first, pair.second);
                return;
            case 7:
                ZoomStateRegistry registry = (ZoomStateRegistry) this.target;
                ZoomStateHolder holder = (ZoomStateHolder) this.payload;
                ZoomStateRegistry instance = ZoomStateRegistry.INSTANCE;
                // getClass only forces a null check on registry, because apply is called
                // statically on the class.
                registry.getClass();
                ZoomStateRegistry.apply(holder);
                return;
            default:
                // Handles every kind outside 0 through 7.
                FocusRequest focusRequest = (FocusRequest) this.target;
                CaptureResultData focusResult = (CaptureResultData) this.payload;
                FocusController controller = focusRequest.controller;
                int focusApiLevel = CameraConstants.API_LEVEL;
                controller.applyResult(focusResult);
                return;
        }
    }
}
