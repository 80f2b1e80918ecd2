// Stand-in for the Google Maps SDK's AdvancedMarkerOptions (play-services-maps is not usable here):
// marker options for advanced markers; android-maps-utils' MarkerManager passes them to
// GoogleMap.addMarker(MarkerOptions), so it must exist and extend MarkerOptions.
package com.google.android.gms.maps.model;

public final class AdvancedMarkerOptions extends MarkerOptions {
    public AdvancedMarkerOptions() {
    }
}
