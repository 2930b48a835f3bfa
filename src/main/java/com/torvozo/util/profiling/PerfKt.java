/*
 * Declares a public final class with no fields or methods.
 */
package com.torvozo.util.profiling;

public final class PerfKt {}
