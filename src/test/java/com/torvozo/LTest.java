/*
 * Checks that L translates keys from the language asset chosen by setLang. With German, a key
 * missing from the file throws, while with English the key comes back unchanged. testLog writes a
 * sample translation to the log.
 */
package com.torvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torvozo.util.UnityHost;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LTest {
    @Test
    public void translatesFromTheLanguageAsset() {
        UnityHost.start();
        L.setLang("German");
        assertEquals("Sprachchat", L.get("Voice Chat"));
        assertThrows(NoSuchElementException.class, () -> L.get("Not in the file"));
        L.testLog();
        // The first line under the plugin's tag shows a key and its translation joined by "->".
        assertTrue(ShadowLog.getLogsForTag("NativeLocalization_Plugin").get(0).msg.equals("Geopet GO -> Geopet GO"));
        L.setLang("English");
        assertEquals("Not in the file", L.get("Not in the file"));
    }
}
