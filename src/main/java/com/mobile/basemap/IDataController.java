/*
 * Lets a holder hand out one BasemapAPI and one BasemapDataModel.
 */
package com.mobile.basemap;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

public interface IDataController {
    BasemapAPI getApi();

    BasemapDataModel getDataModel();
}
