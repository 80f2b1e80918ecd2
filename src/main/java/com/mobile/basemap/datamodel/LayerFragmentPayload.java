/*
 * Carries one LayerNode, fixed at construction and never replaced, for whoever receives the
 * payload.
 */
package com.mobile.basemap.datamodel;

public class LayerFragmentPayload {

    private final LayerNode layerNode;

    public LayerFragmentPayload(LayerNode layerNode) {
        this.layerNode = layerNode;
    }

    public LayerNode getLayerNode() {
        return this.layerNode;
    }
}
