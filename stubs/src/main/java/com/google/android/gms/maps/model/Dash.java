// Stand-in for the Google Maps SDK's Dash (play-services-maps is not usable here): a dash of the
// given length (pixels) in a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = Math.max(length, 0f);
    }
}
