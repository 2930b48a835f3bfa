// Stand-in for the Fenriro effects SDK (a renderer, not served): told the name (path) of each effect once it is active.
package com.fenriro.sdk.effect_player;

public interface EffectActivationCompletionListener {
    void onEffectActivationCompleted(String url);
}
