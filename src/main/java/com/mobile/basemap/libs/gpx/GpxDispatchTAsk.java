/*
 * Replays a parsed track as timed location updates. It takes the first Gpx argument and walks its
 * segments and their Location lists in order. It waits 500 ms before passing each point to
 * publishProgress, which makes about two points per second.
 */
package com.mobile.basemap.libs.gpx;

import android.location.Location;
import android.os.AsyncTask;

public class GpxDispatchTAsk extends AsyncTask<Gpx, Location, Void> {

    private int mTime;
    private boolean first = true;
    private int pointCount;

    @Override
    protected Void doInBackground(Gpx... params) {
        Gpx gpx = params[0];
        for (GpxSegment seg: gpx.getSegments()){
            for (Location point : seg.getAndroidLocations()) {
                pointCount++;
                if(first){
                    mTime = 500;
                } else {
                    mTime = 500;
                }
                first = false;
                // On interrupt the flag is set again and the replay stops, so no later points are
                // published.
                try {
                    Thread.sleep(mTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
                publishProgress(point);
            }
        }

        return null;
    }
}
