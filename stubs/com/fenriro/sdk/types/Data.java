// Stand-in for the Fenriro effects SDK (a renderer, not served): a block of rendered bytes.
package com.fenriro.sdk.types;

import java.nio.ByteBuffer;

public final class Data {
    public final ByteBuffer data;

    public Data(ByteBuffer data) {
        this.data = data;
    }
}
