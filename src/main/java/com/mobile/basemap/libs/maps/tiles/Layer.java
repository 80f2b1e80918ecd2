/*
 * Describes one map layer, fed from JSON through the @Expose fields and passed between Android
 * components as a Parcelable, and turns that data into request urls and local cache paths. Tile
 * urls take one of two routes: type 5 layers fill the server's /tile/z/y/x.jpg template, and all
 * others go to the base url's Layer/Render endpoint with a Web Mercator bounding box. Vector
 * tiles, WMS feature info, WFS shape downloads and static map thumbnails each have their own
 * builder. Per-zoom byte-size tables feed download size estimates. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order.
 */
package com.mobile.basemap.libs.maps.tiles;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.Species;
import com.mobile.basemap.libs.BasemapLibs;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.R;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.maps.BoundingBox;
import com.mobile.basemap.libs.utils.TileUtil;
import com.mobile.basemap.utils.LogUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Map layer definition that builds tile, thumbnail and feature urls and resolves its local cache paths.
 */
public class Layer implements IBaseMapTileServerSource, Parcelable, IMap, Comparable<Layer> {

  // Layer node id shared by the base map options
  public static final int BASEMAP_OPTIONS_LAYER_NODE_ID = 5;
  /**
   * Unparcelling goes through the protected Parcel constructor, so any field added to
   * writeToParcel must be read there at the same position.
   */
  public static final Creator<Layer> CREATOR = new Creator<Layer>() {
    @Override
    public Layer createFromParcel(Parcel in) {
      return new Layer(in);
    }

    @Override
    public Layer[] newArray(int size) {
      return new Layer[size];
    }
  };
  private static final String IMAGE_FORMAT = "image/png8";
  private static final String VERSION_3 = "api/v3.0";
  /**
   * Format template filled as zoom, tileY, tileX (y before x) by getUrlForTile; getServerUrl
   * prefixes it with the base url. It is a mutable static, so a change is seen by every Layer.
   */
  protected static String RESOURCE_TILE = "/tile/%s/%s/%s.jpg";
  private static final int THUMBNAIL_WIDTH = 100;

  /**
   * Ids of the MAPBOX_* raster layers, matched by isMapBoxRaster even when the server value is not
   * "mapbox-raster".
   */
  private static ArrayList<String> MAPBOX_RASTER_LAYERS_LEGACY = new ArrayList<String>() {
    {
      add(String.valueOf(Constants.MAPBOX_IMAGERY_SATELLITE_STREETS));
      add(String.valueOf(Constants.MAPBOX_SATELLITE_TOPO_HYBRID));
      add(String.valueOf(Constants.MAPBOX_FISHING_SATELLITE_PRO));
      add(String.valueOf(Constants.MAPBOX_FISHING_SATELLITE));
    }
  };

  /**
   * Ids matched by isMapBoxVector alongside the "mapbox-vector" server value; ids are compared as
   * strings, so getId must hold the decimal form of the constant.
   */
  private static ArrayList<String> MAPBOX_VECTOR_LAYERS_LEGACY = new ArrayList<String>() {
    {
      add(String.valueOf(Constants.MAPBOX_TOPO_OUTDOORS));
      add(String.valueOf(Constants.MAPBOX_FISHING_TOPO_PRO));
      add(String.valueOf(Constants.MAPBOX_FISHING_TOPO));
    }
  };

  @Expose
  private int activityIdFlag;

  @Expose
  private boolean enabled;

  @Expose
  private int subscriptionPlanIdFlag;

  @Expose
  private String updated;

  @Expose
  private String created;

  @Expose
  private String id;

  @Expose
  private String description;

  @Expose
  private String stateId;

  @Expose
  private String name;

  @Expose
  private String year;

  @Expose
  private String server;

  @Expose
  private String imageUrl;

  @Expose
  private boolean isActive;

  @Expose
  private boolean hideIfPaid;

  @Expose
  private boolean isSubscribed;

  @Expose
  private boolean isDisabledNow;

  @Expose
  private boolean filterable;

  @Expose
  private boolean filterOnUnit;

  @Expose
  private boolean availableOffline;

  @Expose
  private Integer overlayLayerId;

  /**
   * Nullable here; getBaseImageryLayerId turns null into 0 for callers.
   */
  @Expose
  private Integer baseImageryLayerId;

  /**
   * Besides ordering, drives getMinZoomLevelTileIndex, where 0 is a special case that returns
   * -100.
   */
  @Expose
  private int drawOrder;

  @Expose
  private int cachedZoomLevel;

  @Expose
  private int minZoomLevel;

  @Expose
  private int maxZoomLevel;

  @Expose
  private boolean isLocalSelected;

  @Expose
  private int order;

  @Expose
  private boolean isHiddenNow;

  @Expose
  private String screenShotName;

  @Expose
  private LayerExtent extent;

  @Expose
  private String largeImageUrl;

  @Expose
  private Integer hideIfSubscriptionFlag;

  @Expose
  private Integer upscaleZoomLevel;

  @Expose
  private Integer vectorStyleLabelsOverlayId;

  @Expose
  private String serverCached;

  @Expose
  private String serverLayerName;

  @Expose
  private String layerNodeId;

  @Expose
  private Integer platformId;

  @Expose
  private boolean allowToCache;

  /**
   * The initializer also runs for the Parcel constructor; the flag is not parcelled, so an
   * unparcelled layer is always selectable.
   */
  @Expose
  private boolean selectable = true;

  /**
   * Whether this layer should be hidden in the layer menu
   */
  @Expose
  private boolean hideInLayerMenu;

