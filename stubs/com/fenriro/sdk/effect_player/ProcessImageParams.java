// Stand-in for the Fenriro effects SDK (a renderer, not served): options for processing one image (kept, not used by the plain renderer).
package com.fenriro.sdk.effect_player;

public final class ProcessImageParams {
    public final boolean acneProcessing;
    public final Object acneUserAreas;
    public final Object faceDataJsonPath;

    public ProcessImageParams(boolean acneProcessing, Object acneUserAreas, Object faceDataJsonPath) {
        this.acneProcessing = acneProcessing;
        this.acneUserAreas = acneUserAreas;
        this.faceDataJsonPath = faceDataJsonPath;
    }
}
