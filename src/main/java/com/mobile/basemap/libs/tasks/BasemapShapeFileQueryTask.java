/*
 * Finds shapefile features near one point. For each layer and feature-table pair it builds a
 * buffer around the point, starts an asynchronous query, polls until the query is done or times
 * out, and wraps any features into a LayerFeatureResponse. Each layer that yields at least one
 * feature adds a response to the list that execute returns. The id and the fixed action string
 * identify the task, and the Intent passed to execute is not read.
 */
package com.mobile.basemap.libs.tasks;

import android.content.Intent;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ShapefileFeatureTable;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.gms.maps.model.LatLng;
import com.mobile.basemap.datamodel.LayerFeature;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BasemapShapeFileQueryTask implements BasemapTask {

    public static final String ACTION_GET_FEATURES_NEARBY = "arg_features_near_by";
    private LatLng latLng;
    private String id;
    private CachedBasemap[] cachedBasemaps;
    /**
     * Each entry must hold a Layer at index 0 and a ShapefileFeatureTable at index 1; any other
     * types make the casts throw ClassCastException.
     */
    ArrayList<Object[]> shapeFiles;
    /**
     * Filled during executeTask and then returned; because it is a field, entries from earlier
     * runs stay in it.
     */
    ArrayList<LayerFeatureResponse> responses = new ArrayList<>();
    public BasemapShapeFileQueryTask(String id, LatLng latLng, CachedBasemap[] cachedBasemaps, ArrayList<Object[]> shapeFiles){
        this.id = id;
        this.latLng = latLng;
        this.cachedBasemaps = cachedBasemaps;
        this.shapeFiles = shapeFiles;
    }
    @Override
    public Object execute(Intent intent) {
        return executeTask();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAction() {
        return ACTION_GET_FEATURES_NEARBY;
    }

    private Object executeTask() {
        for(Object[] shapeFile: shapeFiles) {
            final Layer layer = (Layer) shapeFile[0];
            //create polygon from latlon
            Polygon polygon = (Polygon) GeometryEngine.project(
                    GeometryEngine.buffer(
                            (Point) GeometryEngine.project(new Point(latLng.longitude, latLng.latitude, SpatialReference.create(4326)), SpatialReference.create(3857)), 50),// 50 meters
                    SpatialReference.create(4326));
            // The Point takes longitude as x and latitude as y in WGS 84 (4326). It is projected
            // to Web Mercator (3857) so the buffer distance is in that system's metre units, and
            // the buffered polygon is projected back to 4326 for the query.
            QueryParameters query = new QueryParameters();
            query.setGeometry(polygon);
            // Set only when polling runs out; a timed-out layer adds nothing, and the loop moves
            // on to the next layer.
            final boolean[] isTimeout = {false};
            ListenableFuture<FeatureQueryResult> feature = ((ShapefileFeatureTable) shapeFile[1]).queryFeaturesAsync(query);
            //wait for the task to complete
            try {
                long timeout = 3000;
                long delay = 0;
                // delay grows by 100 for each 100 ms sleep. After thirty sleeps, about 3 seconds,
                // delay equals timeout and this layer is skipped.
                while (!(feature.isDone() || feature.isCancelled())) {
                    // Sleeping here blocks the calling thread for up to about three seconds per
                    // layer.
                    Thread.sleep(100);
                    if (timeout == delay) {
                        isTimeout[0] = true;
                        break;
                    }
                    delay += 100;
                }

                if (!(isTimeout[0])) {
                    // A cancelled query is skipped without a response.
                    if (!feature.isCancelled()) {
                        LogUtil.d(feature.toString());
                        try {
                            LayerFeatureResponse response = new LayerFeatureResponse();
                            final ArrayList<LayerFeature> features = new ArrayList<>();
                            response.setFeatures(features);
                            response.setLayer(layer);
                            // get returns at once because the future is already done; it throws
                            // ExecutionException if the query failed, which drops only this layer.
                            FeatureQueryResult result = feature.get();
                            for (final Feature item : result) {
                                features.add(LayerFeature.fromEsriFeature(item));
                            }
                            response.setFeatures(features);
                            if (features.size() > 0) {//layers without any features are ignored

                                responses.add(response);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restoring the flag makes the next layer's Thread.sleep throw at
                            // once, so the outer catch ends the loop.
                            Thread.currentThread().interrupt();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }catch(InterruptedException ex){
                // An interrupt stops the loop; the interrupt status is kept for the caller.
                ex.printStackTrace();
                LogUtil.e(ex.getMessage());
                Thread.currentThread().interrupt();
                // Responses gathered before the interrupt are still returned.
                break;
            }
        }
        return responses;
    }
}
