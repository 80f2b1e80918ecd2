// Stand-in for the Google Maps SDK's Dot (play-services-maps is not usable here): a dot in a stroke
// pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
    }
}
