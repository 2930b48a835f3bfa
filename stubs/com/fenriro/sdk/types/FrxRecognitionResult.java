// Stand-in for the Fenriro effects SDK (a renderer, not served): the faces recognized in one frame.
package com.fenriro.sdk.types;

import java.util.List;

public final class FrxRecognitionResult {
    private final List<FaceData> faces;

    public FrxRecognitionResult(List<FaceData> faces) {
        this.faces = faces;
    }

    public List<FaceData> getFaces() { return faces; }
}
