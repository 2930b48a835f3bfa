package com.bugsnag.android.extensions_g4g;

public final class R {

    private R() {
    }
}
