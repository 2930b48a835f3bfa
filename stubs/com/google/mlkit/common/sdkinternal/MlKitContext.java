// Stand-in for ML Kit's shared context (com.google.mlkit.common.sdkinternal.MlKitContext), not
// served on Maven Central: set up once per process; getInstance fails until then.
package com.google.mlkit.common.sdkinternal;

import android.content.Context;

public class MlKitContext {
    private static MlKitContext instance;
    private final Context applicationContext;

    private MlKitContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized MlKitContext initialize(Context context) {
        if (instance != null) throw new IllegalStateException("MlKitContext is already initialized");
        instance = new MlKitContext(context);
        return instance;
    }

    public static synchronized MlKitContext getInstance() {
        if (instance == null) throw new IllegalStateException("MlKitContext has not been initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
