// Stand-in for ArcGIS Runtime's Point (the ArcGIS SDK is not served): x/y (longitude/latitude in
// 4326, metres in 3857), optionally with a spatial reference.
package com.esri.arcgisruntime.geometry;

import java.util.Collections;
import java.util.List;

public final class Point extends Geometry {
    private final double x;
    private final double y;

    public Point(double x, double y) {
        this(x, y, null);
    }

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    List<double[]> parts() {
        return Collections.singletonList(new double[]{x, y});
    }

    @Override
    boolean isArea() {
        return false;
    }

    @Override
    Geometry withParts(List<double[]> parts, SpatialReference spatialReference) {
        return new Point(parts.get(0)[0], parts.get(0)[1], spatialReference);
    }

    @Override
    public String toString() {
        return "Point[x=" + x + ", y=" + y + ", sr=" + getSpatialReference() + "]";
    }
}
