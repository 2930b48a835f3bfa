// Stand-in for ML Kit's TranslateLanguage (translate). Without the engine's own language list, a tag
// is taken when its language subtag is an ISO 639 language that Java knows; its code is returned.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Locale;

public final class TranslateLanguage {
    private TranslateLanguage() {
    }

    public static String fromLanguageTag(String languageTag) {
        String language = Locale.forLanguageTag(languageTag).getLanguage();
        return Arrays.asList(Locale.getISOLanguages()).contains(language) ? language : null;
    }
}
