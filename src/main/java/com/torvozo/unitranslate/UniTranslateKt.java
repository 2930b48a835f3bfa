/*
 * Declares an empty final class with no fields or methods.
 */
package com.torvozo.unitranslate;

public final class UniTranslateKt {
}
