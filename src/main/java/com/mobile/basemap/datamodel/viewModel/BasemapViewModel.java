/*
 * Base for observable view models that adds one check treating null and empty strings alike.
 */
package com.mobile.basemap.datamodel.viewModel;

import androidx.databinding.BaseObservable;

public abstract class BasemapViewModel extends BaseObservable {

    protected boolean isNullOrEmpty(String string) {
        return string == null || string.equals("");
    }

}
