// Stand-in for ArcGIS Runtime's Polygon (the ArcGIS SDK is not served): one or more rings (flat
// x,y arrays) in a spatial reference; made by GeometryEngine.buffer and by ShapefileFeatureTable.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Geometry {
    private final List<double[]> rings;

    public Polygon(List<double[]> rings, SpatialReference spatialReference) {
        super(spatialReference);
        this.rings = new ArrayList<>(rings);
    }

    /** The smallest envelope holding every vertex (empty for an empty polygon). */
    public Envelope getExtent() {
        return GeometryEngine.extentOf(rings, getSpatialReference());
    }

    @Override
    public boolean isEmpty() {
        for (double[] ring : rings) {
            if (ring.length >= 6) {
                return false;
            }
        }
        return true;
    }

    @Override
    List<double[]> parts() {
        return rings;
    }

    @Override
    boolean isArea() {
        return true;
    }

    @Override
    Geometry withParts(List<double[]> parts, SpatialReference spatialReference) {
        return new Polygon(parts, spatialReference);
    }
}
