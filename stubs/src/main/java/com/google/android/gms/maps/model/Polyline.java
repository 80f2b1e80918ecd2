// Stand-in for the Google Maps SDK's Polyline (play-services-maps is not usable here): keeps its
// points and stroke settings; remove() takes it off the map that created it. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final Runnable onRemove;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean clickable;
    private Cap startCap;
    private Cap endCap;
    private int jointType = JointType.DEFAULT;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addPolyline, which passes how to take it off the map's list. */
    public Polyline(PolylineOptions options, String id, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
        visible = options.visible;
        clickable = options.clickable;
        startCap = options.startCap;
        endCap = options.endCap;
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

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public void setStartCap(Cap startCap) {
        this.startCap = startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
