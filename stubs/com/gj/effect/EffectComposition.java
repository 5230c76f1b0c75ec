package com.gj.effect;

/**
 * Stand-in for the gift-effect renderer's loaded effect (not served): the source it was read from
 * and its bytes. The renderer's own file format is not decoded.
 */
public class EffectComposition {

    private final String source;
    private final byte[] data;

    EffectComposition(String source, byte[] data) {
        this.source = source;
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public int size() {
        return data.length;
    }

    @Override
    public String toString() {
        return "EffectComposition{" + source + ", " + data.length + " bytes}";
    }
}
