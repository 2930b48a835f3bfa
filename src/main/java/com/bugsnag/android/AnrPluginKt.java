/*
 * Declares an empty public final class with no members or behavior.
 */
package com.bugsnag.android;

public final class AnrPluginKt {
}
