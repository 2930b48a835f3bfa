/*
 * Receives the outcomes of translation, language identification, model download and model
 * deletion; isError decides whether the string argument holds the result or an error message.
 */
package com.torvozo.unitranslate;

import com.torvozo.util.Unity;

@Unity
public interface ITranslatorCallbacks {
    public void onIdentifyLanguageResult(
        long requestId,
        boolean isError,
        String languageTagOrErrorMessage
    );

    public void onTranslateResult(
        long requestId,
        boolean isError,
        String translatedTextOrError
    );

    public void onDownloadModelResult(
        boolean isError,
        String error
    );

    public void onDeleteModelResult(
        boolean isError,
        String error
    );
}
