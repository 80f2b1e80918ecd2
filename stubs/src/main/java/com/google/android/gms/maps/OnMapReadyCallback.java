// Stand-in for the Google Maps SDK's OnMapReadyCallback (play-services-maps is not usable here):
// receives the GoogleMap from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
