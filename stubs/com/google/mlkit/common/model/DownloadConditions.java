// Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common): when a model download may
// run. The default conditions (none) are the only ones used.
package com.google.mlkit.common.model;

public class DownloadConditions {
    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
