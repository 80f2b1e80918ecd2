// Stand-in for the Google Maps SDK's CameraUpdateFactory (play-services-maps is not usable here):
// builds camera changes; newLatLngBounds fits the bounds into the map view (minus padding) in Web
// Mercator with 256 dp world tiles, as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate((map, current) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((map, current) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((map, current) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((map, current) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((map, current) ->
                new CameraPosition(current.target, current.zoom + 1f, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((map, current) ->
                new CameraPosition(current.target, current.zoom - 1f, current.tilt, current.bearing));
    }

    /** Fits the bounds into the map view less padding on every side; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, current) -> {
            int width = map.viewWidth();
            int height = map.viewHeight();
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, width, height, padding, map.density());
        });
    }

    /** Fits the bounds into a width x height pixel box less padding, centred on the bounds. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((map, current) -> fit(bounds, width, height, padding, map.density()));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double spanX = (east >= west ? east - west : east - west + 360.0) / 360.0;
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double spanY = Math.abs(south - north);
        double room = 256.0 * density;
        double zoomX = spanX > 0 ? log2((width - 2.0 * padding) / (spanX * room)) : Double.POSITIVE_INFINITY;
        double zoomY = spanY > 0 ? log2((height - 2.0 * padding) / (spanY * room)) : Double.POSITIVE_INFINITY;
        double zoom = Math.min(zoomX, zoomY);
        if (Double.isNaN(zoom) || zoom == Double.POSITIVE_INFINITY) {
            zoom = GoogleMap.MAX_ZOOM;
        }
        double centerLng = east >= west ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2.0), centerLng);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
