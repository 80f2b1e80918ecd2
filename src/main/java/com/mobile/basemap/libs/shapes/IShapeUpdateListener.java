/*
 * Callback a shape notifies with an elevation and difference, or when the camera moves.
 */
package com.mobile.basemap.libs.shapes;

public interface IShapeUpdateListener {
    void onUpdate(double elevation, double diff);
    void onCameraMove();
}