  /**
   * Base Tiles Url
   */
  private String layerTileUrl;
  /**
   * Filled by loadWmsTileUrl with a 100x100 render url and read back through the no-argument
   * getWmsTileUrl.
   */
  private String thumbNailTileUrl;

  /**
   * Filled by loadWmsTileUrl with the World_Imagery export url, even though its getter is named
   * after the Google static map.
   */
  private String staticMapUrl;

  private String url;
  /**
   * Gson can expose this field, but writeToParcel does not write it, so it is null after
   * unparcelling.
   */
  @Expose
  private Object tag;
  @Expose
  private Object tilePath;
  private float minZoomLevelTileIndex;
  private String parentNodeIconUrl;
  private String parentNodeName;
  private boolean isFavorite;

  @Expose
  private Integer buffer;
  private Species species;

  @Expose
  private String speciesId;

  @Expose
  private Integer vendorId;

  private float ZIndex;
  private String shapeFileName;

  private boolean shouldCache;
  /**
   * The value 5 switches getUrlForTile to the tile template and getTileMap to the imagery table;
   * every other value takes the render endpoint and the overlay table.
   */
  private int type;

  /**
   * Not parcelled, so it is false on a layer rebuilt from a Parcel.
   */
  private boolean isOverlay;

  public boolean isAllowToCache() {
    return allowToCache;
  }

  /**
   * Used to calculate the total vector tile size, as a comma separated list of kilobyte sizes,
   * one per zoom level starting at zoom level 1
   */
  @Expose
  private String vectorTileSize;

  public Layer() {
  }

  public Layer(String serverUrl) {
    this.server = serverUrl;
  }

  /**
   * upscaleZoomLevel is only handed out by getUpscaleZoomLevel while id is non-null.
   */
  public Layer(String serverUrl, String id, Integer upscaleZoomLevel) {
    this.server = serverUrl;
    this.id = id;
    this.upscaleZoomLevel = upscaleZoomLevel;
  }

  // Hard coded estimates of the tile size in bytes per zoom level
  HashMap<Integer, Integer> hmImageryTileSizeEstimate = new HashMap<Integer, Integer>() {{
    // Keys are zoom levels 8 to 21 and values are estimated bytes per tile; get on any other zoom
    // returns null. Each instance builds its own copy of this table and of the ones below.
    put(8, 17000);
    put(9, 19000);
    put(10, 19500);
    put(11, 19500);
    put(12, 19500);
    put(13, 22000);
    put(14, 22000);
    put(15, 22000);
    put(16, 22000);
    put(17, 21000);
    put(18, 15000);
    put(19, 9000);
    put(20, 7000);
    put(21, 7000);
  }};

  /**
   * Default table returned by getTileMap for layers that match no MAPBOX_* id and are not type 5;
   * for example, zoom 13 gives 1400 bytes per tile.
   */
  HashMap<Integer, Integer> hmOverlayTileSizeEstimate = new HashMap<Integer, Integer>() {{
    put(8, 6300);
    put(9, 4500);
    put(10, 3200);
    put(11, 3200);
    put(12, 3200);
    put(13, 1400);
    put(14, 1400);
    put(15, 1200);
    put(16, 1000);
    put(17, 1000);
    put(18, 1000);
    put(19, 1000);
    put(20, 1000);
    put(21, 1000);
  }};

  /**
   * Covers zoom 6 to 16 only and is shared by the topo style ids in getTileMap.
   */
  HashMap<Integer, Integer> hmTileSizeEstimateMapboxTopo = new HashMap<Integer, Integer>() {{
    put(6, 85000);
    put(7, 81000);
    put(8, 80000);
    put(9, 80000);
    put(10, 75000);
    put(11, 75000);
    put(12, 60000);
    put(13, 32000);
    put(14, 16000);
    put(15, 14000);
    put(16, 7000);
  }};

  /**
   * Covers zoom 9 to 21 and is shared by the satellite style ids in getTileMap.
   */
  HashMap<Integer, Integer> hmTileSizeEstimateMapboxSatellite = new HashMap<Integer, Integer>() {{
    put(9, 40000);
    put(10, 40000);
    put(11, 40000);
    put(12, 40000);
    put(13, 48000);
    put(14, 50000);
    put(15, 57000);
    put(16, 110000);
    put(17, 95000);
    put(18, 57000);
    put(19, 25000);
    put(20, 12000);
    put(21, 8000);
  }};

  /**
   * Read for zooms 1 to 16 by getVectorTilesEstimationTable. Zooms 1 to 7 are absent and so become
   * 0 there, and zooms above 16 are never read. It is public and mutable, so a change affects
   * later estimates of this instance.
   */
  public HashMap<Integer, Integer> hmVectorTileSize = new HashMap<Integer, Integer>() {{
    put(8, 452000);
    put(9, 452000);
    put(10, 452000);
    put(11, 452000);
    put(12, 452000);
    put(13, 106000);
    put(14, 342000);
    put(15, 95000);
    put(16, 27000);
    put(17, 0);
    put(18, 0);
    put(19, 0);
    put(20, 0);
    put(21, 0);
  }};

  /**
   * Sets serverLayerName, which is the value put into WMS and WFS queries; the display name is
   * left unset.
   */
  public Layer(String serverUrl, String name) {
    this.server = serverUrl;
    this.serverLayerName = name;
  }

  /**
   * Cache of the table parsed from vectorTileSize. It is only set on that path and is not
   * parcelled, so an unparcelled layer parses the string again.
   */
  private HashMap<Integer, Integer> vectorTileEstimationTable = null;

