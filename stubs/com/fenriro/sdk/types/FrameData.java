// Stand-in for the Fenriro effects SDK (a renderer, not served): what the recognizer found in one frame.
package com.fenriro.sdk.types;

public final class FrameData {
    private final FrxRecognitionResult frxRecognitionResult;

    public FrameData(FrxRecognitionResult frxRecognitionResult) {
        this.frxRecognitionResult = frxRecognitionResult;
    }

    public FrxRecognitionResult getFrxRecognitionResult() { return frxRecognitionResult; }
}
