/*
 * Loads the active layers in the background after refreshing subscription data, and returns null
 * if the data model fails.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.common.NetworkUtil;
import com.mobile.basemap.libs.maps.tiles.Layer;

import java.io.IOException;
import java.util.ArrayList;

public class ActiveLayerLoader extends AbstractLoader {

    /**
     * Loader ID that tells this loader apart in a LoaderManager.
     */
    public static final int ID = 9;

    public ActiveLayerLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<Layer> loadInBackground() {
        try {
            // Online it fetches subscriptions, offline only subscription plans. Either way the
            // base-map options go into the layer manager before the active layers are downloaded.
            if (NetworkUtil.getInstance().isNetworkAvailable(getContext()))
                mBasemapDataModel.getUserSubscriptions();
            else
                mBasemapDataModel.getUserSubscriptionPlans();

            mBasemapDataModel.loadBaseMapOptionsIntoLayerManager();
            ArrayList<Layer> activeLayers = mBasemapDataModel.downLoadActiveLayers();

            return activeLayers;

        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
