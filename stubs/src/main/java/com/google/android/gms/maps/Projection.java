// Stand-in for the Google Maps SDK's Projection (play-services-maps is not usable here): converts
// between LatLng and screen pixels of the map view with Web Mercator (world 256 dp wide at zoom 0),
// for the camera (target, zoom, bearing; tilt is not modelled) at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density, int[] padding) {
        this.width = width;
        this.height = height;
        centerX = (padding[0] + width - padding[2]) / 2.0;
        centerY = (padding[1] + height - padding[3]) / 2.0;
        worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        targetX = (camera.target.longitude + 180.0) / 360.0 * worldSize;
        targetY = mercatorY(camera.target.latitude) * worldSize;
        double angle = Math.toRadians(camera.bearing);
        cos = Math.cos(angle);
        sin = Math.sin(angle);
    }

    /** Web Mercator y of a latitude, 0 at the north edge of the world, 1 at the south edge. */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sinLat = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (location.longitude + 180.0) / 360.0 * worldSize - targetX;
        double dy = mercatorY(location.latitude) * worldSize - targetY;
        // take the nearer copy of the world horizontally
        dx -= Math.rint(dx / worldSize) * worldSize;
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(centerX + sx), (int) Math.round(centerY + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - centerX;
        double sy = point.y - centerY;
        double dx = sx * cos - sy * sin;
        double dy = sx * sin + sy * cos;
        double y = (targetY + dy) / worldSize;
        double lng = (targetX + dx) / worldSize * 360.0 - 180.0;
        return new LatLng(latitudeOf(Math.max(0.0, Math.min(1.0, y))), lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds;
        if (width >= worldSize) {
            // the whole width of the world is in view
            bounds = new LatLngBounds(new LatLng(Math.min(nearLeft.latitude, nearRight.latitude), -180.0),
                    new LatLng(Math.max(farLeft.latitude, farRight.latitude), 179.999999));
        } else if (cos == 1.0) {
            bounds = new LatLngBounds(nearLeft, farRight);
        } else {
            bounds = LatLngBounds.builder().include(farLeft).include(farRight)
                    .include(nearLeft).include(nearRight).build();
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
