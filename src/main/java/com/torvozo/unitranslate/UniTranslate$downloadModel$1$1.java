package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Reports a finished download as success with an empty error. It is stateless, so one shared
 * instance serves every download.
 */
final class UniTranslate$downloadModel$1$1 extends Lambda<Unit> implements Function0<Unit> {
    public static final UniTranslate$downloadModel$1$1 INSTANCE = new UniTranslate$downloadModel$1$1();

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onDownloadModelResult(false, "");
        }
    }

    public UniTranslate$downloadModel$1$1() {
        super(0);
    }
}
