// Stand-in for ArcGIS Runtime's Geometry (the ArcGIS SDK is not served): the base of Point,
// Envelope, Polyline and Polygon. Internally each geometry is a list of parts, each part a flat
// array x0,y0,x1,y1,...; for an area the parts are closed rings.
package com.esri.arcgisruntime.geometry;

import java.util.List;

public abstract class Geometry {
    private final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public abstract boolean isEmpty();

    /** The vertices, part by part. */
    abstract List<double[]> parts();

    /** True for areas (envelopes, polygons), whose parts are rings. */
    abstract boolean isArea();

    /** The same kind of geometry with these parts in another spatial reference. */
    abstract Geometry withParts(List<double[]> parts, SpatialReference spatialReference);
}
