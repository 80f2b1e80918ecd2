// Stand-in for the Google Maps SDK's PatternItem (play-services-maps is not usable here): one
// element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
