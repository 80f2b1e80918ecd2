// Stand-in for the Mapbox Maps SDK's Mapbox entry class (the native Mapbox SDK can't load here):
// keeps the connectivity the app reports; offline downloads wait while it is false.
package com.mapbox.mapboxsdk;

public final class Mapbox {
    private static volatile Boolean connected;

    private Mapbox() {
    }

    /** true/false overrides the network state; null goes back to "connected". */
    public static synchronized void setConnected(Boolean connected) {
        Mapbox.connected = connected;
    }

    /** Used by the offline stand-in to decide whether a download step can run. */
    public static synchronized Boolean isConnected() {
        return connected == null ? Boolean.TRUE : connected;
    }
}
