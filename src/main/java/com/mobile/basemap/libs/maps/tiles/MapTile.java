/*
 * Describes one map tile by zoom, x and y, plus where its download goes and which layer it belongs
 * to. getRunnable wraps the tile in a MapTileRunnable, which calls completed whether it downloads
 * the tile or skips it. completed then hands the tile back to the ImageDownListener given at
 * construction. The raster file is written to YDir/x.jpg from the stored URL, so setYDir and
 * setUrl must be called before that task runs.
 */
package com.mobile.basemap.libs.maps.tiles;

import com.mobile.basemap.libs.maps.BoundingBox;
import com.mobile.basemap.libs.utils.TileUtil;

import java.io.File;

public class MapTile {
    private int zoomLevel;
    private int tileX;
    private int tileY;
    private File YDir;
    private String url;
    private final LegacyOfflineCacheManager.ImageDownListener imageDownListener;
    private Runnable runnable;
    private BoundingBox bbox;
    private boolean isLast;
    private Layer layer;
    private byte[] vectorData;
    private boolean isMapBoxLast;

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getTileX() {
        return tileX;
    }

    public void setTileX(int tileX) {
        this.tileX = tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public void setTileY(int tileY) {
        this.tileY = tileY;
    }


    /**
     * Package-private, so tiles are created inside this package; the listener is final and is
     * called by both completion methods.
     */
    MapTile(int zoomLevel, int tileX, int tileY, LegacyOfflineCacheManager.ImageDownListener imageDownListener) {
        this.zoomLevel = zoomLevel;
        this.tileX = tileX;
        this.tileY = tileY;
        this.imageDownListener = imageDownListener;
    }

    public void completed() {
        imageDownListener.onPhotoDownload(MapTile.this);
    }

    /**
     * Stores the payload before notifying, so the listener can read it through getVectorData.
     */
    public void completedVectorTile(byte[] vectorData) {
        this.vectorData = vectorData;
        imageDownListener.onPhotoDownload(MapTile.this);
    }

    /**
     * Uses only x, so tiles with the same x share a name and differ only by YDir; e.g. x 12 gives
     * 12.jpg.
     */
    public String getTileFileName() {
        return String.valueOf(this.tileX) + ".jpg";
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Computed once and cached; later calls to setZoomLevel, setTileX or setTileY do not refresh
     * it.
     */
    public BoundingBox getBbox() {
        if (bbox == null) {
            bbox = TileUtil.tile2boundingBox(this);
        }
        return bbox;
    }

    /**
     * @param layerExtent - the extent of layer to which map tile belongs to
     * @param maxZoomLevel - layer definition specified zoom level
     * @return Runnable for {@link MapTile} downloading
     */
    public Runnable getRunnable(LayerExtent layerExtent, int maxZoomLevel) {
        return new MapTileRunnable(this, layerExtent, maxZoomLevel);
    }

    /**
     * @param layerExtent - the extent of layer to which map tile belongs to
     * @param maxZoomLevel - layer definition specified zoom level
     * @return Runnable for {@link MapTile} vector tile downloading
     */
    public Runnable getVectorRunnable(LayerExtent layerExtent, int maxZoomLevel) {
        return new VectorTileRunnable(this, layerExtent, maxZoomLevel);
    }

    public File getYDir() {
        return YDir;
    }

    public File getFile() {
        return new File(getYDir(), getTileFileName());
    }

    public void setYDir(File YDir) {
        this.YDir = YDir;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean getIsLast() {
        return isLast;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public boolean isMapBoxLast() {
        return isMapBoxLast;
    }

    public void setMapBoxLast(boolean mapBoxLast) {
        isMapBoxLast = mapBoxLast;
    }

    /**
     * A null extent means unbounded, so the tile is never out of extent.
     */
    public boolean isOutOfLayerExtent(LayerExtent layerExtent) {
        return layerExtent!= null && !layerExtent.intersects(getBbox());
    }

    /**
     * Zero means the layer sets no limit. Example: with a max of 15, zoom 15 downloads and zoom 16
     * does not.
     */
    public boolean canDownloadForZoom(int layerMaxZoom) {
        return layerMaxZoom == 0 || this.zoomLevel <= layerMaxZoom;
    }

    public byte[] getVectorData() {
        return vectorData;
    }

    /**
     * Needs setLayer first; e.g. layer 'a', x 3, y 5, zoom 4 gives 'a/3/5/4'.
     */
    public String getTileId() {
        return layer.getId() + "/" + tileX + "/" + tileY + "/" + zoomLevel;
    }
}
