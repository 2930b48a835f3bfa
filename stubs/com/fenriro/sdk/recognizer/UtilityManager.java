// Stand-in for the Fenriro effects SDK (a renderer, not served): the SDK-wide log level.
package com.fenriro.sdk.recognizer;

import com.fenriro.sdk.utils.SeverityLevel;

public final class UtilityManager {
    private static volatile SeverityLevel logLevel = SeverityLevel.INFO;

    public static void setLogLevel(SeverityLevel level) {
        logLevel = level;
    }

    public static SeverityLevel getLogLevel() {
        return logLevel;
    }
}
