/*
 * Translates English strings for native plugins using per-language JSON maps read from app assets.
 * The chosen language is persisted in SharedPreferences, reached through a lazy value built by
 * PrefsFactory. The map for the current language is loaded on first lookup and cached until
 * setLang changes the language. ensureInit supplies the context and preferences. It must run
 * before the lazy preferences are first read, or the Unity activity is used instead.
 */
package com.torvozo;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvozo.util.Pog;
import com.torvozo.util.SharedPrefs;
import com.torvozo.util.Unity;
import com.torvozo.util.UnityApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Looks up translations of English strings for native plugins, loaded from
 * assets/LocalizedStringsForPlugins/&lt;language&gt;.json.
 */
public final class L {
    public static final L INSTANCE = new L();
    /**
     * Cache of the parsed file for currentLang; null means it still has to be loaded on the next
     * get.
     */
    private static Map<String, String> currentLangStrings;
    /**
     * Null until setLang runs or get reads it from preferences, where the default is English.
     */
    private static String currentLang;
    static Context appContext;

    private static final String defaultLanguageName = "English";
    private static final String languagePrefsKey = "L.lang";
    /**
     * Computed once on first access, so whatever _prefs or appContext holds at that moment stays
     * fixed for the rest of the process.
     */
    private static final Lazy<SharedPreferences> prefsLazy = LazyKt.lazy(PrefsFactory.INSTANCE);
    private L() {
    }

    @Unity
    public static void setLang(String languageName) {
        // Re-selecting the current language keeps the loaded map and skips the preference write.
        if (Objects.equals(currentLang, languageName))
            return;

        currentLang = languageName;
        // Dropping the cache makes the next get read the new language's file.
        currentLangStrings = null;

        // apply persists asynchronously, so the choice survives restarts without blocking the
        // caller.
        INSTANCE.getPrefs().edit().putString(languagePrefsKey, languageName).apply();
    }

    public static String get(String englishString) {
        if (currentLang == null)
            currentLang = INSTANCE.getPrefs().getString(languagePrefsKey, defaultLanguageName);

        // English needs no lookup: the input is returned as its own translation and no asset is
        // opened.
        if (Objects.equals(currentLang, defaultLanguageName)) {
            return englishString;
        }

        if (currentLangStrings == null) {
            String filename = currentLang + ".json";
            // Falls back to the Unity activity when ensureInit has not supplied an application
            // context.
            Context context = appContext != null ? appContext : UnityApplication.getUnityActivity();
            String json;
            try {
                InputStream inputStream = context.getAssets().open("LocalizedStringsForPlugins/"+filename);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192)) {
                    StringWriter buffer = new StringWriter();
                    char[] chars = new char[8192];
                    int count;
                    // read returns -1 at end of stream, which ends the copy; each pass appends up
                    // to 8192 chars.
                    while ((count = reader.read(chars)) >= 0) {
                        buffer.write(chars, 0, count);
                    }
                    json = buffer.toString();
                }
            } catch (IOException e) {
                // A missing or unreadable asset escapes get as the IOException itself, undeclared,
                // rather than falling back to English.
                throw sneakyThrow(e);
            }

            Type type = new TypeToken<Map<String, ? extends String>>() {
            }.getType();

            currentLangStrings = new Gson().fromJson(json, type);
        }

        String value = currentLangStrings.get(englishString);
        // A key mapped to JSON null returns null; only a key absent from the file throws.
        if (value == null && !currentLangStrings.containsKey(englishString)) {
            throw new NoSuchElementException("Key " + englishString + " is missing in the map.");
        }
        return value;
    }

    @Unity
    public static void testLog() {
        Pog.INSTANCE.i("NativeLocalization", "Geopet GO -> " + INSTANCE.get("Geopet GO"));
        Pog.INSTANCE.i("NativeLocalization", "Live -> " + INSTANCE.get("Live"));
    }

    private SharedPreferences getPrefs() {
        return prefsLazy.getValue();
    }

    static SharedPreferences _prefs;

    public void ensureInit(Context context) {
        // Stores the application context rather than the given one, and primes _prefs for
        // PrefsFactory.
        appContext = context.getApplicationContext();
        _prefs = SharedPrefs.INSTANCE.shared(context);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
