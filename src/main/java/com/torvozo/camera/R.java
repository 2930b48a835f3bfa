package com.torvozo.camera;

public final class R {
    private R() {
    }
}
