/*
 * Base for background loaders that read through an injected data model. The constructor casts the
 * application context to BaseMap and fills mBasemapDataModel before subclasses use it.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.datamodel.BasemapDataModel;

import javax.inject.Inject;

public abstract class AbstractLoader extends AsyncTaskLoader {

    @Inject BasemapDataModel mBasemapDataModel;

    public AbstractLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }
}
