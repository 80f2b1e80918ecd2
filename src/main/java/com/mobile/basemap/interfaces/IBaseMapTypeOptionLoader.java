/*
 * Callback reporting either the selected base map Layer once loaded or a load failure.
 */
package com.mobile.basemap.interfaces;

import com.mobile.basemap.libs.maps.tiles.Layer;

public interface IBaseMapTypeOptionLoader {
    void OnBasemapOptionTypeLoaded(Layer selectedLayer);
    void OnBaseMapOptionTypeLoadError();
}
