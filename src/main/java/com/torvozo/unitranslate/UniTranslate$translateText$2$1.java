package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Reports a translation failure for $requestId on the Unity main thread, using the exception's
 * message.
 */
final class UniTranslate$translateText$2$1 extends Lambda<Unit> implements Function0<Unit> {
    public final Exception $it;
    public final long $requestId;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        String message = this.$it.getMessage();
        // A null exception message is replaced, so the callback never receives a null error
        // string.
        if (message == null) {
            message = "unknown translate failure";
        }
        String str = message;
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onTranslateResult(this.$requestId, true, str);
        }
    }

    public UniTranslate$translateText$2$1(Exception exc, long j) {
        super(0);
        this.$it = exc;
        this.$requestId = j;
    }
}
