// Stand-in for the Fenriro effects SDK (a renderer, not served): one recognized face (its rectangle and landmarks, x/y pairs).
package com.fenriro.sdk.types;

public final class FaceData {
    private final PixelRect faceRect;
    private final float[] landmarks;

    public FaceData(PixelRect faceRect, float[] landmarks) {
        this.faceRect = faceRect;
        this.landmarks = landmarks;
    }

    public boolean hasFace() { return faceRect != null; }
    public PixelRect getFaceRect() { return faceRect; }
    public float[] getLandmarks() { return landmarks; }
}
