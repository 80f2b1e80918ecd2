/*
 * Formats a bearing as one of sixteen compass points and rounds doubles to one or four decimal
 * places as strings.
 */
package com.mobile.basemap;

public class LocationUtil {

    // This function will return cardinal direction from Bearing angle
    public static String
    getCardinalValue(double deg) {
        if(deg<0 &&(deg>= (double)(-180))){
            deg += (double)(360);
        }

        if(deg>360 || deg<(double)(-180))
        return "Unknown";
        String[] cardinalArr = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
        // Each point spans 22.5 degrees centred on it: -90 becomes 270, and (270+11.25)/22.5 =
        // 12.5, which floors to 12 and gives W.
        return cardinalArr[(int) Math.floor((((deg + 11.25) % 360) / 22.5))];

    }

    public static String twoD(double x) {
        return String.valueOf(Math.round(x*10)/10.0);
    }

    public static String fourD(double x) {
        return String.valueOf(Math.round(x*10000)/10000.0);
    }

}
