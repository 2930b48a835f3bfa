/*
 * Passes the keyboard-listening flag straight to sendKeyboardState.
 */
package com.torvozo.keyboardutility;

public final class KeyboardUtility2 {
    public static void ensureListeningToEvents(boolean enabled) {
        KeyboardUtility$ensureListeningToEvents$1.sendKeyboardState(enabled);
    }
}
