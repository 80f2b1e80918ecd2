// Stand-in for the Google Maps SDK's TileOverlay (play-services-maps is not usable here): keeps its
// provider and settings; no tiles are requested since nothing is drawn; remove() takes it off the
// map that created it.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final String id;
    private final Runnable onRemove;
    private final TileProvider tileProvider;
    private float zIndex;
    private boolean visible;
    private boolean fadeIn;
    private boolean removed;

    /** Made by GoogleMap.addTileOverlay, which passes how to take it off the map's list. */
    public TileOverlay(TileOverlayOptions options, String id, Runnable onRemove) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("tileProvider must not be null");
        }
        this.id = id;
        this.onRemove = onRemove;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        visible = options.visible;
        fadeIn = options.fadeIn;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }

    /** Forgets the tiles fetched so far; none are fetched here, so there is nothing to drop. */
    public void clearTileCache() {
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
