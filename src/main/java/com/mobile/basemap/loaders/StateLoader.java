/*
 * Returns the states list from the inherited data model in the background, with no error handling
 * of its own.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import com.mobile.basemap.datamodel.State;

import java.util.List;

public class StateLoader extends AbstractLoader {

    public static final int ID = 21;

    public StateLoader(Context context) {
        super(context);
    }

    @Override
    public List<State> loadInBackground() {
        return mBasemapDataModel.getStatesList();
    }
}
