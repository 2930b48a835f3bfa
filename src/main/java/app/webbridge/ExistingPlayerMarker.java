/*
 * A Kotlin function with no arguments. Each call sets the MARKED_EXISTING_PLAYER flag to true in
 * the given SharedPreferences, using apply so the disk write does not block the caller.
 */
package app.webbridge;

import android.content.SharedPreferences;

public final class ExistingPlayerMarker extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final SharedPreferences preferences;

    public ExistingPlayerMarker(SharedPreferences sharedPreferences) {
        super(0);
        this.preferences = sharedPreferences;
    }

    @Override
    public final kotlin.Unit invoke() {
        this.preferences.edit().putBoolean("MARKED_EXISTING_PLAYER", true).apply();
        return kotlin.Unit.INSTANCE;
    }
}
