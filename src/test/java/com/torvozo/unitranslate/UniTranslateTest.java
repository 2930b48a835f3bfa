/*
 * Exercises UniTranslate through ITranslatorCallbacks that turn every result into one line in a
 * shared list, in call order. The main test translates, identifies and downloads, idles the main
 * looper, then lists and deletes models. The other test passes unknown codes and expects the
 * errors without any idling. listDownloadedModels is the one blocking call, so it runs on its own
 * thread while the test keeps the main looper moving.
 */
package com.torvozo.unitranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torvozo.util.UnityApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class UniTranslateTest {
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Bound to the main looper, so the results in the main test appear only once the test
        // idles it.
        UnityApplication.INSTANCE.setUnityMainHandler(new Handler(Looper.getMainLooper()));
        UniTranslate.setCallbacks(new ITranslatorCallbacks() {
            public void onIdentifyLanguageResult(long id, boolean isError, String s) { results.add("identify " + id + " " + isError + " " + s); }
            public void onTranslateResult(long id, boolean isError, String s) { results.add("translate " + id + " " + isError + " " + s); }
            public void onDownloadModelResult(boolean isError, String s) { results.add("download " + isError + " " + s); }
            public void onDeleteModelResult(boolean isError, String s) { results.add("delete " + isError + " " + s); }
        });
    }

    /** listDownloadedModels blocks until the main thread delivers: Unity calls it from its own thread. */
    private String listDownloadedModels() throws Exception {
        // Without the idle loop below, the worker thread would wait forever, because the main
        // looper runs posted work only when the test idles it.
        FutureTask<String> list = new FutureTask<>(UniTranslate::listDownloadedModels);
        new Thread(list).start();
        while (!list.isDone()) shadowOf(Looper.getMainLooper()).idle();
        return list.get();
    }

    @Test
    public void translatesIdentifiesAndManagesModels() throws Exception {
        UniTranslate.translateText(7, "Hallo", "de-AT", "en");
        UniTranslate.identifyLanguage(8, "Hallo");
        UniTranslate.downloadModel("de");
        shadowOf(Looper.getMainLooper()).idle();
        // Results follow call order; as asserted, the translation is the input unchanged and
        // identification yields an empty string.
        assertEquals("[translate 7 false Hallo, identify 8 false , download false ]", results.toString());
        assertEquals("de", listDownloadedModels());

        results.clear();
        UniTranslate.deleteModel("de");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[delete false ]", results.toString());
        assertEquals("", listDownloadedModels());
        UniTranslate.releaseTranslator();
    }

    @Test
    public void unsupportedLanguagesAreReportedAsErrors() {
        UniTranslate.translateText(9, "x", "xx-unknown", "qq");
        UniTranslate.downloadModel("zz");
        UniTranslate.deleteModel("zz");
        // All three errors are present without idling, so unsupported codes are reported at once
        // on the calling thread.
        assertEquals(3, results.size());
        // Each unsupported code gets its own clause, source first, then target.
        assertEquals("translate 9 true Cannot translate text because:  the from language 'xx-unknown' is not supported"
                + " the to language 'qq' is not supported", results.get(0));
        assertTrue(results.get(1).startsWith("download true Download cannot start because language code \"zz\""));
        assertTrue(results.get(2).startsWith("delete true "));
    }
}
