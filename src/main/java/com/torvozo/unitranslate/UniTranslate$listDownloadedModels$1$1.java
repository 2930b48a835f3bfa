package com.torvozo.unitranslate;

import com.google.mlkit.nl.translate.TranslateRemoteModel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Maps each downloaded model to its language code for the comma-joined list. It is stateless, so
 * one instance is shared.
 */
final class UniTranslate$listDownloadedModels$1$1 extends Lambda<CharSequence> implements Function1<TranslateRemoteModel, CharSequence> {
    public static final UniTranslate$listDownloadedModels$1$1 INSTANCE = new UniTranslate$listDownloadedModels$1$1();

    @Override
    public final CharSequence invoke(TranslateRemoteModel it) {
        String language = it.getLanguage();
        return language;
    }

    public UniTranslate$listDownloadedModels$1$1() {
        super(1);
    }
}
