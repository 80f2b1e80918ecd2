// Stand-in for the Google Maps SDK's Cap (play-services-maps is not usable here): the shape drawn at
// a polyline end.
package com.google.android.gms.maps.model;

public class Cap {
    Cap() {
    }
}
