package app.webbridge;

import android.content.SharedPreferences;

public final class ExistingPlayerMarker extends te.l_2 implements se.a_2 {
    public final SharedPreferences $preferences;

    public ExistingPlayerMarker(SharedPreferences sharedPreferences) {
        super(0);
        this.$preferences = sharedPreferences;
    }

    @Override
    public final Object invoke() {
        this.$preferences.edit().putBoolean("MARKED_EXISTING_PLAYER", true).apply();
        return ge.p_2.a;
    }
}
