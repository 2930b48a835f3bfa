/*
 * Holds a private log tag constant, "CrashHandler", and nothing else.
 */
package com.torvozo.cosapp;

public final class CrashHandlerKt {
  private static final String TAG = "CrashHandler";
}
