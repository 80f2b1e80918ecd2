// Stand-in for the Google Maps SDK's GroundOverlay (play-services-maps is not usable here): keeps
// its image, bounds and z-order; remove() takes it off the map that created it. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final String id;
    private final Runnable onRemove;
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float zIndex;
    private boolean visible;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addGroundOverlay, which passes how to take it off the map's list. */
    public GroundOverlay(GroundOverlayOptions options, String id, Runnable onRemove) {
        if (options.image == null || options.bounds == null) {
            throw new IllegalArgumentException("a ground overlay needs an image and a position");
        }
        this.id = id;
        this.onRemove = onRemove;
        image = options.image;
        bounds = options.bounds;
        zIndex = options.zIndex;
        visible = options.visible;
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

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
