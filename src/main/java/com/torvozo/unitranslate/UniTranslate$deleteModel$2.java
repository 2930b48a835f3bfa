package com.torvozo.unitranslate;

import com.torvozo.util.Pog;
import com.torvozo.util.UnityApplication;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Success listener for deleteDownloadedModel. It logs, then schedules the success report on the
 * Unity main thread instead of calling callbacks directly.
 */
final class UniTranslate$deleteModel$2 extends Lambda implements Function1 {
    public static final UniTranslate$deleteModel$2 INSTANCE = new UniTranslate$deleteModel$2();

    @Override
    public Unit invoke(Object obj) {
        invoke((Void) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(Void it) {
        Pog.INSTANCE.i("UniTranslate", "deleteDownloadedModel", "success");
        UnityApplication.INSTANCE.runOnUnityMain(UniTranslate$deleteModel$2$1.INSTANCE);
    }

    public UniTranslate$deleteModel$2() {
        super(1);
    }
}
