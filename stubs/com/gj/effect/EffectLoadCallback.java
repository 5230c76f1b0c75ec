package com.gj.effect;

/**
 * Stand-in for the gift-effect renderer's load callback (not served): gets the effect, or null
 * when its file could not be read.
 */
public interface EffectLoadCallback {

    void onEffectLoaded(EffectComposition composition);
}
