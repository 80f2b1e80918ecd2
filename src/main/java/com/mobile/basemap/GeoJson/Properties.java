/*
 * Feature properties for GeoJSON, in one of two forms: a style Line with an optional circle
 * radius, or track data made of stats, a center location, per-point times and elevation rows. Each
 * constructor sets only its own group and leaves the rest null or 0. With Gson limited to
 * Expose-annotated fields, all six are written. The Parcel path also covers all six, in a fixed
 * order.
 */
package com.mobile.basemap.GeoJson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Properties implements Parcelable {
    @com.google.gson.annotations.Expose
    private Stats stats;

    @com.google.gson.annotations.Expose
    private Line line;

    @com.google.gson.annotations.Expose
    private double radius;

    @com.google.gson.annotations.Expose
    private double[] centerLocation;

    @com.google.gson.annotations.Expose
    private java.util.ArrayList<Double[]> coordTimes;

    /**
     * Package-private, unlike the other fields, but still annotated for Gson.
     */
    @com.google.gson.annotations.Expose
    List<int[]> elevations;



    public Properties(Line line,double radius)
    {

        this.line = line;
        this.radius =radius;

    }
    /**
     * Used for polygons and lines; radius stays 0.
     */
    public Properties(Line line)
    {
        this.line= line;
    }
    public Line getLine()
    {
        return line;
    }

    public void setLine(Line line)
    {
        this.line = line;
    }

    /**
     * Track form; the line style stays null here until setLine is called.
     */
    public Properties(Stats stats, double[] centerLocation, ArrayList<Double[]> coordTimes, List<int[]> elevations)
    {
        this.stats = stats;
        this.centerLocation = centerLocation;
        this.coordTimes = coordTimes;
        this.elevations = elevations;
    }

    public Stats getStats()
{
    return stats;
}

    public void setStats(Stats stats)
    {
        this.stats = stats;
    }

    public ArrayList<Double[]> getCoordTimes() {
        return coordTimes;
    }

    public void setCoordTimes(ArrayList<Double[]> coordTimes) {
        this.coordTimes = coordTimes;
    }

    public List<int[]> getElevations() {
        return elevations;
    }

    public double getRadius() {
        return radius;
    }

    protected Properties(Parcel in) {
        // Stats, line, radius, center location, coordinate times, elevations: the same order
        // writeToParcel uses. A null field is written and read back as null.
        stats = in.readParcelable(Stats.class.getClassLoader());
        line = in.readParcelable(Line.class.getClassLoader());
        radius = in.readDouble();
        // createDoubleArray returns null when a null array was written, so shape properties keep a
        // null center.
        centerLocation = in.createDoubleArray();
        // Goes through Java serialization, so the list and its Double[] entries must be
        // Serializable, which ArrayList and Double are.
        coordTimes = (ArrayList<Double[]>) in.readSerializable();
        // Comes back as an ArrayList whatever List type was written; its int[] entries are handled
        // by Parcel's value writing.
        elevations = in.readArrayList(Properties.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stats, flags);
        dest.writeParcelable(line, flags );
        dest.writeDouble(radius);
        dest.writeDoubleArray(centerLocation);
        dest.writeSerializable(coordTimes);
        dest.writeList(elevations);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public double[] getCenterLocation() {
        return centerLocation;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Properties from a Parcel.
     */
    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        @Override
        public Properties createFromParcel(Parcel in) {
            return new Properties(in);
        }

        @Override
        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };

}
