package com.torvozo.iap;

public final class R {
    private R() {
    }
}
