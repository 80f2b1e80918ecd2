// Stand-in for ArcGIS Runtime's Polyline (the ArcGIS SDK is not served): one or more paths (flat
// x,y arrays) in a spatial reference; made by ShapefileFeatureTable for line records.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Geometry {
    private final List<double[]> paths;

    public Polyline(List<double[]> paths, SpatialReference spatialReference) {
        super(spatialReference);
        this.paths = new ArrayList<>(paths);
    }

    @Override
    public boolean isEmpty() {
        for (double[] path : paths) {
            if (path.length >= 4) {
                return false;
            }
        }
        return true;
    }

    @Override
    List<double[]> parts() {
        return paths;
    }

    @Override
    boolean isArea() {
        return false;
    }

    @Override
    Geometry withParts(List<double[]> parts, SpatialReference spatialReference) {
        return new Polyline(parts, spatialReference);
    }
}
