// Stand-in for Mapbox GeoJSON's Feature (the Mapbox SDK can't load here): a feature's id and its
// properties as a Gson JsonObject.
package com.mapbox.geojson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Feature {
    private final String id;
    private final JsonObject properties;

    Feature(String id, JsonObject properties) {
        this.id = id;
        this.properties = properties;
    }

    public String id() {
        return id;
    }

    public JsonObject properties() {
        return properties;
    }

    public JsonElement getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    public Number getNumberProperty(String key) {
        JsonElement value = getProperty(key);
        return value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()
                ? null : value.getAsNumber();
    }
}
