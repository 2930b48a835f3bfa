/*
 * Compiled regex for a backslash, u and four hex digits, capturing the digits.
 */
package app.webview.callbacks;

import java.util.regex.Pattern;

public final class Patterns {
    public static final Pattern UNICODE_ESCAPE_PATTERN;

    static {
        UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u(\\p{XDigit}{4})");
    }
}
