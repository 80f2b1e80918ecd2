// Stand-in for the Google Maps SDK's Marker (play-services-maps is not usable here): keeps every
// property set on it; remove() takes it off the map that created it; at most one info window is
// shown per map. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onRemove;
    private final java.util.function.BiConsumer<Marker, Boolean> onInfoWindowChange;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private boolean flat;
    private float zIndex;
    private boolean visible;
    private float alpha;
    private Object tag;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by GoogleMap.addMarker, which passes how to take the marker off its lists and how to
     *  tell it that this marker's info window opened or closed. */
    public Marker(MarkerOptions options, String id, Runnable onRemove,
                  java.util.function.BiConsumer<Marker, Boolean> onInfoWindowChange) {
        this.onRemove = onRemove;
        this.onInfoWindowChange = onInfoWindowChange;
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        flat = options.flat;
        zIndex = options.zIndex;
        visible = options.visible;
        alpha = options.alpha;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            hideInfoWindow();
            onRemove.run();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isFlat() {
        return flat;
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
        if (!visible) {
            hideInfoWindow();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (!removed && visible) {
            infoWindowShown = true;
            onInfoWindowChange.accept(this, true);
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onInfoWindowChange.accept(this, false);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
