// Stand-in for ArcGIS Runtime's QueryParameters (the ArcGIS SDK is not served): the geometry a
// feature query selects by (features intersecting it; all features when none is set).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

public final class QueryParameters {
    private Geometry geometry;

    public QueryParameters() {
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
