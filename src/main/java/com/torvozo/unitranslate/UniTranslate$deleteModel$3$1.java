package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Delivers a deletion failure on the Unity main thread. $error is never null because the failure
 * listener supplies a fixed text.
 */
final class UniTranslate$deleteModel$3$1 extends Lambda<Unit> implements Function0<Unit> {
    public final String $error;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onDeleteModelResult(true, this.$error);
        }
    }

    public UniTranslate$deleteModel$3$1(String str) {
        super(0);
        this.$error = str;
    }
}
