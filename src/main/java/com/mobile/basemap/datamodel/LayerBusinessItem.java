package com.mobile.basemap.datamodel;

/**
 * The "list your business here" row that closes a layer category's children; it only carries its
 * position among them.
 */
public class LayerBusinessItem {
    private int position;

    public LayerBusinessItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
