// Stand-in for ArcGIS Runtime's FeatureQueryResult (the ArcGIS SDK is not served): the features a
// query selected, iterable once or more.
package com.esri.arcgisruntime.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FeatureQueryResult implements Iterable<Feature> {
    private final List<Feature> features;

    FeatureQueryResult(List<Feature> features) {
        this.features = new ArrayList<>(features);
    }

    @Override
    public Iterator<Feature> iterator() {
        return features.iterator();
    }
}
