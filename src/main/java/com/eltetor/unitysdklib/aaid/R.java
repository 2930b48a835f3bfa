package com.eltetor.unitysdklib.aaid;

public final class R {

    private R() {
    }
}
