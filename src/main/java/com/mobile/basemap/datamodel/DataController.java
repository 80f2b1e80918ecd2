/*
 * Holds no state: the constructor ignores its Context, and saveData throws IllegalStateException
 * on every call.
 */
package com.mobile.basemap.datamodel;

import android.content.Context;

public class DataController {

    public DataController(Context context) {
    }

    public void saveData(String key, String data, String category, long time) {
        throw new IllegalStateException("redesign me");
    }
}
