/*
 * Background loader that fetches the terms of use from the data model, which is injected in the
 * constructor before any load runs.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.TermsOfUse;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Loads the Terms of Use.
 */
public class TermsOfUseLoader extends AsyncTaskLoader<TermsOfUse> {

    public static final int ID = 22;

    @Inject
    BasemapDataModel mBasemapDataModel;

    /**
     * The application context must be a BaseMap for the injection cast to succeed.
     */
    public TermsOfUseLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }

    @Override
    public TermsOfUse loadInBackground() {
        try {
            return mBasemapDataModel.getTermsOfUse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        }
        // Reached only after an IOException or BasemapError has been printed, so callers receive
        // null and must handle it.
        return null;
    }
}
