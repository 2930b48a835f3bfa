package com.torvozo.unitranslate;

import com.torvozo.util.UnityApplication;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Download success listener. It ignores the Void result and only schedules the success report on
 * the Unity main thread.
 */
final class UniTranslate$downloadModel$1 extends Lambda implements Function1 {
    public static final UniTranslate$downloadModel$1 INSTANCE = new UniTranslate$downloadModel$1();

    @Override
    public Unit invoke(Object obj) {
        invoke((Void) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(Void it) {
        UnityApplication.INSTANCE.runOnUnityMain(UniTranslate$downloadModel$1$1.INSTANCE);
    }

    public UniTranslate$downloadModel$1() {
        super(1);
    }
}
