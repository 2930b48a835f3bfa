package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Delivers translated text for $requestId on the Unity main thread. The requestId lets Unity match
 * each result to its request.
 */
final class UniTranslate$translateText$1$1 extends Lambda<Unit> implements Function0<Unit> {
    public final long $requestId;
    public final String $translatedText;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            long j = this.$requestId;
            String str = this.$translatedText;
            iTranslatorCallbacks.onTranslateResult(j, false, str);
        }
    }

    public UniTranslate$translateText$1$1(long j, String str) {
        super(0);
        this.$requestId = j;
        this.$translatedText = str;
    }
}
