/*
 * Plain Gson data holder for the object kept under the JSON key "layer" of LayerFeatureResponse: a
 * layer name and id plus three Return… options, all held as strings, each with a bare getter and
 * setter.
 */
package com.mobile.basemap.libs.api;

import com.google.gson.annotations.Expose;

public class LayerBody {

    @Expose
    private String Layer;
    @Expose
    private String ReturnGeometry;
    @Expose
    private String ReturnHarvestData;
    @Expose
    private String LayerId;
    @Expose
    private String ReturnSeasonDates;

    public LayerBody() {
    }

    public String getLayer() {
        return Layer;
    }

    public void setLayer(String layer) {
        Layer = layer;
    }

    public String getReturnGeometry() {
        return ReturnGeometry;
    }

    public void setReturnGeometry(String returnGeometry) {
        ReturnGeometry = returnGeometry;
    }

    public String getReturnHarvestData() {
        return ReturnHarvestData;
    }

    public void setReturnHarvestData(String returnHarvestData) {
        ReturnHarvestData = returnHarvestData;
    }

    public String getLayerId() {
        return LayerId;
    }

    public void setLayerId(String layerId) {
        LayerId = layerId;
    }

    public String getReturnSeasonDates() {
        return ReturnSeasonDates;
    }

    public void setReturnSeasonDates(String returnSeasonDates) {
        ReturnSeasonDates = returnSeasonDates;
    }
}
