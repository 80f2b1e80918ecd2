// Stand-in for the Mapbox Maps SDK's LatLngBounds (the native Mapbox SDK can't load here): a
// north/east/south/west box; the builder spans the included points and needs at least two.
package com.mapbox.mapboxsdk.geometry;

public final class LatLngBounds {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public static LatLngBounds world() {
        return new LatLngBounds(90, 180, -90, -180);
    }

    public double getLatNorth() {
        return north;
    }

    public double getLonEast() {
        return east;
    }

    public double getLatSouth() {
        return south;
    }

    public double getLonWest() {
        return west;
    }

    public boolean contains(LatLngBounds other) {
        return other.north <= north && other.south >= south && other.east <= east && other.west >= west;
    }

    @Override
    public String toString() {
        return "N:" + north + "; E:" + east + "; S:" + south + "; W:" + west;
    }

    public static final class Builder {
        private int count;
        private double north = -90;
        private double east = Double.NEGATIVE_INFINITY;
        private double south = 90;
        private double west = Double.POSITIVE_INFINITY;

        public Builder() {
        }

        public Builder include(LatLng latLng) {
            count++;
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            return this;
        }

        public LatLngBounds build() {
            if (count < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from " + count + " items");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
