/*
 * Fetches all followers in the background and upserts them into the data model before returning
 * them. It injects its own data model rather than extending AbstractLoader.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.BasemapDataModel;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

public class ConnectionsLoader extends AsyncTaskLoader<ArrayList<BaseMapUser>> {
    /**
     * Loader ID that tells this loader apart in a LoaderManager.
     */
    public static final int ID = 27;

    @Inject BasemapDataModel mBasemapDataModel;

    public ConnectionsLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }

    @Override
    public ArrayList<BaseMapUser> loadInBackground() {
        try {

            ArrayList<BaseMapUser> users = mBasemapDataModel.getAllFollowers();

            mBasemapDataModel.upsertUsers(users);
            return users;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError error) {
            error.printStackTrace();
        }
        // An IOException or BasemapError is printed and ends in null, so callers must handle a
        // null list.
        return null;
    }
}
