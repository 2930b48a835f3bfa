/*
 * Tracks and starts on-demand installs of Play Feature Delivery modules for Unity callers. Install
 * updates flow from one SplitInstallStateUpdatedListener, registered when the SplitInstallManager
 * is lazily created, into a static map from module name to its last raw install status.
 * downloadFeature starts installs, and getFeatureModuleStatus collapses raw statuses into four
 * coarse codes. Each Unity entry point first calls ensureInit, which runs the post-install step
 * for already-installed modules, so ML Kit gets set up for the translation module whether it was
 * installed earlier or during this run.
 */
package com.torvozo.app_bundle;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.firebase.components.MissingDependencyException;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FeatureDelivery {
    public static final FeatureDelivery INSTANCE = new FeatureDelivery();
    private FeatureDelivery() {}
    private static final String TAG = "FeatureDelivery";
    private static boolean initDone = false;
    /**
     * Only names present here have listener updates recorded. downloadFeature adds a name with
     * status 1 (pending) before starting its install.
     */
    private static final Map<String, Integer> featureState = new LinkedHashMap<String, Integer>();
    private static final String FEATURE_UNITRANSLATE = "unitranslate_dynamicfeature";
    private static final String FEATURE_VIVOX = "vivox_dynamicfeature";

    static final SplitInstallStateUpdatedListener listener =
            state -> {
                // Skip session updates that carry no module names (config or language requests)
                if (state.moduleNames().isEmpty()) {
                    Pog.INSTANCE.i(TAG, "not handling update of an install request for config or language stuff (not a module request)");
                    return;
                }
                // Modules never requested through downloadFeature are skipped, so installs started
                // elsewhere leave no entry.
                for (String moduleName : state.moduleNames()) {
                    if (featureState.containsKey(moduleName)) {
                        Pog.INSTANCE.i(TAG, moduleName + " module request -> " + state.status());
                        switch (state.status()) {
                            case 5:
                                // The requested modules have been installed!
                                if (moduleName == null) {
                                    Pog.e(TAG, "State of a dynamic module updated but the session id is not being tracked! Multiple install requests?");
                                } else {
                                    INSTANCE.afterInstalled(moduleName);
                                }
                                break;
                            case 8:
                                // the user has to confirm the install
                                try {
                                    // Shows the Play confirmation dialog from the Unity activity
                                    // with request code 0. A SendIntentException is rethrown
                                    // unchecked, which leaves the loop before the status is
                                    // stored.
                                    INSTANCE.getSplitInstallManager().startConfirmationDialogForResult(state, UnityApplication.getUnityActivity(), 0);
                                } catch (IntentSender.SendIntentException e) {
                                    throw sneakyThrow(e);
                                }
                                break;
                        }
                        // Stores every raw status, including ones with no case above, so
                        // getFeatureModuleStatus always reflects the latest update.
                        featureState.put(moduleName, state.status());
                    }
                }
            };

    /**
     * Built on first use from the Unity activity's application context, so that activity must
     * exist by then. The listener is registered here once, when the manager is created.
     */
    private static final Lazy<SplitInstallManager> splitInstallManager$delegate = LazyKt.lazy(() -> {
        Activity unityActivity = UnityApplication.getUnityActivity();
        Context context = unityActivity.getApplicationContext();
        SplitInstallManager manager = SplitInstallManagerFactory.create(context);
        manager.registerListener(FeatureDelivery.listener);
        return manager;
    });
    private final SplitInstallManager getSplitInstallManager() {
        return splitInstallManager$delegate.getValue();
    }

    private final void ensureInit() {
        // The flag is set before the scan, so later calls return immediately even if
        // afterInstalled throws.
        if (initDone) return;
        initDone = true;

        Pog.INSTANCE.i(TAG, "ensureInit dynamic modules already installed = " + getSplitInstallManager().getInstalledModules());
        for (String moduleName : getSplitInstallManager().getInstalledModules()) {
            afterInstalled(moduleName);
        }
    }

    /**
     * Success path for CallbackDispatcher kind 0: the startInstall result, the session id, goes to
     * the handler.
     */
    public static void onDownloadSucceeded(Function1 handler, Object result) {
        handler.invoke(result);

    }

    /**
     * Failure path for FailureDispatcher kind 0: status 6 makes getFeatureModuleStatus report 3,
     * so a later downloadFeature call retries.
     */
    public static void onDownloadFailed(String featureModuleName, Exception exception) {
        featureState.put(featureModuleName, 6);
        Pog.INSTANCE.wtf(TAG, exception);
    }


    /**
     * Requests one module. It returns early for code 1 (installed) and code 2 (in progress), while
     * codes 0 and 3 fall through, so a failed or canceled module is requested again.
     */
    @Unity
    public static final void downloadFeature(String featureModuleName) {
        INSTANCE.ensureInit();

        int status = getFeatureModuleStatus(featureModuleName);
        if (status == 1 || status == 2) {
            // Already installed or in progress.
            return;
        }
        // An existing entry, such as a failed 6, keeps that status until the listener reports on
        // the new session.
        if (!featureState.containsKey(featureModuleName)) {
            featureState.put(featureModuleName, 1);
        }

        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        requestBuilder.addModule(featureModuleName);
        SplitInstallRequest request = requestBuilder.build();

        Function1<Integer, Unit> requestLogger = sessionId -> {
            Pog.INSTANCE.i(TAG, "started request for module " + featureModuleName);
            return Unit.INSTANCE;
        };

        // The success handler only logs. Progress arrives through the listener, and a rejected
        // request goes to onDownloadFailed with this module name.
        INSTANCE.getSplitInstallManager().startInstall(request).addOnSuccessListener(
                new CallbackDispatcher(requestLogger, 0)
        ).addOnFailureListener(
                new FailureDispatcher(0, featureModuleName)
        );
    }

    /**
     * Only the translation module needs extra setup; any other name, FEATURE_VIVOX included, does
     * nothing here.
     */
    private final void afterInstalled(String moduleName) {
        if (FEATURE_UNITRANSLATE.equals(moduleName)) {
            initMlKit();
        }
    }

    @Unity
    public static final int getFeatureModuleStatus(String featureModuleName) {
        INSTANCE.ensureInit();

        // For example, raw status 8 (waiting for confirmation) returns 2, and a name never tracked
        // and not installed gets raw 0 and returns 0.
        switch (INSTANCE.getFeatureStatus(featureModuleName)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                // working: pending, downloading, downloaded, installing,
                // or waiting for user confirmation
                return 2;
            case 5:
                // done: installed
                return 1;
            case 6:
            case 7:
            case 9:
                // error: failed, canceled or canceling
                return 3;
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    private final int getFeatureStatus(String moduleName) {
        int result = 0;
        // Tracked names use their stored status. Untracked names are checked against the installed
        // set, giving 5 if present and 0 otherwise.
        if (featureState.containsKey(moduleName)) {
            result = featureState.get(moduleName);
        } else {
            Set<String> installedModules = getSplitInstallManager().getInstalledModules();
            if (installedModules.contains(moduleName)) {
                // installed previously
                result = 5; // installed
            }
        }
        return result;
    }

    /**
     * Failures never propagate: a missing dependency is only logged, an "already initialized"
     * IllegalStateException is ignored, and any other throwable is reported to Unity.
     */
    public static final void initMlKit() {
        Throwable exception = null;
        try {
            MlKitContext.initialize(UnityApplication.INSTANCE.getAppContext());
        } catch (MissingDependencyException error) {
            // log the missing dependency and continue
            Pog.e(TAG, error);
        } catch (IllegalStateException error) {
            // also catch error if someone else already called .init on the library
            if (!Objects.equals(error.getMessage(), "MlKitContext is already initialized")) {
                exception = error;
            }
        } catch (Throwable error) {
            exception = error;
        }
        if (exception != null) {
            UnityApplication.reportPluginError(exception);
        }
    }

    @Unity
    public static String getInstalledLanguages() {
        INSTANCE.ensureInit();

        Set<String> languages = INSTANCE.getSplitInstallManager().getInstalledLanguages();
        // For example, installed languages en and de give "en,de", in the set's iteration order.
        return String.join(",", languages);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so the original checked exception propagates unchanged; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

}
