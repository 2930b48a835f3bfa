package com.torvozo.sharedprefs;

/** @suppress */
public final class R {
    private R() {}
}
