/*
 * Pairs a Layer with the view holder bound to it and its list position. Callers set both after
 * construction, and until then they stay null and 0.
 */
package com.mobile.basemap.datamodel;

import com.mobile.basemap.Layers.LayerItemViewHolder;
import com.mobile.basemap.libs.maps.tiles.Layer;

public class LayerWrapper {


    private LayerItemViewHolder viewHolder;
    private int position;


    private Layer layer;

    public LayerWrapper(Layer mLayer) {
        this.layer = mLayer;
    }

    public Layer getLayer() {
        return layer;
    }

    public void setViewHolder(LayerItemViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public LayerItemViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
