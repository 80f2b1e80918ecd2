// Stand-in for the Mapbox Maps SDK's MapboxMap (the native Mapbox SDK can't load here): the app only
// passes it around as a type, so it holds nothing; the host activity makes one with new MapboxMap().
package com.mapbox.mapboxsdk.maps;

public final class MapboxMap {
    public MapboxMap() {
    }
}
