// Stand-in for the Fenriro effects SDK (a renderer, not served): facts of a recorded video (nothing here records).
package com.fenriro.sdk.entity;

public final class RecordedVideoInfo {
}
