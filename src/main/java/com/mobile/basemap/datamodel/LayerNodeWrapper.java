/*
 * Wraps a LayerNode with a mutable expanded flag and a list position; the wrapped node is fixed at
 * construction.
 */
package com.mobile.basemap.datamodel;

import com.mobile.basemap.libs.maps.tiles.Layer;

public class LayerNodeWrapper {
    private boolean expanded;

    private final LayerNode layerNode;
    private int position;

    public LayerNodeWrapper(LayerNode pLayerNode) {
        this.layerNode = pLayerNode;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public LayerNode getLayerNode() {
        return layerNode;
    }

    public void setExpanded(boolean pExpanded) {
        this.expanded = pExpanded;
    }

    /**
     * Returns at the first active layer, and a null or empty layer list yields false.
     */
    public boolean hasAddedLayers() {
        if (layerNode.getLayers() != null) {
            for (Layer layer : layerNode.getLayers()) {
                if (layer.isActive()) return true;
            }
        }
        return false;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
