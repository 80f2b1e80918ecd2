/*
 * Callback receiving the list of map layers once they are retrieved.
 */
package com.mobile.basemap;

import com.mobile.basemap.libs.maps.tiles.Layer;

import java.util.ArrayList;

public interface ILayerListner {
    void onLayerRetrieved(ArrayList<Layer> layerlist);
}
