/*
 * Runs GpxUtil.processGpx off the UI thread. params[0] is the folder and params[1] is the file
 * name. The result is the Gpx, or null on failure; the callbacks only call super.
 */
package com.mobile.basemap.libs.gpx;

import android.os.AsyncTask;

public class GpxProcessingTask extends AsyncTask<String, String, Gpx> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Gpx gpx) {
        super.onPostExecute(gpx);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Gpx doInBackground(String... params) {
        return GpxUtil.processGpx(params[0], params[1]);
    }
}
