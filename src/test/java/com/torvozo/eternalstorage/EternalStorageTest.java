/*
 * Checks that EternalStorage keeps its values in the ETERNAL_STORAGE shared preferences, reaching
 * them through UnityPlayer.currentActivity.
 */
package com.torvozo.eternalstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvozo.BestFullscreenActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EternalStorageTest {
    @Test
    public void storesValuesInTheEternalStoragePrefs() {
        // currentActivity is set before any EternalStorage call.
        UnityPlayer.currentActivity = Robolectric.buildActivity(BestFullscreenActivity.class).create().start().resume().get();
        // A key that was never set reads as null.
        assertNull(EternalStorage.getValue("player"));
        EternalStorage.setValue("player", "42");
        assertEquals("42", EternalStorage.getValue("player"));
        assertEquals("42", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ETERNAL_STORAGE", 0).getString("player", null));
    }
}
