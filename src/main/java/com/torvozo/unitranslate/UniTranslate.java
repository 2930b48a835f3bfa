/*
 * Wraps on-device translation, language identification, and the download, listing and deletion of
 * translation models for a Unity caller. Each entry point starts an asynchronous task. The task's
 * listeners wrap the outcome in a small report object that UnityApplication runs on the Unity main
 * thread, where it calls the registered ITranslatorCallbacks; early validation errors are reported
 * at once on the calling thread instead. One Translator is cached with its source/target pair, and
 * a language identifier is created on first use; releaseTranslator closes and clears both. Only
 * listDownloadedModels returns a value, and it blocks until its query completes.
 */
package com.torvozo.unitranslate;

import kotlin.text.StringsKt;

import com.torvozo.util.Pog;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class UniTranslate {

    /**
     * Every report object reads this when it runs, not when it is created, so a receiver replaced
     * or cleared before a queued report runs changes where that report goes, or whether it is
     * delivered at all.
     */
    static ITranslatorCallbacks callbacks = null;
    private static final String TAG = "UniTranslate";

    /**
     * Created lazily by identifyLanguage and closed and cleared by releaseTranslator, so it may be
     * rebuilt many times.
     */
    private static LanguageIdentifier identifier;
    /**
     * The single cached translator; translatorLanguages records the pair it was built for, and the
     * two are set and cleared together.
     */
    private static Translator translator;
    private static Pair<String, String> translatorLanguages; // <from, to>

    /**
     * Needed because getModelManager is an instance method; all other state lives in static
     * fields.
     */
    public static final UniTranslate INSTANCE = new UniTranslate();

    private UniTranslate() {}

    /**
     * Resolves both tags to model language codes, reuses or rebuilds the cached translator, then
     * translates asynchronously; the result or failure comes back through onTranslateResult with
     * the same requestId.
     */
    @Unity
    public static void translateText(
        final long requestId,
        final String input,
        String fromLanguage,
        String toLanguage
    ) {
        String modelFrom = TranslateLanguage.fromLanguageTag(fromLanguage);
        if (modelFrom == null) {
            // If the full tag is not recognised, retry with StringsKt.take(tag, 2) before treating the
            // language as unsupported.
            modelFrom = TranslateLanguage.fromLanguageTag(StringsKt.take(fromLanguage, 2));
        }
        String modelTo = TranslateLanguage.fromLanguageTag(toLanguage);
        if (modelTo == null) {
            // Uses the same fallback as the source language: a tag such as "pt-BR" that is not
            // accepted whole is retried as "pt", and a tag shorter than two characters is retried
            // unchanged.
            modelTo = TranslateLanguage.fromLanguageTag(StringsKt.take(toLanguage, 2));
        }
        if (modelFrom == null || modelTo == null) {
            // When both languages fail, both clauses are appended, giving "Cannot translate text
            // because:  the from language 'xx' is not supported the to language 'yy' is not
            // supported". The error goes straight to the callback on the calling thread, no task
            // is started, and with no callbacks registered it is dropped.
            String error = "Cannot translate text because: ";
            if (modelFrom == null)
                error = error.concat(" the from language '" + fromLanguage + "' is not supported");
            if (modelTo == null)
                error = error.concat(" the to language '" + toLanguage + "' is not supported");
            if (callbacks != null)
                callbacks.onTranslateResult(requestId, true, error);
            return;
        }

        // delete previous if we're using a different pipeline
        if (translatorLanguages != null && !(translatorLanguages.getFirst().equals(modelFrom) && translatorLanguages.getSecond().equals(modelTo)))
            releaseTranslator();

        // Reached with translator null on the first call, after a pair change, or after
        // releaseTranslator; otherwise the client built for the same pair is reused, so en→de
        // twice in a row creates one client.
        if (translator == null) {
            TranslatorOptions translationOptions = new TranslatorOptions.Builder()
                .setSourceLanguage(modelFrom)
                .setTargetLanguage(modelTo)
                .build();

            // Recorded so the next call can compare its resolved pair against the pair this client
            // was built for.
            translatorLanguages = new Pair<String, String>(modelFrom, modelTo);

            translator = Translation.getClient(translationOptions);
        }

        // The success lambda and TranslateFailureHandler both capture requestId, so overlapping
        // requests are told apart by id rather than by the order in which they complete.
        translator
            .translate(input)
            .addOnSuccessListener(translatedText ->
                UnityApplication.INSTANCE.runOnUnityMain(new TranslateResultReport(requestId, translatedText))
            )
            .addOnFailureListener(new TranslateFailureHandler(requestId));
    }

    /**
     * Identifies the language of input asynchronously and reports one of three things through
     * onIdentifyLanguageResult: the tag, an empty string for an undetermined result, or an error
     * message.
     */
    @Unity
    public static void identifyLanguage(final long requestId, String input) {
        if (identifier == null)
            identifier = LanguageIdentification.getClient();

        identifier
            .identifyLanguage(input)
            .addOnSuccessListener(languageTag ->
                UnityApplication.INSTANCE.runOnUnityMain(new IdentifyResultReport(languageTag, requestId))
            )
            .addOnFailureListener(e -> {
                // Logs the exception before queuing the report, so it is recorded even when no
                // callback is registered.
                Pog.INSTANCE.wtf(TAG, e, "[identify language]");
                UnityApplication.INSTANCE.runOnUnityMain(new IdentifyFailureReport(e, requestId));
            });
    }

    /** the comma delimited list of downloaded model languages */
    @Unity
    public static String listDownloadedModels() throws InterruptedException {
        Pog.INSTANCE.i("UniTranslate", "listDownloadedModels ...");

        // A one-count latch turns the asynchronous query into a blocking call: whichever listener
        // runs counts it down, and await returns only after that.
        final CountDownLatch latch = new CountDownLatch(1);
        final Ref.ObjectRef<String> result = new Ref.ObjectRef<String>();
        // Preset to "", and the failure path also writes "", so an empty result means either that
        // no models are downloaded or that the query failed.
        result.element = "";
        RemoteModelManager modelManager = INSTANCE.getModelManager();
        modelManager.getDownloadedModels(TranslateRemoteModel.class)
            .addOnSuccessListener(models -> {
                // Joins each model's language code with commas and no prefix or suffix. A limit of
                // -1 means no truncation, so the "..." marker is never used. Models for en and de
                // give "en,de" in set iteration order, and an empty set gives "".
                result.element = CollectionsKt.joinToString((Set<TranslateRemoteModel>) models, ",", "", "", -1, "...", ModelLanguageMapper.INSTANCE);
                latch.countDown();
            })
            .addOnFailureListener(e -> {
                Pog.e("UniTranslate", e);
                result.element = "";
                latch.countDown();
            });

        // block until the asynchronous query has delivered its result
        latch.await();
        Pog.INSTANCE.i("UniTranslate", "listDownloadedModels result=" + result.element);
        return result.element;
    }

    /**
     * Validates the tag, then downloads the model for that language; success and failure are each
     * reported through onDownloadModelResult on the Unity main thread.
     */
    @Unity
    public static void downloadModel(String languageTag) {
        // Unlike translateText, no two-character retry is made here, so a region-qualified tag is
        // used only as given.
        String language = TranslateLanguage.fromLanguageTag(languageTag);
        if (language == null) {
            // Reported at once on the calling thread; no download is attempted.
            String error = "Download cannot start because language code \"" + languageTag + "\" is an invalid BCP-47 code or is not supported by the Translate API";
            if (callbacks != null)
                callbacks.onDownloadModelResult(true, error);
            return;
        }

        TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();
        // No conditions are set, so the download uses the builder's defaults.
        DownloadConditions options = new DownloadConditions.Builder().build();

        Pog.INSTANCE.i("UniTranslate", "download begin", model.getLanguage());

        INSTANCE.getModelManager().download(model, options)
            .addOnSuccessListener(it -> DownloadSuccessListener.INSTANCE.invoke(it))
            .addOnFailureListener(e -> {
                // Falls back to fixed text so the callback never receives a null error string.
                String error = e.getMessage() == null ? "unknown failure reason" : e.getMessage();
                UnityApplication.INSTANCE.runOnUnityMain(new DownloadFailureReport(error));
            });
    }

    /** Hands a download result to its success handler (app_bundle's CallbackDispatcher calls it). */
    public static void downloadModelSuccess(Function1 handler, Object result) {
        // Calls the handler once with result and discards whatever it returns.
        handler.invoke(result);
    }

    /**
     * Validates the tag, closes the cached translator if its pair uses that language, then deletes
     * the downloaded model; outcomes come back through onDeleteModelResult.
     */
    @Unity
    public static void deleteModel(String languageTag) {
        String language = TranslateLanguage.fromLanguageTag(languageTag);
        if (language == null) {
            String error = "Download cannot start because language code \"" + languageTag + "\" is an invalid BCP-47 code or is not supported by the Translate API";
            if (callbacks != null)
                callbacks.onDeleteModelResult(true, error);
            return;
        }

        // Matches either side of the cached pair: with en→de cached, deleting en or de releases
        // the translator and the identifier, while deleting fr leaves both in place.
        if (translatorLanguages != null && (translatorLanguages.getFirst().equals(language) || translatorLanguages.getSecond().equals(language)))
            releaseTranslator();

        TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();

        Pog.INSTANCE.i("UniTranslate", "delete model", model.getLanguage());

        INSTANCE.getModelManager().deleteDownloadedModel(model)
            .addOnSuccessListener(it -> DeleteSuccessListener.INSTANCE.invoke(it))
            .addOnFailureListener(e -> {
                Pog.INSTANCE.w(TAG, e);
                Pog.INSTANCE.i(TAG, "deleteDownloadedModel", "fail");

                // Uses the same fallback text as downloadModel, so DeleteFailureReport always
                // receives a non-null error.
                String error = e.getMessage() == null ? "unknown failure reason" : e.getMessage();
                UnityApplication.INSTANCE.runOnUnityMain(new DeleteFailureReport(error));
            });
    }

    /**
     * Can be called repeatedly: each client is closed only if present and then cleared, so later
     * translateText or identifyLanguage calls build new ones.
     */
    @Unity
    public static void releaseTranslator() {
        if (translator != null) translator.close();
        translator = null;
        translatorLanguages = null;

        if (identifier != null) identifier.close();
        identifier = null;
    }

    @Unity
    public static void setCallbacks(ITranslatorCallbacks aCallbacks) {
        // Stores the receiver as given; null stops delivery of every later report.
        callbacks = aCallbacks;
    }

    /**
     * Returns the shared RemoteModelManager.
     */
    private RemoteModelManager getModelManager() {
        // The lock is the RemoteModelManager class object, so this lookup is serialized with any
        // other code that synchronizes on that class.
        Class<RemoteModelManager> managerClass = RemoteModelManager.class;
        RemoteModelManager modelManager;
        // the shared manager is looked up under the class lock
        synchronized (managerClass) {
            modelManager = RemoteModelManager.getInstance();
        }
        return modelManager;
    }

    /**
     * Delivers translated text for requestId on the Unity main thread. The requestId lets Unity
     * match each result to its request.
     */
    private static final class TranslateResultReport extends Lambda<Unit> implements Function0<Unit> {
        public final long requestId;
        public final String translatedText;

        /**
         * Returning Unit.INSTANCE lets each report serve as a Function0 for runOnUnityMain;
         * super(0) in the constructor sets the lambda's arity to zero.
         */
        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        /**
         * Sends isError false with the translated text; if no callbacks are registered when this
         * runs, the result is dropped.
         */
        public final void report() {
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onTranslateResult(this.requestId, false, this.translatedText);
            }
        }

        public TranslateResultReport(long requestId, String translatedText) {
            super(0);
            this.requestId = requestId;
            this.translatedText = translatedText;
        }
    }

    /**
     * Reports a translation failure for requestId on the Unity main thread, using the exception's
     * message.
     */
    static final class TranslateFailureReport extends Lambda<Unit> implements Function0<Unit> {
        public final Exception exception;
        public final long requestId;

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            // An exception's message can be null; the fixed text keeps the error string non-null.
            String message = this.exception.getMessage();
            if (message == null) {
                message = "unknown translate failure";
            }
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onTranslateResult(this.requestId, true, message);
            }
        }

        public TranslateFailureReport(Exception exception, long requestId) {
            super(0);
            this.exception = exception;
            this.requestId = requestId;
        }
    }

    /**
     * Delivers an identification result for requestId on the Unity main thread. isError is always
     * false here, even when the language is undetermined.
     */
    private static final class IdentifyResultReport extends Lambda<Unit> implements Function0<Unit> {
        public final String languageTag;
        public final long requestId;

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            // "und" means the language could not be determined
            if (!Intrinsics.areEqual(this.languageTag, "und")) {
                ITranslatorCallbacks iTranslatorCallbacks = callbacks;
                if (iTranslatorCallbacks != null) {
                    iTranslatorCallbacks.onIdentifyLanguageResult(this.requestId, false, this.languageTag);
                    return;
                }
                return;
            }
            // An "und" result reaches Unity as an empty language string, so the receiver detects
            // "undetermined" by emptiness, while a tag such as "fr" passes through unchanged.
            ITranslatorCallbacks iTranslatorCallbacks2 = callbacks;
            if (iTranslatorCallbacks2 != null) {
                iTranslatorCallbacks2.onIdentifyLanguageResult(this.requestId, false, "");
            }
        }

        public IdentifyResultReport(String languageTag, long requestId) {
            super(0);
            this.languageTag = languageTag;
            this.requestId = requestId;
        }
    }

    /**
     * Reports an identification failure for requestId on the Unity main thread, using the
     * exception's message.
     */
    private static final class IdentifyFailureReport extends Lambda<Unit> implements Function0<Unit> {
        public final Exception exception;
        public final long requestId;

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            // Applies the same null-message fallback as TranslateFailureReport, but with the text
            // "unknown error".
            String message = this.exception.getMessage();
            if (message == null) {
                message = "unknown error";
            }
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onIdentifyLanguageResult(this.requestId, true, message);
            }
        }

        public IdentifyFailureReport(Exception exception, long requestId) {
            super(0);
            this.exception = exception;
            this.requestId = requestId;
        }
    }

    /**
     * Maps each downloaded model to its language code for the comma-joined list in
     * listDownloadedModels; super(1) marks it as a one-argument function.
     */
    private static final class ModelLanguageMapper extends Lambda<CharSequence> implements Function1<TranslateRemoteModel, CharSequence> {
        public static final ModelLanguageMapper INSTANCE = new ModelLanguageMapper();

        @Override
        public final CharSequence invoke(TranslateRemoteModel it) {
            return it.getLanguage();
        }

        public ModelLanguageMapper() {
            super(1);
        }
    }

    /**
     * Ignores the download task's success value and queues the shared DownloadSuccessReport on the
     * Unity main thread.
     */
    private static final class DownloadSuccessListener extends Lambda implements Function1 {
        public static final DownloadSuccessListener INSTANCE = new DownloadSuccessListener();

        @Override
        public Unit invoke(Object obj) {
            // The untyped bridge casts its argument to Void, forwards it to the typed overload and
            // returns Unit.
            invoke((Void) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Void it) {
            UnityApplication.INSTANCE.runOnUnityMain(DownloadSuccessReport.INSTANCE);
        }

        public DownloadSuccessListener() {
            super(1);
        }
    }

    /**
     * Holds no state, so one shared instance serves every successful download; it reports isError
     * false with an empty error.
     */
    private static final class DownloadSuccessReport extends Lambda<Unit> implements Function0<Unit> {
        public static final DownloadSuccessReport INSTANCE = new DownloadSuccessReport();

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onDownloadModelResult(false, "");
            }
        }

        public DownloadSuccessReport() {
            super(0);
        }
    }

    /**
     * Carries the message already resolved by downloadModel's failure listener: the exception's
     * message, or "unknown failure reason".
     */
    private static final class DownloadFailureReport extends Lambda<Unit> implements Function0<Unit> {
        public final String error;

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onDownloadModelResult(true, this.error);
            }
        }

        public DownloadFailureReport(String error) {
            super(0);
            this.error = error;
        }
    }

    /**
     * Works like DownloadSuccessListener, but logs the deletion before queuing
     * DeleteSuccessReport.
     */
    private static final class DeleteSuccessListener extends Lambda implements Function1 {
        public static final DeleteSuccessListener INSTANCE = new DeleteSuccessListener();

        @Override
        public Unit invoke(Object obj) {
            invoke((Void) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Void it) {
            Pog.INSTANCE.i("UniTranslate", "deleteDownloadedModel", "success");
            UnityApplication.INSTANCE.runOnUnityMain(DeleteSuccessReport.INSTANCE);
        }

        public DeleteSuccessListener() {
            super(1);
        }
    }

    /**
     * One shared stateless instance reports every successful deletion with isError false and an
     * empty error string.
     */
    private static final class DeleteSuccessReport extends Lambda<Unit> implements Function0<Unit> {
        public static final DeleteSuccessReport INSTANCE = new DeleteSuccessReport();

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onDeleteModelResult(false, "");
            }
        }

        public DeleteSuccessReport() {
            super(0);
        }
    }

    /**
     * Delivers a deletion failure on the Unity main thread. error is never null because the failure
     * listener supplies a fixed text.
     */
    private static final class DeleteFailureReport extends Lambda<Unit> implements Function0<Unit> {
        /**
         * Holds the exception's message, or "unknown failure reason" when that message is null, as
         * resolved in deleteModel.
         */
        public final String error;

        @Override
        public Unit invoke() {
            report();
            return Unit.INSTANCE;
        }

        public final void report() {
            ITranslatorCallbacks iTranslatorCallbacks = callbacks;
            if (iTranslatorCallbacks != null) {
                iTranslatorCallbacks.onDeleteModelResult(true, this.error);
            }
        }

        public DeleteFailureReport(String error) {
            super(0);
            this.error = error;
        }
    }
}
