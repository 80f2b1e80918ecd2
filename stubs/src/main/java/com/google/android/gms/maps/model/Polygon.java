// Stand-in for the Google Maps SDK's Polygon (play-services-maps is not usable here): keeps its
// outline, holes, stroke and fill; remove() takes it off the map that created it. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final String id;
    private final Runnable onRemove;
    private List<LatLng> points;
    private List<List<LatLng>> holes;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private float zIndex;
    private boolean visible;
    private boolean clickable;
    private int strokeJointType;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addPolygon, which passes how to take it off the map's list. */
    public Polygon(PolygonOptions options, String id, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        points = new ArrayList<>(options.points);
        holes = new ArrayList<>(options.holes);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
        visible = options.visible;
        clickable = options.clickable;
        strokeJointType = options.strokeJointType;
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

    public List<List<LatLng>> getHoles() {
        return new ArrayList<>(holes);
    }

    public void setHoles(List<? extends List<LatLng>> holes) {
        this.holes = new ArrayList<>(holes);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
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

    public int getStrokeJointType() {
        return strokeJointType;
    }

    public void setStrokeJointType(int jointType) {
        strokeJointType = jointType;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
