package com.torvozo.unitranslate;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Delivers an identification result for $requestId on the Unity main thread. isError is always
 * false here, even when the language is undetermined.
 */
final class UniTranslate$identifyLanguage$1$1 extends Lambda<Unit> implements Function0<Unit> {
    public final String $languageTag;
    public final long $requestId;

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // "und" means the language could not be determined
        if (!Intrinsics.areEqual(this.$languageTag, "und")) {
            ITranslatorCallbacks iTranslatorCallbacks = UniTranslate.callbacks;
            if (iTranslatorCallbacks != null) {
                long j = this.$requestId;
                String str = this.$languageTag;
                iTranslatorCallbacks.onIdentifyLanguageResult(j, false, str);
                return;
            }
            return;
        }
        // An undetermined language is reported as success with an empty tag, so callers must check
        // for "" rather than isError.
        ITranslatorCallbacks iTranslatorCallbacks2 = UniTranslate.callbacks;
        if (iTranslatorCallbacks2 != null) {
            iTranslatorCallbacks2.onIdentifyLanguageResult(this.$requestId, false, "");
        }
    }

    public UniTranslate$identifyLanguage$1$1(String str, long j) {
        super(0);
        this.$languageTag = str;
        this.$requestId = j;
    }
}
