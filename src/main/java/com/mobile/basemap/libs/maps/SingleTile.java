/*
 * Holds one image tile fitted to a visible map region. It keeps the tile URL and the region and
 * layer it was built from. Once they are filled in, it also keeps its bitmap and the ground
 * overlay drawn on the map. Bitmap and overlay start null and are set separately through their
 * setters.
 */
package com.mobile.basemap.libs.maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mobile.basemap.libs.maps.tiles.Layer;

public class SingleTile {
    private String layerTileUrl;
    private VisibleRegion visibleRegion;
    private Layer layer;
    private Bitmap bitmap;
    private GroundOverlay groundOverlay;

    public SingleTile(String layerTileUrl, VisibleRegion visibleRegion, Layer layer) {
        this.layerTileUrl = layerTileUrl;
        this.visibleRegion = visibleRegion;
        this.layer = layer;
    }

    public void setBitMap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    public void setGroundOverlay(GroundOverlay groundOverlay) {
        this.groundOverlay = groundOverlay;
    }

    public GroundOverlay getGroundOverlay() {
        return groundOverlay;
    }

    /**
     * Does nothing while no overlay is set; the field still holds the removed overlay afterwards.
     */
    public void removeGroundOverlay() {
        if (getGroundOverlay() != null) {
            getGroundOverlay().remove();
        }
    }

    public Layer getLayer() {
        return layer;
    }
}