  /**
   * Picks the estimate table by comparing getId with each MAPBOX_* constant in turn. The MAPBOX_*
   * ids come before the type check, so a type 5 layer with a topo id still gets the topo table.
   * getId must be non-null here.
   */
  public HashMap<Integer, Integer> getTileMap() {
    if (getId().equals(String.valueOf(Constants.MAPBOX_TOPO_OUTDOORS))) {
      return hmTileSizeEstimateMapboxTopo;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_IMAGERY_SATELLITE_STREETS))) {
      return hmTileSizeEstimateMapboxSatellite;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_SATELLITE_TOPO_HYBRID))) {
      return hmTileSizeEstimateMapboxSatellite;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_FISHING_TOPO_PRO))) {
      return hmTileSizeEstimateMapboxTopo;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_FISHING_SATELLITE_PRO))) {
      return hmTileSizeEstimateMapboxSatellite;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_FISHING_TOPO))) {
      return hmTileSizeEstimateMapboxTopo;
    } else if (getId().equals(String.valueOf(Constants.MAPBOX_FISHING_SATELLITE))) {
      return hmTileSizeEstimateMapboxSatellite;
    } else if (getType() == 5) {
      return hmImageryTileSizeEstimate;
    } else {
      // default
      return hmOverlayTileSizeEstimate;
    }
  }

  /**
   * Field order here mirrors writeToParcel one for one. Nullable Integers go through readValue so
   * that null survives, and booleans are stored as one byte, where any non-zero byte reads as
   * true.
   */
  protected Layer(Parcel in) {
    url = in.readString();
    id = in.readString();
    speciesId = in.readString();
    buffer = (Integer) in.readValue(Integer.class.getClassLoader());
    serverCached = in.readString();
    cachedZoomLevel = in.readInt();
    layerNodeId = in.readString();
    activityIdFlag = in.readInt();
    drawOrder = in.readInt();
    filterable = in.readByte() != 0;
    filterOnUnit = in.readByte() != 0;
    availableOffline = in.readByte() != 0;
    serverLayerName = in.readString();
    enabled = in.readByte() != 0;
    subscriptionPlanIdFlag = in.readInt();
    updated = in.readString();
    created = in.readString();
    description = in.readString();
    stateId = in.readString();
    name = in.readString();
    year = in.readString();
    screenShotName = in.readString();
    server = in.readString();
    isActive = in.readByte() != 0;
    imageUrl = in.readString();
    layerTileUrl = in.readString();
    hideIfPaid = in.readByte() != 0;
    thumbNailTileUrl = in.readString();
    staticMapUrl = in.readString();
    isSubscribed = in.readByte() != 0;
    isDisabledNow = in.readByte() != 0;
    type = in.readInt();
    shouldCache = in.readByte() != 0;
    shapeFileName = in.readString();
    ZIndex = in.readFloat();
    minZoomLevelTileIndex = in.readFloat();
    parentNodeIconUrl = in.readString();
    parentNodeName = in.readString();
    overlayLayerId = (Integer) in.readValue(Integer.class.getClassLoader());
    baseImageryLayerId = (Integer) in.readValue(Integer.class.getClassLoader());
    minZoomLevel = in.readInt();
    maxZoomLevel = in.readInt();
    isLocalSelected = in.readByte() != 0;
    order = in.readInt();
    isHiddenNow = in.readByte() != 0;
    // Uses LayerExtent's own class loader, which readParcelable needs to build the nested object.
    extent = in.readParcelable(LayerExtent.class.getClassLoader());
    vendorId = (Integer) in.readValue(Integer.class.getClassLoader());
    largeImageUrl = in.readString();
    hideIfSubscriptionFlag = (Integer) in.readValue(Integer.class.getClassLoader());
    upscaleZoomLevel = (Integer) in.readValue(Integer.class.getClassLoader());
    platformId = (Integer) in.readValue(Integer.class.getClassLoader());
    allowToCache = in.readByte() != 0;
    vectorTileSize = in.readString();
    hideInLayerMenu = in.readByte() != 0;
  }

  public Integer getPlatformId() {
    return platformId;
  }

  /**
   * A layer without a platform id is available everywhere, otherwise only for platform id 1
   */
  public boolean availableForPlatform() {
    // null gives true, 1 gives true, and any other id, such as 2, gives false.
    if (platformId == null) {
      return true;
    }
    if (platformId != 1) {
      return false;
    }
    return true;
  }

  /**
   * The legacy id list is checked even when the server is set, so either condition makes the layer
   * raster.
   */
  public boolean isMapBoxRaster() {
    if (server == null) {
      return MAPBOX_RASTER_LAYERS_LEGACY.contains(getId());
    }
    return server.equals("mapbox-raster") || MAPBOX_RASTER_LAYERS_LEGACY.contains(getId());
  }

  public boolean isMapBoxVector() {
    if (server == null) {
      return MAPBOX_VECTOR_LAYERS_LEGACY.contains(getId());
    }
    return server.equals("mapbox-vector") || MAPBOX_VECTOR_LAYERS_LEGACY.contains(getId());
  }

  public boolean isMapBox() {
    return isMapBoxRaster() || isMapBoxVector();
  }

  public boolean isBasemap() {
    // Only a non-empty layerNodeId that parses to 5 counts; a value such as "05" also parses to 5,
    // while non-numeric text makes Integer.parseInt throw NumberFormatException.
    return layerNodeId != null && !layerNodeId.isEmpty() && Integer.parseInt(layerNodeId) == BASEMAP_OPTIONS_LAYER_NODE_ID;
  }

  /**
   * Returns the raw server value, not a tile url.
   */
  @Override
  public String getUrl() {
    return server;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getActivityIdFlag() {
    return activityIdFlag;
  }

  public void setActivityIdFlag(int activityIdFlag) {
    this.activityIdFlag = activityIdFlag;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public int getSubscriptionPlanIdFlag() {
    return subscriptionPlanIdFlag;
  }

  public void setSubscriptionPlanIdFlag(int subscriptionPlanIdFlag) {
    this.subscriptionPlanIdFlag = subscriptionPlanIdFlag;
  }

  public String getUpdated() {
    return updated;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getStateId() {
    return stateId;
  }

  public void setStateId(String stateId) {
    this.stateId = stateId;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  public String getYear() {
    return year;
  }

  public void setYear(String year) {
    this.year = year;
  }

  @Override
  public int getDefaultDrawable() {
    return R.drawable.tempimagery;
  }

  @Override
  public String getUrlForTile(MapTile mapTile) {
    // For type 5 the server string is joined to the template before formatting; zoom 12, x 700, y
    // 1500 gives server + "/tile/12/1500/700.jpg".
    if (getType() == 5) {
      return String.format(Locale.US, server + RESOURCE_TILE, String.valueOf(mapTile.getZoomLevel()),
              String.valueOf(mapTile.getTileY()), String
                      .valueOf(mapTile.getTileX()));
    } else {
      return getWmsTileUrl(mapTile);
    }
  }

  /**
   * Returns the vector tile url for the given tile
   *
   * @param mapTile Requested {@link MapTile }
   * @return The url of the tile in concern.
   */

  public String getUrlForVectorTile(MapTile mapTile) {
    // Uses the id of the tile's own layer, which must parse as an integer, and a fixed 256x256
    // pixel size.
    return getVectorTileUrl(mapTile.getBbox(),
            256,
            256,
            Integer.valueOf(mapTile.getLayer().getId()),
            mapTile.getZoomLevel());
  }

  /**
   * Get the tile url from the properties supplied by the tile itself
   *
   * @param request The {@link MapTile}
   * @return The Tile url
   */
  private String getWmsTileUrl(MapTile request) {
    // Hands the tile's degree bbox to the BoundingBox overload, which converts it to Mercator
    // before building the render url.
    return getWmsTileUrl(request.getBbox(),
            request.getZoomLevel(),
            256, //width
            256, //height
            Integer.valueOf(request.getLayer().getId())
    );
  }

  public String getScreenShotName() {
    return screenShotName;
  }

  public void setScreenShotName(String screenShotName) {
    this.screenShotName = screenShotName;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public void setImageUrl(String _imageUrl) {
    this.imageUrl = _imageUrl;
  }

  public String getLayerDirectoryName() {
    // Used as the folder name in the cache paths, for example "Public Land" gives "Public_Land";
    // name must be non-null.
    return name.replace(" ", "_");
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return tag;
  }

  public LayerExtent getExtent() {
    return extent;
  }

  public void setExtent(LayerExtent extent) {
    this.extent = extent;
  }

  public Integer getHideIfSubscriptionFlag() {
    return hideIfSubscriptionFlag;
  }

  public Integer getUpscaleZoomLevel() {
    // A layer without an id reports no upscale level even when one was parsed or passed in.
    if (this.id == null)
      return null;
    else
      return upscaleZoomLevel;
  }

  @Override
  public int compareTo(Layer o) {
    if (o.getId().equals(getId())) {
      return 0;
    }
    return getId().compareTo(o.getId());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Layer)) {
      return false;
    }
    String otherId = ((Layer) o).getId();
    if (otherId == null ? getId() == null : otherId.equals(getId())) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return getId() == null ? 0 : getId().hashCode();
  }

  public String getServerLayerName() {
    return serverLayerName;
  }

  public void setServerLayerName(String serverLayerName) {
    this.serverLayerName = serverLayerName;
  }

  public String getLayerNodeId() {
    return layerNodeId;
  }

  public void setLayerNodeId(String layerNodeId) {
    this.layerNodeId = layerNodeId;
  }

  public boolean isFilterable() {
    return filterable;
  }

  public void setFilterable(boolean filterable) {
    this.filterable = filterable;
  }

  public boolean isAvailableOffline() {
    return availableOffline;
  }

  public void setAvailableOffline(boolean availableOffline) {
    this.availableOffline = availableOffline;
  }

  /**
   * Thumbnail name
   *
   * @return The thumbNailName
   */
  @Override
  public String getThumbNailName() {
    return screenShotName;
  }

  @Override
  public String getThumbNailUri(Context context) {
    if (getThumbNailName() == null)
      return getImageUrl();
    else {
      return FileUtil.INSTANCE.getScreenShotsCache(context).getAbsolutePath() + File.separator + getThumbNailName();
    }
  }

  public String getWmsFeatureInfoUrl(FeaturesNearbyRequest request, Layer layer) {
    // WMS 1.1.1 with EPSG:4326 takes the bbox as lon,lat pairs (minx, miny, maxx, maxy). X and Y
    // are the pixel position of the query point inside a window of the given width and height, and
    // at most 50 features are asked for.
    String url = String.format(Locale.US,
            "%s/wms?service=WMS&version=1.1.1&request=GetFeatureInfo&layers=%s&QUERY_LAYERS=%s&bbox=%f,%f,%f,%f&width=%s&height=%s&srs=EPSG:4326&INFO_FORMAT=application/json&FEATURE_COUNT=50&X=%s&Y=%s",
            server,
            serverLayerName,
            serverLayerName,
            request.getSouthWest().longitude,
            request.getSouthWest().latitude,
            request.getNorthEast().longitude,
            request.getNorthEast().latitude,
            request.getmWindowWidth(),
            request.getmWindowHeight(),
            request.getScreenLocation().x,
            request.getScreenLocation().y);
    Log.d("loadWmsTileUrl", url);
    return url;
  }

  public static String getEsriStaticMapUrl(LatLng coordinate) {
    // Builds a box 0.005 degrees either side of the point; for 45.0, -93.0 the bbox is -93.005,
    // 44.995, -92.995, 45.005.
    return getEsriStaticMap(new LatLng(coordinate.latitude - 0.005, coordinate.longitude - 0.005),
            new LatLng(coordinate.latitude + 0.005, coordinate.longitude + 0.005));
  }

  public void loadWmsTileUrl(LatLng inputCoordinate, int zoomLevel) {
    // A null coordinate leaves both thumbnail urls unchanged. Otherwise a box 0.0005 degrees
    // either side of the point is used, far smaller than the static map one.
    if (inputCoordinate != null) {
      LatLng southWest = new LatLng(inputCoordinate.latitude - 0.0005, inputCoordinate.longitude - 0.0005);
      LatLng northEast = new LatLng(inputCoordinate.latitude + 0.0005, inputCoordinate.longitude + 0.0005);
      BigDecimal[] swMercatorPosition = TileUtil.degreesToMeters(southWest.longitude, southWest.latitude);
      BigDecimal[] neMercatorPosition = TileUtil.degreesToMeters(northEast.longitude, northEast.latitude);
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      builder.include(southWest);
      builder.include(northEast);
      String staticMapUrl = getEsriStaticMap(southWest, northEast);
      // Needs a numeric id, because Integer.parseInt throws on anything else, and renders a
      // 100x100 image at the given zoom.
      setThumbNailTileUrl(getWmsTileUrl(swMercatorPosition, neMercatorPosition, 100, 100, Integer.parseInt(getId()), zoomLevel));
      setStaticMapUrl(staticMapUrl);
      LogUtil.d(staticMapUrl);
      LogUtil.d(thumbNailTileUrl);
    }
  }

  private static String getEsriStaticMap(LatLng southWest, LatLng northEast) {
    // Places longitude before latitude, which bboxSR=4326 expects for this export call.
    return String.format("https://services.arcgisonline.com/arcgis/rest/services/World_Imagery/MapServer/export?bbox=%s,%s,%s,%s&bboxSR=4326&f=image",
            southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude);
  }

  public static String getStaticGoogleMapThumbnailUrl(LatLng coordinate, int width, int height, String googleKey) {
    // Formats the center as "lat,lng" with zoom fixed at 13 and a hybrid map type.
    String staticMapUrl = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s&zoom=13&size=%sx%s&maptype=hybrid&key=%s", coordinate.latitude + "," + coordinate.longitude, width, height, googleKey);
    // The api key is left out of the log
    LogUtil.d("staticMapUrl: " + staticMapUrl.substring(0, staticMapUrl.indexOf("&key=")));
    return staticMapUrl;
  }

  private String getEsriStaticMap(LatLng coordinate) {
    return String.format("https://services.arcgisonline.com/arcgis/rest/services/World_Imagery/MapServer/export?bbox=%s,%s,%s,%s&bboxSR=4326&f=image",
            coordinate.latitude + "," + coordinate.longitude, 100, 100);
  }

  public void setLayerTileUrl(String tileUrl) {
    this.layerTileUrl = tileUrl;
  }

  public void setThumbNailTileUrl(String thumbnailUrl) {
    this.thumbNailTileUrl = thumbnailUrl;
  }

  /**
   * Returns whatever loadWmsTileUrl stored last; before that call it is null unless the value came
   * from a Parcel.
   */
  public String getWmsTileUrl() {
    return thumbNailTileUrl;
  }

  public void setStaticMapUrl(String staticMapUrl) {
    this.staticMapUrl = staticMapUrl;
  }

  public String getStaticGoogleMapThumbnailUrl() {
    return this.staticMapUrl;
  }

  public void setIsSubscribed(boolean isSubscribed) {
    this.isSubscribed = isSubscribed;
  }

  public void setIsDisabledNow(boolean isDisabledNow) {
    this.isDisabledNow = isDisabledNow;
  }

  public boolean isLocalSelected() {
    return isLocalSelected;
  }

  public void setLocalSelected(boolean localSelected) {
    isLocalSelected = localSelected;
  }

  @Override
  public boolean isActive() {
    return isActive;
  }

  public boolean isSubscribed() {
    return isSubscribed;
  }

  public boolean isDisabledNow() {
    return isDisabledNow;
  }

  public boolean isHiddenNow() {
    return isHiddenNow;
  }

  public void setHiddenNow(boolean isHiddenNow) {
    this.isHiddenNow = isHiddenNow;
  }

  public boolean isHideInLayerMenu() {
    return hideInLayerMenu;
  }

  @Override
  public void setActive(boolean active) {
    this.isActive = active;
  }

  public String getServerUrl() {
    // Produces a format template, not a finished url, to be filled with zoom, y and x.
    return getServerCached() + File.separator + RESOURCE_TILE;
  }

  /**
   * The bbox string is joined with commas before appendQueryParameter, so the commas arrive
   * percent-encoded in the final url.
   */
  public String getWmsFeatureUrl(VisibleRegion visibleRegion) {
    String bbox = String.format(Locale.US, "%s,%s,%s,%s",
            visibleRegion.latLngBounds.southwest.latitude, //lat min
            visibleRegion.latLngBounds.southwest.longitude,//lon min
            visibleRegion.latLngBounds.northeast.latitude, //lat max
            visibleRegion.latLngBounds.northeast.longitude);//lon max

    // getServer must be a parseable base url; "ows" is added as a path segment and the result is a
    // zipped shapefile request through WFS 2.0.0.
    Uri uri = Uri.parse(getServer())
            .buildUpon()
            .appendPath("ows")
            .appendQueryParameter("SERVICE", "WFS")
            .appendQueryParameter("VERSION", "2.0.0")
            .appendQueryParameter("REQUEST", "GetFeature")
            .appendQueryParameter("typeNames", getServerLayerName()) // the layer name
            .appendQueryParameter("srsName", "EPSG:3857")
            .appendQueryParameter("outputFormat", "shape-zip")
            .appendQueryParameter("bbox", bbox) // this has to be map bounding box
            .build();

    LogUtil.d("getWmsFeatureUrl " + uri.toString());
    return uri.toString();
  }

  public String getWmsTileUrl(BoundingBox bbox, int zoomLevel, int width, int height, int layerId) {
    // Each corner is converted with longitude first, and the south-west and north-east results
    // become the minimum and maximum of the render bbox.
    BigDecimal[] swMercatorPosition = TileUtil.degreesToMeters(bbox.west, bbox.south);
    BigDecimal[] neMercatorPosition = TileUtil.degreesToMeters(bbox.east, bbox.north);
    return getWmsTileUrl(swMercatorPosition, neMercatorPosition, width, height, layerId, zoomLevel);
  }

  public String getWmsTileUrl(VisibleRegion visibleRegion, int width, int height, int zoomLevel) {
    BigDecimal[] swMercatorPosition = TileUtil.degreesToMeters(visibleRegion.latLngBounds.southwest.longitude, visibleRegion.latLngBounds.southwest.latitude);
    BigDecimal[] neMercatorPosition = TileUtil.degreesToMeters(visibleRegion.latLngBounds.northeast.longitude, visibleRegion.latLngBounds.northeast.latitude);
    // Always renders this layer's own id, which must be numeric, unlike the MapTile overloads that
    // use the tile's layer.
    String thum = getWmsTileUrl(swMercatorPosition, neMercatorPosition, width, height, Integer.parseInt(getId()), zoomLevel);
    LogUtil.d(thum);
    return thum;
  }

  public String getWmsTileUrl(BigDecimal[] swMercatorPosition, BigDecimal[] neMercatorPosition, int width, int height, int layerId, int zoomLevel) {
    // The bbox is formatted as sw[0], sw[1], ne[0], ne[1], so the converter must return x before
    // y.
    String boundingBox = String.format(Locale.US, "%s,%s,%s,%s",
            swMercatorPosition[0],
            swMercatorPosition[1],
            neMercatorPosition[0],
            neMercatorPosition[1]
    );
    // The base url is concatenated directly with "api/v1.0/" and so must end in a slash. The rest
    // becomes Layer/Render/<layerId> with zoomLevel, width, height and bbox query parameters.
    Uri uri = Uri.parse(getServerCached() + "api/v1.0/")
            .buildUpon()
            .appendPath("Layer")
            .appendPath("Render")
            .appendPath(String.valueOf(layerId))
            .appendQueryParameter("zoomLevel", String.valueOf(zoomLevel))
            .appendQueryParameter("width", String.valueOf(width))
            .appendQueryParameter("height", String.valueOf(height))
            .appendQueryParameter("bbox", boundingBox)
            .build();
    return uri.toString();
  }

  public String getVectorTileUrl(BoundingBox bbox, int width, int height, int layerId, int zoomLevel) {
    // Unlike the raster render url, the bbox stays in degrees (west, south, east, north) to match
    // projection=4326.
    String boundingBox = String.format(Locale.US, "%s,%s,%s,%s",
            bbox.west,
            bbox.south,
            bbox.east,
            bbox.north
    );

    // Same Layer/Render path as the raster url but under api/v3.0, with vector=true added.
    Uri uri = Uri.parse(getServerCached() + VERSION_3 + "/")
            .buildUpon()
            .appendPath("Layer")
            .appendPath("Render")
            .appendPath(String.valueOf(layerId))
            .appendQueryParameter("zoomLevel", String.valueOf(zoomLevel))
            .appendQueryParameter("width", String.valueOf(width))
            .appendQueryParameter("height", String.valueOf(height))
            .appendQueryParameter("bbox", boundingBox)
            .appendQueryParameter("vector", "true")
            .appendQueryParameter("projection", "4326")
            .build();

    LogUtil.d("getVectorTileUrl: " + uri.toString());
    return uri.toString();
  }

  public void setShouldCache(boolean shouldCache) {
    this.shouldCache = shouldCache;
  }

  public boolean shouldCache() {
    return shouldCache;
  }

  public void setShapeFileName(String shapeFileName) {
    this.shapeFileName = shapeFileName;
  }

  public String getShapeFileName() {
    return shapeFileName;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public File getShapeFileDirectory(Context context, long userId) {
    // One layout keeps shapes under <shapes cache>/<directory name>/<userId>; the "New" methods
    // use <shapes cache>/<userId>/<id> instead, so the two never point at the same folder.
    return new File(FileUtil.INSTANCE.getShapesCacheDir(context) + File.separator + getLayerDirectoryName() + File.separator + userId);
  }

  public String getNewShapeFileDirectory(Context context, long userId) {
    // Relies on the raw id, so a null id ends the path in the text "null".
    return FileUtil.INSTANCE.getShapesCacheDir(context) + File.separator + userId + File.separator + this.id;
  }

  public File getShapeFileDirectory(Context context) {
    return new File(FileUtil.INSTANCE.getShapesCacheDir(context) + File.separator + getLayerDirectoryName());
  }

  public String getShapeFilePath(Context context, long userId) {
    // shapeFileName is joined as is, so a null name gives a path ending in "null"; hasShapeFile
    // reports that case.
    return getShapeFileDirectory(context, userId) + File.separator + shapeFileName;
  }

  public String getShapeFilePath(Context context) {
    return getShapeFileDirectory(context) + File.separator + shapeFileName;
  }

  public String getNewShapeFilePath(Context context, long userId) {
    return getNewShapeFileDirectory(context, userId) + File.separator + shapeFileName;
  }

  public File getCacheFileDirectory(Context context, long userId) {
    return new File(getCacheDirPath(context, userId));
  }

  public String getCacheDirPath(Context context, long userId) {
    // Tile caches follow the same two layouts as shapes: <maps cache>/<directory name>/<userId>
    // here and <maps cache>/<userId>/<id> in getNewCacheDirPath.
    return FileUtil.INSTANCE.getMapsCacheDir(context) + File.separator + getLayerDirectoryName() + File.separator + userId;
  }

  public String getCacheDirPath(Context context) {
    return FileUtil.INSTANCE.getMapsCacheDir(context) + File.separator + getLayerDirectoryName();
  }

  public String getNewCacheDirPath(Context context, long userId) {
    return FileUtil.INSTANCE.getMapsCacheDir(context) + File.separator + userId + File.separator + this.id;
  }

  public boolean hasShapeFile() {
    return shapeFileName != null;
  }

  public int getDrawOrder() {
    return this.drawOrder;
  }

  public void setDrawOrder(int drawOrder) {
    this.drawOrder = drawOrder;
  }

  public float getMinZoomLevelTileIndex() {
    // This is float division: drawOrder 1 gives -2, drawOrder 2 gives -1.5, larger values approach
    // -1, negative values give results above -1 (drawOrder -1 gives 0), and 0 gives -100. The
    // stored minZoomLevelTileIndex field is not read here.
    if (getDrawOrder() == 0) {
      return -100;
    } else {
      return (-1f / getDrawOrder()) - 1;
    }
  }

  public int getCachedZoomLevel() {
    return this.cachedZoomLevel;
  }

  public void setCachedZoomLevel(int cachedZoomLevel) {
    this.cachedZoomLevel = cachedZoomLevel;
  }

  public int getMinZoomLevel() {
    return minZoomLevel;
  }

  public int getMaxZoomLevel() {
    return maxZoomLevel;
  }

  public String getServerCached() {
    // Always comes from the library-wide base url; the parcelled serverCached field is not read
    // here.
    return BasemapLibs.Companion.getBaseUrl();
  }

  public boolean checkSubscriptions(int planFlags) {
    // Bitwise test of the plan flags against this layer's flag: planFlags 6 (binary 110) with flag
    // 2 gives 2, so true; with flag 1 it gives 0, so false; a layer flag of 0 never passes.
    return (planFlags & getSubscriptionPlanIdFlag()) > 0;
  }

  public void setSpeciesIconUrl(String iconUrl) {
    this.parentNodeIconUrl = iconUrl;
  }

  public void setParentNodeName(String name) {
    this.parentNodeName = name;
  }

  public String getParentNodeIconUrl() {
    return parentNodeIconUrl;
  }

  public String getParentNodeName() {
    return parentNodeName;
  }

  public boolean isHideIfPaid() {
    return this.hideIfPaid;
  }

  @Override
  public String getId() {
    return this.id;
  }

  public String getSpeciesId() {
    return this.speciesId;
  }

  public void setSpecies(Species species) {
    this.species = species;
  }

  public Species getSpecies() {
    return this.species;
  }

  public Integer getBuffer() {
    return this.buffer;
  }

  /**
   * Boxes the int, so after this call getBuffer never returns null.
   */
  public void setBuffer(int layerCache) {
    this.buffer = layerCache;
  }

  public boolean isFilterOnUnit() {
    return filterOnUnit;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public Integer getVendorId() {
    return vendorId;
  }

  public String getLargeImageUrl() {
    return largeImageUrl;
  }

  public void setFavorite(boolean isFavorite) {
    this.isFavorite = isFavorite;
  }

  public boolean isFavorite() {
    return isFavorite;
  }

  public boolean isSelectable() {
    return this.selectable;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getVectorLayerId() {
    // "ws:roads" gives "roads"; a name with no colon, or with two or more colons such as "a:b:c",
    // is returned whole. serverLayerName must be non-null.
    String[] split = serverLayerName.split(":");
    return split.length == 2 ? split[1] : serverLayerName;
  }

  public Integer getVectorStyleLabelsOverlayId() {
    return vectorStyleLabelsOverlayId;
  }

  public boolean isOverlay() {
    return isOverlay;
  }

  public void setOverlay(boolean overlay) {
    isOverlay = overlay;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeString(id);
    dest.writeString(speciesId);
    dest.writeValue(buffer);
    dest.writeString(serverCached);
    dest.writeInt(cachedZoomLevel);
    dest.writeString(layerNodeId);
    dest.writeInt(activityIdFlag);
    dest.writeInt(drawOrder);
    dest.writeByte((byte) (filterable ? 1 : 0));
    dest.writeByte((byte) (filterOnUnit ? 1 : 0));
    dest.writeByte((byte) (availableOffline ? 1 : 0));
    dest.writeString(serverLayerName);
    dest.writeByte((byte) (enabled ? 1 : 0));
    dest.writeInt(subscriptionPlanIdFlag);
    dest.writeString(updated);
    dest.writeString(created);
    dest.writeString(description);
    dest.writeString(stateId);
    dest.writeString(name);
    dest.writeString(year);
    dest.writeString(screenShotName);
    dest.writeString(server);
    dest.writeByte((byte) (isActive ? 1 : 0));
    dest.writeString(imageUrl);
    dest.writeString(layerTileUrl);
    dest.writeByte((byte) (hideIfPaid ? 1 : 0));
    dest.writeString(thumbNailTileUrl);
    dest.writeString(staticMapUrl);
    dest.writeByte((byte) (isSubscribed ? 1 : 0));
    dest.writeByte((byte) (isDisabledNow ? 1 : 0));
    dest.writeInt(type);
    dest.writeByte((byte) (shouldCache ? 1 : 0));
    dest.writeString(shapeFileName);
    dest.writeFloat(ZIndex);
    dest.writeFloat(minZoomLevelTileIndex);
    dest.writeString(parentNodeIconUrl);
    dest.writeString(parentNodeName);
    dest.writeValue(overlayLayerId);
    dest.writeValue(baseImageryLayerId);
    dest.writeInt(minZoomLevel);
    dest.writeInt(maxZoomLevel);
    dest.writeByte((byte) (isLocalSelected ? 1 : 0));
    dest.writeInt(order);
    dest.writeByte((byte) (isHiddenNow ? 1 : 0));
    // The nested extent is written with the same flags, so it must itself be Parcelable, and a
    // null extent is handled by writeParcelable.
    dest.writeParcelable(extent, flags);
    dest.writeValue(vendorId);
    dest.writeString(largeImageUrl);
    dest.writeValue(hideIfSubscriptionFlag);
    dest.writeValue(upscaleZoomLevel);
    dest.writeValue(platformId);
    dest.writeByte((byte) (allowToCache ? 1 : 0));
    dest.writeString(vectorTileSize);
    dest.writeByte((byte) (hideInLayerMenu ? 1 : 0));
  }

  public String getNewTilePath() {
    // Template for zoom, x and y (in the caller's order) with no file extension, unlike
    // getTilePath, which adds .jpg.
    return "%s/%s/%s";
  }

  public String getTilePath() {
    return "%s/%s/%s.jpg";
  }

  public Integer getOverlayLayerId() {
    return overlayLayerId;
  }

  /**
   * @return The base imagery layer id, or 0 if it is not set
   */
  public int getBaseImageryLayerId() {
    return baseImageryLayerId == null ? 0 : baseImageryLayerId;
  }

  /**
   * Stays null until the first addOverlayLayer call, so getOverlayLayers can return null.
   */
  public List<Layer> overlayLayers;

  public void addOverlayLayer(Layer layer) {
    if (overlayLayers == null) overlayLayers = new ArrayList<>();
    // contains uses equals, which compares ids, so a second layer with the same id is ignored.
    if (!overlayLayers.contains(layer)) {
      overlayLayers.add(layer);
    }
  }

  public List<Layer> getOverlayLayers() {
    return overlayLayers;
  }

  /**
   * @return A map of the estimated tile byte sizes per zoom level, taken from {@code vectorTileSize}
   * when it is set, otherwise the table of {@link #getTileMap()}
   */
  public HashMap<Integer, Integer> getVectorTilesEstimationTable() {
    // Once the server string has been parsed, the same map is returned on every later call.
    if (vectorTileEstimationTable != null) return vectorTileEstimationTable;
    HashMap<Integer, Integer> tmpEstimation = new HashMap<>();
    // Starts from hmVectorTileSize for zooms 1 to 16, where any zoom missing from that table is
    // stored as 0.
    for (int i = 1; i <= 16; i++) {
      // Using a hardcoded table of byte counts
      Integer bytes = hmVectorTileSize.get(i);
      tmpEstimation.put(i, bytes == null ? 0 : bytes);
    }
    // We can have variables coming from the server so apply them if we have them
    if (vectorTileSize != null && !vectorTileSize.isEmpty()) {
      // Entries are kilobytes in zoom order from 1. For "10,20,x,30", zoom 1 becomes 10240, zoom 2
      // becomes 20480, zoom 3 keeps its table value, and zoom 4 becomes 30720.
      String[] kiloBytes = vectorTileSize.split(",");
      int zoom = 1;
      for (String kiloByteString : kiloBytes) {
        try {
          // An entry with spaces or other non-digit text throws here. Values above 2097151
          // kilobytes overflow int when multiplied by 1024.
          int kiloByte = Integer.parseInt(kiloByteString);
          tmpEstimation.put(zoom, kiloByte * 1024);
        } catch (NumberFormatException nx) {
          nx.printStackTrace();
        }
        // Runs after a failed parse as well, so later entries keep their zoom positions; more than
        // 16 entries add keys above 16.
        zoom++;
      }
      vectorTileEstimationTable = tmpEstimation;
      return vectorTileEstimationTable;
    } else {
      // Without a server string, the table built above is discarded and the type and id based
      // table from getTileMap is returned; it is not cached, so each call repeats this.
      return getTileMap();
    }
  }

}
