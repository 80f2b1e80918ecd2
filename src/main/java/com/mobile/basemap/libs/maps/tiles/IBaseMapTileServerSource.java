/*
 * Package-private contract that turns a MapTile into its download URL.
 */
package com.mobile.basemap.libs.maps.tiles;

interface IBaseMapTileServerSource {
    String getUrlForTile(MapTile mapTile);
}
