package com.mobile.basemap.libs.maps.tiles;

import com.mobile.basemap.libs.utils.ImageUtils;

/**
 * For a single {@link MapTile}, download data from map source (before downloading,
 * check first is not out of extent and within zoom range)
 */
class MapTileRunnable implements Runnable {
    private final MapTile mapTile;
    private final LayerExtent layerExtent;
    private final int maxZoomLevel;

    MapTileRunnable(MapTile mapTile, LayerExtent layerExtent, int layerMaxZoom) {
        this.mapTile = mapTile;
        this.layerExtent = layerExtent;
        this.maxZoomLevel = layerMaxZoom;
    }

    @Override
    public void run() {
        // The extent is checked before the zoom; every path ends in completed(), so skipped tiles
        // still report back.
        if (mapTile.isOutOfLayerExtent(layerExtent)) {
            mapTile.completed();
            return;
        }

        if (!mapTile.canDownloadForZoom(maxZoomLevel)) {
            mapTile.completed();
            return;
        }

        // completed() follows once downLoadImage returns, whatever it fetched.
        ImageUtils.downLoadImage(mapTile.getYDir().getAbsolutePath(), mapTile.getUrl(), mapTile.getTileFileName());
        mapTile.completed();
    }
}
