/*
 * Plain mutable box of four edge coordinates, with no range checks.
 */
package com.mobile.basemap.libs.maps;

public class BoundingBox {
    public double north;
    public double east;
    public double south;
    public double west;
}
