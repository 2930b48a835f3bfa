// Stand-in for the Fenriro effects SDK (a renderer, not served): image orientation.
package com.fenriro.sdk.effect_player;

public enum CameraOrientation {
    DEG_0, DEG_90, DEG_180, DEG_270
}
