package com.torvozo.livestreaming;

public final class R {
    private R() {
    }
}
