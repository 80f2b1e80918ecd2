// Stand-in for ArcGIS Runtime's Envelope (the ArcGIS SDK is not served): an axis-aligned rectangle;
// the corners may be given in any order. NaN coordinates make an empty envelope.
package com.esri.arcgisruntime.geometry;

import java.util.Collections;
import java.util.List;

public final class Envelope extends Geometry {
    private final double xMin;
    private final double yMin;
    private final double xMax;
    private final double yMax;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        xMin = Math.min(x1, x2);
        yMin = Math.min(y1, y2);
        xMax = Math.max(x1, x2);
        yMax = Math.max(y1, y2);
    }

    /** The rectangle spanned by two corner points, in the first point's spatial reference. */
    public Envelope(Point corner1, Point corner2) {
        this(corner1.getX(), corner1.getY(), corner2.getX(), corner2.getY(), corner1.getSpatialReference());
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xMin) || Double.isNaN(yMin) || Double.isNaN(xMax) || Double.isNaN(yMax);
    }

    @Override
    List<double[]> parts() {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new double[]{xMin, yMin, xMin, yMax, xMax, yMax, xMax, yMin});
    }

    @Override
    boolean isArea() {
        return true;
    }

    /** Envelopes stay envelopes (4326 <-> 3857 keeps edges axis-aligned): opposite corners. */
    @Override
    Geometry withParts(List<double[]> parts, SpatialReference spatialReference) {
        if (parts.isEmpty()) {
            return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, spatialReference);
        }
        double[] c = parts.get(0);
        return new Envelope(c[0], c[1], c[4], c[5], spatialReference);
    }

    @Override
    public String toString() {
        return "Envelope[xMin=" + xMin + ", yMin=" + yMin + ", xMax=" + xMax + ", yMax=" + yMax
                + ", sr=" + getSpatialReference() + "]";
    }
}
