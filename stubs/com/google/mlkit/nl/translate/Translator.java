// Stand-in for ML Kit's Translator (translate). The on-device translation model is not here: a
// translator gives the text back unchanged; after close() it refuses.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Translator {
    private boolean closed;

    Translator(TranslatorOptions options) {
    }

    public Task<String> translate(String text) {
        if (closed) return Tasks.forException(new IllegalStateException("Translator is closed"));
        return Tasks.forResult(text);
    }

    public void close() {
        closed = true;
    }
}
