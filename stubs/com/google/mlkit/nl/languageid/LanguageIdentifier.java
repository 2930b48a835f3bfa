// Stand-in for ML Kit's LanguageIdentifier (language-id). The on-device identification model is
// not here: every text is reported as undetermined ("und"); after close() it refuses.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LanguageIdentifier {
    private boolean closed;

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        if (closed) return Tasks.forException(new IllegalStateException("LanguageIdentifier is closed"));
        return Tasks.forResult("und");
    }

    public void close() {
        closed = true;
    }
}
