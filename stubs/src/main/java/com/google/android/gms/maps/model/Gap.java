// Stand-in for the Google Maps SDK's Gap (play-services-maps is not usable here): a gap of the
// given length (pixels) in a stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = Math.max(length, 0f);
    }
}
