// Stand-in for ArcGIS Runtime's Feature (the ArcGIS SDK is not served): one record of a feature
// table with its (modifiable) attribute map.
package com.esri.arcgisruntime.data;

import java.util.Map;

public final class Feature {
    private final Map<String, Object> attributes;

    Feature(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
