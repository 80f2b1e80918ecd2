/*
 * Request body naming one layer to query for features and which extras the response should
 * include: geometry, season dates and harvest data. fromLayer fills it from a nearby-features
 * request and a Layer, and Gson serializes the fields marked with @Expose.
 */
package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.maps.tiles.Layer;

public class LayerFeatureBody {

    @Expose
    private String layer;

    @Expose
    private String layerId;

    @Expose
    private boolean returnGeometry;

    @Expose
    private boolean returnSeasonDates;

    @Expose
    private boolean returnHarvestData;

    public boolean getReturnSeasonDates() {
        return this.returnSeasonDates;
    }

    public void setReturnSeasonDates(boolean returnSeasonDates) {
        this.returnSeasonDates = returnSeasonDates;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public boolean getReturnGeometry() {
        return returnGeometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }

    public boolean getReturnHarvestData() {
        return returnHarvestData;
    }

    public void setReturnHarvestData(boolean returnHarvestData) {
        this.returnHarvestData = returnHarvestData;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    /**
     * With a null layer the body keeps its defaults: layer and layerId are null and all three
     * flags are false.
     */
    public static LayerFeatureBody fromLayer(FeaturesNearbyRequest request, Layer layer) {
        LayerFeatureBody layerFeatureBody = new LayerFeatureBody();

        if (layer != null) {
            // layer holds the WMS feature-info URL built from the request, not the layer's id.
            layerFeatureBody.setLayer(layer.getWmsFeatureInfoUrl(request, layer));
            layerFeatureBody.setLayerId(layer.getId());
            // Geometry is requested only when the layer has no buffer, that is when getBuffer()
            // returns null.
            layerFeatureBody.setReturnGeometry(layer.getBuffer() == null);
            layerFeatureBody.setReturnHarvestData(true);
            layerFeatureBody.setReturnSeasonDates(true);
        }

        return layerFeatureBody;
    }

}
