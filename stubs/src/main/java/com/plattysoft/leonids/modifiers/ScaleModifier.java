// Stand-in for the Leonids library's ScaleModifier (not served here): scales a particle linearly
// from the initial to the final value between startMillis and endMillis of its life.
package com.plattysoft.leonids.modifiers;

import android.view.View;

public class ScaleModifier implements ParticleModifier {

    private final float initialValue;
    private final float finalValue;
    private final long startMillis;
    private final long endMillis;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void apply(View particle, long ageMillis) {
        float scale;
        if (ageMillis <= startMillis) {
            scale = initialValue;
        } else if (ageMillis >= endMillis) {
            scale = finalValue;
        } else {
            float f = (ageMillis - startMillis) / (float) (endMillis - startMillis);
            scale = initialValue + (finalValue - initialValue) * f;
        }
        particle.setScaleX(scale);
        particle.setScaleY(scale);
    }
}
