package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Runs on the Unity main thread after a successful deletion and reports success with an empty
 * error. It captures nothing, so one instance is shared.
 */
final class UniTranslate$deleteModel$2$1 extends Lambda<Unit> implements Function0<Unit> {
    public static final UniTranslate$deleteModel$2$1 INSTANCE = new UniTranslate$deleteModel$2$1();

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onDeleteModelResult(false, "");
        }
    }

    public UniTranslate$deleteModel$2$1() {
        super(0);
    }
}
