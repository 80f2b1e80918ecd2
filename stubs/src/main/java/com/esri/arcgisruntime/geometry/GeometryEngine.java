// Stand-in for ArcGIS Runtime's GeometryEngine (the ArcGIS SDK is not served), doing the geometry
// for real: project between WKID 4326 (WGS84 degrees) and 3857 (spherical Web Mercator metres);
// planar buffer of a point (a 64-sided circle) or an envelope (the rectangle grown by the distance,
// corners rounded); planar distanceBetween and intersects for points, envelopes, polylines and
// polygons (rings with holes by the even-odd rule), in the first geometry's units; intersection of
// two envelopes (an empty envelope when they are apart), the only pair the callers intersect.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public final class GeometryEngine {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_MERCATOR_LATITUDE = 85.0511287798066;
    private static final int CIRCLE_SEGMENTS = 64;

    private GeometryEngine() {
    }

    public static Geometry project(Geometry geometry, SpatialReference target) {
        SpatialReference source = geometry.getSpatialReference();
        if (source == null) {
            throw new IllegalArgumentException("the geometry has no spatial reference to project from");
        }
        if (source.equals(target)) {
            return geometry;
        }
        boolean toMercator;
        if (source.getWkid() == 4326 && target.getWkid() == 3857) {
            toMercator = true;
        } else if (source.getWkid() == 3857 && target.getWkid() == 4326) {
            toMercator = false;
        } else {
            throw new UnsupportedOperationException("projection from " + source + " to " + target);
        }
        List<double[]> projected = new ArrayList<>();
        for (double[] part : geometry.parts()) {
            double[] out = new double[part.length];
            for (int i = 0; i + 1 < part.length; i += 2) {
                if (toMercator) {
                    double lat = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, part[i + 1]));
                    out[i] = EARTH_RADIUS * Math.toRadians(part[i]);
                    out[i + 1] = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
                } else {
                    out[i] = Math.toDegrees(part[i] / EARTH_RADIUS);
                    out[i + 1] = Math.toDegrees(2 * Math.atan(Math.exp(part[i + 1] / EARTH_RADIUS)) - Math.PI / 2);
                }
            }
            projected.add(out);
        }
        return geometry.withParts(projected, target);
    }

    /** Planar buffer, distance in the geometry's units; a point or an envelope. */
    public static Polygon buffer(Geometry geometry, double distance) {
        double xMin;
        double yMin;
        double xMax;
        double yMax;
        if (geometry instanceof Point) {
            xMin = xMax = ((Point) geometry).getX();
            yMin = yMax = ((Point) geometry).getY();
        } else if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            xMin = e.getXMin();
            yMin = e.getYMin();
            xMax = e.getXMax();
            yMax = e.getYMax();
        } else {
            throw new UnsupportedOperationException("buffer of " + geometry.getClass().getSimpleName());
        }
        List<double[]> rings = new ArrayList<>();
        if (distance > 0 && !geometry.isEmpty()) {
            // walk a circle of the given radius, shifting each quarter to its corner of the box
            double[] ring = new double[2 * (CIRCLE_SEGMENTS + 4)];
            int n = 0;
            for (int quarter = 0; quarter < 4; quarter++) {
                double cx = quarter == 0 || quarter == 3 ? xMax : xMin;
                double cy = quarter < 2 ? yMax : yMin;
                for (int step = 0; step <= CIRCLE_SEGMENTS / 4; step++) {
                    double angle = 2 * Math.PI * (quarter * CIRCLE_SEGMENTS / 4 + step) / CIRCLE_SEGMENTS;
                    ring[n++] = cx + distance * Math.cos(angle);
                    ring[n++] = cy + distance * Math.sin(angle);
                }
            }
            rings.add(ring);
        }
        return new Polygon(rings, geometry.getSpatialReference());
    }

    public static double distanceBetween(Geometry geometry1, Geometry geometry2) {
        Geometry other = sameReference(geometry1, geometry2);
        if (intersects(geometry1, other)) {
            return 0;
        }
        double best = Double.POSITIVE_INFINITY;
        for (double[] a : geometry1.parts()) {
            for (double[] b : other.parts()) {
                best = Math.min(best, partDistance(a, geometry1.isArea(), b, other.isArea()));
            }
        }
        return best;
    }

    public static boolean intersects(Geometry geometry1, Geometry geometry2) {
        Geometry other = sameReference(geometry1, geometry2);
        if (geometry1.isEmpty() || other.isEmpty()) {
            return false;
        }
        for (double[] a : geometry1.parts()) {
            for (double[] b : other.parts()) {
                if (partDistance(a, geometry1.isArea(), b, other.isArea()) == 0) {
                    return true;
                }
            }
        }
        // one area holding the other (whole parts inside, including holes by even-odd)
        return (geometry1.isArea() && contains(geometry1.parts(), other.parts().get(0)[0], other.parts().get(0)[1]))
                || (other.isArea() && contains(other.parts(), geometry1.parts().get(0)[0], geometry1.parts().get(0)[1]));
    }

    /** The overlap of two envelopes; empty (NaN) when they do not meet. */
    public static Geometry intersection(Geometry geometry1, Geometry geometry2) {
        Geometry other = sameReference(geometry1, geometry2);
        if (!(geometry1 instanceof Envelope) || !(other instanceof Envelope)) {
            throw new UnsupportedOperationException("intersection is worked out for two envelopes only");
        }
        Envelope a = (Envelope) geometry1;
        Envelope b = (Envelope) other;
        double xMin = Math.max(a.getXMin(), b.getXMin());
        double yMin = Math.max(a.getYMin(), b.getYMin());
        double xMax = Math.min(a.getXMax(), b.getXMax());
        double yMax = Math.min(a.getYMax(), b.getYMax());
        if (a.isEmpty() || b.isEmpty() || xMin > xMax || yMin > yMax) {
            return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, a.getSpatialReference());
        }
        return new Envelope(xMin, yMin, xMax, yMax, a.getSpatialReference());
    }

    static Envelope extentOf(List<double[]> parts, SpatialReference spatialReference) {
        double xMin = Double.POSITIVE_INFINITY;
        double yMin = Double.POSITIVE_INFINITY;
        double xMax = Double.NEGATIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        for (double[] part : parts) {
            for (int i = 0; i + 1 < part.length; i += 2) {
                xMin = Math.min(xMin, part[i]);
                xMax = Math.max(xMax, part[i]);
                yMin = Math.min(yMin, part[i + 1]);
                yMax = Math.max(yMax, part[i + 1]);
            }
        }
        if (xMin > xMax) {
            return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, spatialReference);
        }
        return new Envelope(xMin, yMin, xMax, yMax, spatialReference);
    }

    /** The second geometry in the first one's spatial reference (as is when either has none). */
    private static Geometry sameReference(Geometry geometry1, Geometry geometry2) {
        SpatialReference target = geometry1.getSpatialReference();
        if (target == null || geometry2.getSpatialReference() == null) {
            return geometry2;
        }
        return project(geometry2, target);
    }

    /** Even-odd point-in-area test over all rings. */
    private static boolean contains(List<double[]> rings, double x, double y) {
        boolean inside = false;
        for (double[] ring : rings) {
            int n = ring.length / 2;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                double xi = ring[2 * i];
                double yi = ring[2 * i + 1];
                double xj = ring[2 * j];
                double yj = ring[2 * j + 1];
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** Shortest distance between the edges/vertices of two parts (0 when edges cross or touch). */
    private static double partDistance(double[] a, boolean aClosed, double[] b, boolean bClosed) {
        int na = a.length / 2;
        int nb = b.length / 2;
        double best = Double.POSITIVE_INFINITY;
        int segmentsA = aClosed ? na : Math.max(na - 1, 0);
        int segmentsB = bClosed ? nb : Math.max(nb - 1, 0);
        for (int i = 0; i < Math.max(segmentsA, 1); i++) {
            int i2 = segmentsA == 0 ? i : (i + 1) % na;
            for (int j = 0; j < Math.max(segmentsB, 1); j++) {
                int j2 = segmentsB == 0 ? j : (j + 1) % nb;
                best = Math.min(best, segmentDistance(a[2 * i], a[2 * i + 1], a[2 * i2], a[2 * i2 + 1],
                        b[2 * j], b[2 * j + 1], b[2 * j2], b[2 * j2 + 1]));
                if (best == 0) {
                    return 0;
                }
            }
        }
        return best;
    }

    private static double segmentDistance(double ax, double ay, double bx, double by,
                                          double cx, double cy, double dx, double dy) {
        double d1 = cross(ax, ay, bx, by, cx, cy);
        double d2 = cross(ax, ay, bx, by, dx, dy);
        double d3 = cross(cx, cy, dx, dy, ax, ay);
        double d4 = cross(cx, cy, dx, dy, bx, by);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return 0;
        }
        return Math.min(Math.min(pointSegment(cx, cy, ax, ay, bx, by), pointSegment(dx, dy, ax, ay, bx, by)),
                Math.min(pointSegment(ax, ay, cx, cy, dx, dy), pointSegment(bx, by, cx, cy, dx, dy)));
    }

    private static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static double pointSegment(double px, double py, double ax, double ay, double bx, double by) {
        double vx = bx - ax;
        double vy = by - ay;
        double lengthSquared = vx * vx + vy * vy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * vx + (py - ay) * vy) / lengthSquared));
        return Math.hypot(ax + t * vx - px, ay + t * vy - py);
    }
}
