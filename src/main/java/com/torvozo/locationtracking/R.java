package com.torvozo.locationtracking;

public final class R {
    private R() {
    }
}
