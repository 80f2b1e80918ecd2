/*
 * Style of a drawn shape: stroke color, width, fill color and fill opacity, kept as strings and
 * doubles so they can go into GeoJSON properties and Parcels. The int constructor turns ARGB ints
 * into "#rrggbb" strings. The Parcel constructor reads fields in the same order writeToParcel
 * writes them.
 */
package com.mobile.basemap.GeoJson;

import android.os.Parcel;
import android.os.Parcelable;

public class Line implements Parcelable {

    private String color;
    private double width;
    private String fill;

    public double getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    private double fillOpacity;

    /**
     * 8-digit hex string of an ARGB int: 0xFF589500 gives "ff589500". Stripping two characters leaves
     * "#589500".
     */
    public Line(int color, int fill, float width, double fillOpacity)
    {
        this.color = "#"+removeAlpha(String.format("%08x", color));
        this.fill =  "#"+removeAlpha(String.format("%08x", fill));
        // The width is cut to a whole number before being stored as a double: 2.7f becomes 2.0.
        this.width = (int)width;
        this.fillOpacity = fillOpacity;

    }

    private String removeAlpha(String color)
    {
        // %08x always gives exactly eight characters for any int, negatives included, so six
        // remain after dropping the two alpha digits.
        return color.substring(2);
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    public String getFill() {

        // A null fill falls back to the same green that GeoJsonFeature.toBaseMapline uses.
        if(fill == null)
            return "#589500";
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeDouble(width);
        dest.writeString(fill);
        dest.writeDouble(fillOpacity);
    }

    /**
     * Reads color, width, fill and opacity in writeToParcel's order; changing one side without the
     * other shifts every later field.
     */
    protected Line(Parcel in) {
        color = in.readString();
        width = in.readDouble();
        fill = in.readString();
        fillOpacity = in.readDouble();
    }

    public static final Creator<Line> CREATOR = new Creator<Line>() {
        @Override
        public Line createFromParcel(Parcel in) {
            return new Line(in);
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };
}
