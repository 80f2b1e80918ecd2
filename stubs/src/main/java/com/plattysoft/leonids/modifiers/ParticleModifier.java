// Stand-in for the Leonids library's ParticleModifier (not served here): changes a live particle's
// view according to its age.
package com.plattysoft.leonids.modifiers;

import android.view.View;

public interface ParticleModifier {

    void apply(View particle, long ageMillis);
}
