package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Reports an identification failure for $requestId on the Unity main thread, using the exception's
 * message.
 */
final class UniTranslate$identifyLanguage$2$1 extends Lambda<Unit> implements Function0<Unit> {
    public final Exception $it;
    public final long $requestId;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        String message = this.$it.getMessage();
        // An exception without a message still yields a non-null error string for the callback.
        if (message == null) {
            message = "unknown error";
        }
        String str = message;
        ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
        if (iTranslatorCallbacks != null) {
            iTranslatorCallbacks.onIdentifyLanguageResult(this.$requestId, true, str);
        }
    }

    public UniTranslate$identifyLanguage$2$1(Exception exc, long j) {
        super(0);
        this.$it = exc;
        this.$requestId = j;
    }
}
