package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Reports a failed download on the Unity main thread. The message was already replaced by a fixed
 * text if it was null.
 */
final class UniTranslate$downloadModel$2$1 extends Lambda<Unit> implements Function0<Unit> {
    public final String $error;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onDownloadModelResult(true, this.$error);
        }
    }

    public UniTranslate$downloadModel$2$1(String str) {
        super(0);
        this.$error = str;
    }
}
