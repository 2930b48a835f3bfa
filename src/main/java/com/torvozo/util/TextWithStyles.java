/*
 * Holds a start and an end index into some text; the start can be moved later, but the end cannot.
 */
package com.torvozo.util;

import kotlin.text.StringsKt;

public final class TextWithStyles {
    private int substringStart;
    private final int substringEnd;

    public final int getSubstringEnd() {
        return substringEnd;
    }

    public final int getSubstringStart() {
        return substringStart;
    }

    public final void setSubstringStart(int start) {
        substringStart = start;
    }

    /**
     * Uses the first case-sensitive match, with the end exclusive: "Hello world" with "world"
     * gives 6 and 11. A missing substring gives -1 and length minus 1.
     */
    public TextWithStyles(String text, String substring) {
        this(StringsKt.indexOf(text, substring, 0, false), StringsKt.indexOf(text, substring, 0, false) + substring.length());
    }

    public TextWithStyles(int substringStart, int substringEnd) {
        this.substringStart = substringStart;
        this.substringEnd = substringEnd;
    }
}
