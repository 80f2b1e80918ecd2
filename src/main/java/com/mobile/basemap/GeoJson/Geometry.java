/*
 * A GeoJSON geometry type plus its coordinates, kept as an untyped Object because the setters
 * store arrays or lists while parsed JSON arrives as nested lists. toLocations turns list forms
 * into [lng, lat, ...] arrays. getLatLngs and getLatLngsFromArray turn those into LatLng points
 * with the axes swapped. The setters write in longitude-first order: a flat array for a point, a
 * one-ring nested array for a polygon, and a list of pairs for a line.
 */
package com.mobile.basemap.GeoJson;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Geometry {

    public static final String POINT = "Point";
    public static final String POLYGON = "Polygon";
    public static final String LINESTRING = "LineString";

    private String type;
    /**
     * Holds a double[], a double[][][] or a List depending on the setter used, or nested
     * ArrayLists of Double after JSON parsing.
     */
    private Object coordinates;

    public String getType()
    {
        return type;
    }

    public Object getCoordinates()
    {
        return coordinates;
    }

    /**
     * Only ArrayList forms are read. A null value, a Java array, or a list whose first entry is
     * not itself a list gives an empty result. Entries must be Double.
     */
    public ArrayList<double[]> toLocations()
    {
        ArrayList<double[]> locs = new ArrayList<double[]>();
        if(coordinates == null)
        {
            return  locs;
        }

        if(coordinates instanceof ArrayList)
        {
            ArrayList<ArrayList> coordinateList = (ArrayList<ArrayList>)coordinates;

            if(coordinateList.isEmpty())
                return locs;
         // Each entry is either a position or, one level deeper, a list of positions.
         if(coordinateList.get(0) instanceof ArrayList)
         {
            for(ArrayList point : coordinateList)
            {
                if(point.isEmpty())
                    continue;

                    if(point.get(0) instanceof ArrayList)
                    {
                        //It is MultiLineString
                        ArrayList<ArrayList> multiLoc = (ArrayList<ArrayList>)point;
                        // Reads the positions of this group, then the break below ends the outer
                        // loop, so only the first group is used.
                        for(ArrayList pt : multiLoc)
                        {
                            if(pt.isEmpty())
                                continue;
                            double[] latlng = new double[pt.size()];
                            boolean invalid = false;
                            for(int i=0;i<pt.size(); i++)
                            {
                                if(pt.get(i)!=null){
                                latlng[i] = (Double)pt.get(i);
                                }
                                else {
                                    // A null in the longitude or latitude slot drops the whole
                                    // point. A null in a later slot such as altitude becomes 0.
                                    // For example, [[10.0, 50.0, null], [null, 51.0]] yields only
                                    // {10.0, 50.0, 0.0}.
                                    if(i<=1){
                                        latlng[i] =  0;
                                        invalid = true;
                                    }
                                    else
                                        latlng[i] =  0;}

                            }
                            if(!invalid)
                                locs.add(latlng);
                        }

                        break;
                    }
                    else
                    {
                        // A plain position is copied at its own length, so a one-value entry
                        // becomes a length-1 array.
                        double[] latlng = new double[point.size()];
                        boolean invalid = false;
                        for(int i=0; i<point.size(); i++)
                        {

                              if(point.get(i)!=null){
                                  latlng[i] = (Double)point.get(i);
                              }
                            else {
                                  if(i<=1){
                                      latlng[i] = 0;
                                      invalid = true;
                                  }
                                  else
                                      latlng[i]= 0;}

                        }
                        if(!invalid)
                            locs.add(latlng);
                    }

            }
        }
        else
         {
             return locs;
         }

        }
        return locs;
    }

    public double[] toPoint()
    {
        if(coordinates == null)
        {
            return  null;
        }
         // Reads the first two list entries as [lng, lat] and needs at least two of them.
         ArrayList<Double> lngLat = (ArrayList<Double>)coordinates;

            return new double[]{lngLat.get(0), lngLat.get(1)};


    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setCoordinates(double[] coordinates)
    {
        this.coordinates = coordinates;
    }

    public ArrayList<LatLng> getLatLngs()
    {
        ArrayList<double[]> locations = toLocations();
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        if(locations.isEmpty())
            return latLngs;
        for(double[] pt : locations)
        {
            // Index 1 is latitude and index 0 is longitude, because LatLng takes latitude first.
            latLngs.add(new LatLng(pt[1], pt[0]));
        }
        return latLngs;
    }

    public ArrayList<LatLng> getLatLngsFromArray()
    {
        ArrayList<double[]> locations = toLocations();
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();

        for(int j=0; j<locations.size(); j++)
        {

            double[] pt = locations.get(j);
            // Skips arrays shorter than two, such as the length-1 entries toLocations can return.
            if(pt == null || pt.length < 2)
            continue;
            latLngs.add(new LatLng(pt[1],pt[0]));

        }
        return latLngs;
    }

    public void setCoordinatesLatLng(List<LatLng> points)
    {
        // A polygon with one ring. An empty list gives double[1][0][].
        double[][][] results = new double[1][points.size()][];
        int ctr = points.size();

        // Fills from the last slot down, so order is kept: for points A, B, slot 1 gets B and then
        // slot 0 gets A.
        while(ctr > 0 )
        {
            LatLng latlng = points.get(ctr-1);
            results[0][ctr-1] = new double[] {latlng.longitude, latlng.latitude};
            ctr--;
        }

        this.coordinates = results;
    }

    public void setTrackCoordinates(List<double[]> points)
    {
        this.coordinates = points;

    }

    /**
     * Builds a fresh list of [lng, lat] pairs; the caller's list is not stored.
     */
    public void setTrackCoordinatesFromLatlng(List<LatLng> points)
    {

       ArrayList<double[]> ptArray = new ArrayList();
        for(int i=0; i< points.size(); i++)
        {
            ptArray.add(new double[]{points.get(i).longitude, points.get(i).latitude});
        }

        this.coordinates = ptArray;

    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface Types
    {

    }

}
