/*
 * Loads the favorite layers from the data model in the background, injecting its own data model
 * instead of extending AbstractLoader.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.libs.maps.tiles.Layer;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

public class SingleLayerLoader extends AsyncTaskLoader<ArrayList<Layer>> {

    /**
     * Loader ID that tells this loader apart in a LoaderManager.
     */
    public static final int ID = 8;
    @Inject
    BasemapDataModel mBasemapDataModel;

    public SingleLayerLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }

    @Override
    public ArrayList<Layer> loadInBackground() {
        try {
            return mBasemapDataModel.getFavoriteLayers();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A BasemapError or IOException is printed, and the loader delivers null instead of a
        // list.
        return null;
    }
}
