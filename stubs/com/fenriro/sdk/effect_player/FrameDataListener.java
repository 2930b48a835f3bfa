// Stand-in for the Fenriro effects SDK (a renderer, not served): told what the recognizer found in each processed frame.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.FrameData;

public interface FrameDataListener {
    void onFrameDataProcessed(FrameData frameData);
}
