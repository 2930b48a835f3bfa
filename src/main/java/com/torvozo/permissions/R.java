package com.torvozo.permissions;

public final class R {
    private R() {
    }
}
