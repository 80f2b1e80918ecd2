package com.mobile.basemap.utils;

import java.util.Random;

public class TestUtils {

    //lng/lat array
    public static double[] getRandomLocation(double lng, double lat, int radius) {

        Random random = new Random();

        // Convert radius from meters to degrees
        double radiusInDegrees = radius / 111000f;

        double u = random.nextDouble();
        double v = random.nextDouble();
        // Taking sqrt(u) spreads points evenly over the disc's area.
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);

        // Adjust the x-coordinate for the shrinking of the east-west distances
        double new_x = x / Math.cos(Math.toRadians(lat));

        double foundLongitude = new_x + lng;
        double foundLatitude = y + lat;

        return new double[]{foundLongitude, foundLatitude};
    }
}
