// Stand-in for the Fenriro effects SDK (a renderer, not served): camera facing.
package com.fenriro.sdk.camera;

public enum Facing {
    NONE, BACK, FRONT
}
