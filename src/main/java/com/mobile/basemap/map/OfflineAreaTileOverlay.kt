/*
 * Shows offline cached map areas on a GoogleMap: it builds tile overlays from each area's layers,
 * loads their shapefiles, shades everything outside the areas, and moves the camera onto them.
 * add() does the setup and fills the maps that turnOnOfflineBasemap, toggleLayer and
 * isBaseMapVisible later read. Only one MapBox vector tile provider exists at a time, held in
 * offlineMapBoxProvider. Map clicks go through onMapClick and findFeaturesNearBy to the Listener,
 * together with the shapefile tables loaded during add(). remove() undoes add() by removing
 * overlays, the provider and the shaded polygon.
 */
package com.mobile.basemap.map

import android.content.Context
import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.data.ShapefileFeatureTable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mobile.basemap.R
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.providers.TileProviders
import com.mobile.basemap.utils.LogUtil
import java.io.File

/**
 * Takes the map, which may be null (map calls are then skipped), a wrapper that manages vendor
 * objects, and the offline areas; add() asserts those areas are non-null.
 */
class OfflineAreaTileOverlay(mMap: GoogleMap?,
                             mMapWrapper: IMapWrapper,
                             mContext: Context,
                             mOfflineAreas: Array<CachedBasemap>?,
                             mListener: Listener) : IBasemapOverlay, GoogleMap.OnMapClickListener {
    private val mMap: GoogleMap?
    private val mMapWrapper: IMapWrapper
    private val mContext: Context
    private val mOfflineAreas: Array<CachedBasemap>?
    private val mListener: Listener
    /**
     * Shaded world polygon with one hole per area, created in add() and removed in remove().
     */
    private var mPolygonCachePerimeter: Polygon? = null
    var CACHE_PERIMETER_BUFFER = 1.0
    /**
     * Every raster tile overlay created in add(), so remove() can take them all off the map.
     */
    private val tileOverlays: MutableList<TileOverlay>
    private val groundOverlays: MutableList<GroundOverlay>
    private var mSemiTransparentWhiteOverlay: PolygonOptions? = null
    /**
     * Pairs of [Layer, ShapefileFeatureTable], filled only by loads that succeed and passed
     * unchanged to the Listener on each map click.
     */
    private val shapeFiles: ArrayList<Array<Any>>
    /**
     * Every layer from the eligible areas, keyed by layer id; turnOnOfflineBasemap looks layers up
     * here by numeric id converted to a string.
     */
    private val cachedLayers: HashMap<String, Layer>
    /**
     * Raster overlays that take part in basemap switching, keyed by layer id; only one is meant to
     * be visible after turnOnOfflineBasemap hides the rest.
     */
    private val hmOfflineBasemapOverlays: HashMap<String, TileOverlay>
    private var layer: Layer? = null
    /**
     * Overlay for every raster layer id, read by toggleLayer to show or hide a layer.
     */
    var hmOfflineLayerOverlays: HashMap<String, TileOverlay>
    /**
     * Projection text written beside each shapefile as its .prj file before the table is opened.
     */
    private val shapeFilesFixUp: String
    private var offlineMapBoxProvider: MapBoxOfflineTileProvider? = null

    /**
     * Callbacks to the owner; this class calls the zoom-aware findFeaturesNearBy overload on
     * clicks and getLayerById to resolve overlay and label layers.
     */
    interface Listener {
        fun findFeaturesNearBy(
            latLng: LatLng?,
            zoom: Double,
            cachedBasemaps: Array<CachedBasemap>,
            vectorOverlays: Array<Layer>,
            styleUrl: String,
            shapeFiles: ArrayList<Array<Any>>
        )

        fun findFeaturesNearBy(
            latLng: LatLng?,
            cachedBasemaps: Array<CachedBasemap>,
            shapeFiles: ArrayList<Array<Any>>
        )

        fun getLayerById(layerId : String) : Layer?
    }

    /**
     * Removes raster overlays and the MapBox provider's overlay, then any ground overlays, then
     * the shaded perimeter polygon created by add().
     */
    override fun remove() {
        removeTileOverlays()
        removeGroundOverlays()
        mPolygonCachePerimeter?.remove()
    }

    private fun removeGroundOverlays() {
        for (groundOverlay in groundOverlays) {
            groundOverlay.remove()
        }
    }

    /**
     * The MapBox provider removes its own overlay; the field keeps its reference afterwards, so
     * isBaseMapVisible still counts it.
     */
    private fun removeTileOverlays() {
        for (tileOverlay in tileOverlays) {
            tileOverlay.remove()
        }
        if (offlineMapBoxProvider != null) {
            offlineMapBoxProvider!!.remove()
        }
    }


    /**
     * Builds every overlay once and returns this so the call can be chained. Areas count only if
     * they have layers and are either not synchronizable or already downloaded. A layer id seen in
     * an earlier area gets no second overlay.
     */
    override fun add() : OfflineAreaTileOverlay {
        // Hybrid is only the starting type; turnOnOfflineBasemap later switches to normal or
        // satellite through setGoogleMapType.
        mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        mMap?.setMaxZoomPreference(18f)
        val usedShapeFileLayerIds = ArrayList<String>()
        // Don't retry offline downloads that failed
        OfflineManager.getInstance(mContext).isRepeatDownloadOnError = false
        // Overlay layer id taken from an active type-5 layer; it affects only layers handled later
        // in the loop.
        var turnOnLayer : Int? = null
        for (offlineArea in mOfflineAreas!!) {
            if ((offlineArea.layers!= null) && (!offlineArea.isSynchronizable() || (offlineArea.isSynchronizable() && offlineArea.isDownloaded))){
                for (layer in offlineArea.layers!!) {
                    // Every layer is cached by id, including duplicates and MapBox layers, so
                    // turnOnOfflineBasemap can find it; a later area overwrites an earlier entry
                    // with the same id.
                    cachedLayers[layer.id!!] = layer
                    // Shape files are loaded before the duplicate check, so a layer repeated
                    // across areas loads its file once per area.
                    if (layer.hasShapeFile()) {
                        // Synchronizable areas keep shape files under their local id; other areas
                        // use the remote id.
                        if (offlineArea.isSynchronizable()) {
                            loadSynchronizableShapeFile(layer, offlineArea)
                        }
                        else {
                            loadShapeFile(layer, offlineArea)
                        }
                    }
                    if (usedShapeFileLayerIds.contains(layer.id)) {
                        continue
                    }
                    // MapBox layers get no raster overlay. Only an active one starts the vector
                    // provider and is marked used, so an inactive copy leaves a later area free to
                    // start it.
                    if (layer.isMapBox) {
                        if (layer.isActive) {
                            LogUtil.logD("loading mapbox offline layer: ${layer.name}")
                            turnOnMapBoxOfflineProvider(layer)
                            usedShapeFileLayerIds.add(layer.id!!)
                        }
                        continue
                    }
                    usedShapeFileLayerIds.add(layer.id!!)
                    if (mMap != null) {
                        // The provider is given only areas that are not synchronizable, or
                        // synchronizable and downloaded and not vector caches, so it never reads
                        // undownloaded or vector caches.
                        val tileProvider: TileProvider = TileProviders.getLocalMapTileProvider(
                            mContext,
                            layer,
                            mOfflineAreas!!.filter { !(it.isSynchronizable && (!it.isDownloaded || it.isVectorCache)) }.toTypedArray(),
                            null)
                        var overlay = mMap.addTileOverlay(
                            TileOverlayOptions().fadeIn(true).tileProvider(tileProvider)
                                .zIndex(layer.drawOrder.toFloat())
                        )
                        if (overlay != null) {
                            // Visibility comes from isActive before the flag is changed below, so
                            // an active basemap's overlay starts out visible.
                            overlay.isVisible = layer.isActive
                            // Initially hide base maps so they dont overlap
                            if (layer.getType() == 5) {
                                hmOfflineBasemapOverlays[layer.id!!] = overlay
                                // For example, an active type-5 layer with overlayLayerId 42 sets
                                // turnOnLayer to 42, and a later layer with id "42" is then
                                // registered as a basemap and marked inactive.
                                if (layer.isActive &&  layer.overlayLayerId != null && layer.overlayLayerId!! > 0) {
                                    turnOnLayer = layer.overlayLayerId!!
                                }
                                layer.isActive = false
                            }
                            if (turnOnLayer != null && turnOnLayer!! > 0 && turnOnLayer.toString() ==  layer.id) {
                                layer.isActive = false
                               hmOfflineBasemapOverlays[layer.id!!] = overlay
                            }
                            // Vendor objects follow the layer's active state, the same rule
                            // toggleLayer applies later.
                            if (layer.vendorId != null) {
                                if (layer.isActive) {
                                    mMapWrapper.addVendorObjects(layer.vendorId!!)
                                }
                                else {
                                    mMapWrapper.removeVendorObjects(layer.vendorId!!)
                                }
                            }
                            LogUtil.logD("loading local tile layer: ${layer.name}")
                            tileOverlays.add(overlay)
                            hmOfflineLayerOverlays[layer.id!!] = overlay
                        }
                    }
                    // Also tries the layer's own shape file path with no area id, which adds a
                    // second table entry when that file exists too.
                    if (layer.hasShapeFile()) loadShapeFile(layer)
                }
            }
        }
        // The shade sits at zIndex 499 with no stroke, so it draws over overlays with a lower
        // zIndex and dims everything outside the holes.
        mSemiTransparentWhiteOverlay = PolygonOptions()
            .zIndex(499f)
            .strokeWidth(0f)
            .fillColor(
                ContextCompat.getColor(mContext, R.color.cache_overlay_semi_transparent)
            )
        // Define outer rectangle
        val outerRectPoints = ArrayList<LatLng>()
        // The points at longitude 0.0 split each edge so that it spans the world instead of taking
        // the short way across the 180° meridian between -179.99 and 179.99; latitude stops at ±85
        // because Web Mercator maps cannot show the poles.
        outerRectPoints.add(LatLng(85.0, -179.99))
        outerRectPoints.add(LatLng(85.0, 0.0))
        outerRectPoints.add(LatLng(85.0, 179.99))
        outerRectPoints.add(LatLng(-85.0, 179.99))
        outerRectPoints.add(LatLng(-85.0, 0.0))
        outerRectPoints.add(LatLng(-85.0, -179.99))
        mSemiTransparentWhiteOverlay?.addAll(outerRectPoints)
        for (offlineArea in mOfflineAreas!!) {
            // Each eligible area's visible region becomes a hole, so only the cached areas show
            // undimmed; the same eligibility rule as the layer loop applies.
            if (offlineArea.visibleRegion != null && (!offlineArea.isSynchronizable() || (offlineArea.isSynchronizable() && offlineArea.isDownloaded))) {
                val innerRectPoints = ArrayList<LatLng>()
                innerRectPoints.add(LatLng(offlineArea.visibleRegion!!.farLeft.latitude, offlineArea.visibleRegion!!.farLeft.longitude))
                innerRectPoints.add(LatLng(offlineArea.visibleRegion!!.farRight.latitude, offlineArea.visibleRegion!!.farRight.longitude))
                innerRectPoints.add(LatLng(offlineArea.visibleRegion!!.nearRight.latitude, offlineArea.visibleRegion!!.nearRight.longitude))
                innerRectPoints.add(LatLng(offlineArea.visibleRegion!!.nearLeft.latitude, offlineArea.visibleRegion!!.nearLeft.longitude))
                mSemiTransparentWhiteOverlay?.addHole(innerRectPoints)
            }
        }
        // The camera moves only if at least one area has a visible region.
        if (mOfflineAreas!!.any { it.visibleRegion != null }) {
            zoomToOfflineCacheArea()
        }
        if (mSemiTransparentWhiteOverlay != null) {
            mPolygonCachePerimeter = mMap?.addPolygon(mSemiTransparentWhiteOverlay!!)
        }
        // Turn on either the first basemap (or mapbox vector) when we add the offline layer.
        if (!isBaseMapVisible() && hmOfflineBasemapOverlays.isNotEmpty()) {
            turnOnOfflineBasemap(hmOfflineBasemapOverlays.keys.first().toInt())
        }
        return this
    }


    /**
     * Runs when the object is built, before add(), so map clicks reach onMapClick even before any
     * overlay exists; the constructor parameters shadow the properties and are copied in here.
     */
    init {
        this.mMap = mMap
        this.mMapWrapper = mMapWrapper
        this.mContext = mContext
        this.mOfflineAreas = mOfflineAreas
        this.mListener = mListener
        tileOverlays = ArrayList()
        groundOverlays = ArrayList()
        shapeFiles = ArrayList()
        cachedLayers = HashMap()
        hmOfflineBasemapOverlays = HashMap()
        hmOfflineLayerOverlays = HashMap()

        shapeFilesFixUp = "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Mercator_Auxiliary_Sphere\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Standard_Parallel_1\",0.0],PARAMETER[\"Auxiliary_Sphere_Type\",0.0],UNIT[\"Meter\",1.0]]"

        mMap?.setOnMapClickListener(this)

    }

    /**
     * Shape file path is built from the area's remote id. On success a [layer, table] pair is
     * added; any exception, including from writing the .prj, is logged and the file is skipped.
     */
    private fun loadShapeFile(layer: Layer, cachedBasemap: CachedBasemap) {
        val shapeFile = File(layer.getShapeFilePath(mContext, cachedBasemap.remoteId!!))
        if (shapeFile.exists()) {
            try {
                // The .prj path is the .shp path with ".shp" replaced, and it is written before
                // the table is opened, so the table reads this projection.
                FileUtil.writeStringToFile(shapeFilesFixUp, shapeFile.path.replace(".shp", ".prj"))
                // create the ShapefileFeatureTable
                val shapefileFeatureTable = ShapefileFeatureTable(
                    layer.getShapeFilePath(mContext, cachedBasemap.remoteId!!)
                )
                shapeFiles.add(arrayOf(layer, shapefileFeatureTable))
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(e.message)
                LogUtil.e("Could not load shape file")
                LogUtil.e(File(
                    layer.getShapeFilePath(mContext, cachedBasemap.remoteId!!)
                ).exists().toString() + " exists but Could not load shape file. ")
            }
        } else {
            LogUtil.e(
                layer.getShapeFilePath(
                    mContext, cachedBasemap.remoteId!!
                ) + " does not exist"
            )
        }
    }
    /**
     * Same as loadShapeFile but for synchronizable areas, using getNewShapeFilePath with the
     * area's local id.
     */
    private fun loadSynchronizableShapeFile(layer: Layer, cachedBasemap: CachedBasemap) {
        val shapeFile = File(layer.getNewShapeFilePath(mContext, cachedBasemap.localId!!))
        if (shapeFile.exists()) {
            try {
                FileUtil.writeStringToFile(shapeFilesFixUp, shapeFile.path.replace(".shp", ".prj"))
                // create the ShapefileFeatureTable
                val shapefileFeatureTable = ShapefileFeatureTable(
                    layer.getNewShapeFilePath(mContext, cachedBasemap.localId!!)
                )
                shapeFiles.add(arrayOf(layer, shapefileFeatureTable))
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(e.message)
                LogUtil.e("Could not load shape file")
                LogUtil.e(File(
                    layer.getNewShapeFilePath(mContext, cachedBasemap.localId!!)
                ).exists().toString() + " exists but Could not load shape file. ")
            }
        } else {
            LogUtil.e(
                layer.getNewShapeFilePath(
                    mContext, cachedBasemap.localId!!
                ) + " does not exist"
            )
        }
    }
    /**
     * Variant with no area id, used for layers whose shape file path does not depend on an area.
     */
    private fun loadShapeFile(layer: Layer) {
        val shapeFile = File(layer.getShapeFilePath(mContext))
        if (shapeFile.exists()) {
            try {
                FileUtil.writeStringToFile(shapeFilesFixUp, shapeFile.path.replace(".shp", ".prj"))
                // create the ShapefileFeatureTable
                val shapefileFeatureTable = ShapefileFeatureTable(layer.getShapeFilePath(mContext))
                shapeFiles.add(arrayOf(layer, shapefileFeatureTable))
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(e.message)
                LogUtil.e("Could not load shape file")
                LogUtil.e(File(layer.getShapeFilePath(mContext)).exists().toString() + " exists but Could not load shape file. ")
            }
        } else {
            LogUtil.e(layer.getShapeFilePath(mContext) + " does not exist")
        }
    }

    /**
     * Returns quietly when the point or areas are null. Synchronizable areas not yet downloaded
     * are dropped; active vector layers come from the remaining vector caches, and the style name
     * falls back to an empty string when no downloaded vector cache has a MapBox basemap.
     */
    private fun findFeaturesNearBy(
        latLng: LatLng?,
        zoom: Double,
        cachedBasemaps: Array<CachedBasemap>?
    ) {
        if (latLng == null || cachedBasemaps == null) {
            return
        }
        val availCaches = cachedBasemaps.filter {
            !(it.isSynchronizable && !it.isDownloaded)
        }.toTypedArray()

        // get the active vector layers of the available vector caches
        val vectorLayersInCaches = getVectorLayersInCaches(availCaches.filter { it.isVectorCache }.toTypedArray())
        val vectorOverlays = vectorLayersInCaches.filter { it.isActive }.toTypedArray()
        val cachedMapboxStyle = getCachedMapboxStyle(cachedBasemaps) ?: ""
        mListener.findFeaturesNearBy(
            latLng,
            zoom,
            availCaches,
            vectorOverlays,
            cachedMapboxStyle,
            shapeFiles
        )
    }

    /**
     * Frames every area that has a visible region, centring on the combined bounds. Zoom is one
     * level below the smallest area min zoom, starting from 21: areas with min zooms 12 and 14
     * give zoom 11. If no area has a region, builder.build() throws.
     */
    private fun zoomToOfflineCacheArea() {
        if (mOfflineAreas == null) return
        var minZoom = 21

        //Get bounds so we can set the map view to our region bounds
        val builder = LatLngBounds.builder()
        for (offlineArea in mOfflineAreas) {
            if (offlineArea.visibleRegion != null) {
                builder.include(offlineArea.visibleRegion!!.latLngBounds.northeast)
                builder.include(offlineArea.visibleRegion!!.latLngBounds.southwest)
                if (offlineArea.minZoom < minZoom) minZoom = offlineArea.minZoom
            }
        }
        val bounds = builder.build()

        val cameraPosition = CameraPosition.Builder()
            .target(bounds.center)
            .zoom(minZoom - 1.0f)
            .bearing(0f)
            .tilt(0f)
            .build()

        mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null)
    }

    /**
     * Fits the bounds with padding from MapController at 0.20, then, once that finishes, animates
     * again to the same target and zoom with a 60° tilt; a cancelled first animation skips the
     * tilt.
     */
    private fun zoomToOfflineCacheBounds(zoomToBounds: LatLngBounds) {
        val latLngBoundsPadding = MapController.getLatLngBoundsPadding(
            mContext,
            .20f
        )
        mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomToBounds, latLngBoundsPadding), 1000,
            object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    val cameraPosition = CameraPosition.Builder()
                        .target(mMap!!.cameraPosition.target)
                        .zoom(mMap!!.cameraPosition.zoom)
                        .bearing(0f)
                        .tilt(60f)
                        .build()
                    mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null)
                }

                override fun onCancel() {}
            })
    }

    /**
     * Hides all raster basemaps first. A MapBox layer starts the vector provider; any other id,
     * including one missing from cachedLayers, stops the provider and shows the raster overlay
     * with that id if one exists. The map type is then matched to the layer.
     */
    override fun turnOnOfflineBasemap(basemapTypeId: Int) {
        hideBasemapOverlays()
        cachedLayers[basemapTypeId.toString()]?.apply {
            // turn on mapbox
            if (isMapBox) {
                turnOnMapBoxOfflineProvider(this)
            }
            // turn on raster
            else {
                turnOffMapBoxOfflineProvider()
                hmOfflineBasemapOverlays[basemapTypeId.toString()]?.isVisible = true
            }
        } ?: run {
            turnOffMapBoxOfflineProvider()
            hmOfflineBasemapOverlays[basemapTypeId.toString()]?.isVisible = true
        }
        setGoogleMapType(cachedLayers[basemapTypeId.toString()])
    }

    private fun hideBasemapOverlays() {
        hmOfflineBasemapOverlays.values.toList().forEach { overlay ->
            overlay.isVisible = false
        }
    }

    /**
     * Clearing the field lets isBaseMapVisible report no vector basemap and lets the next turn-on
     * build a fresh provider.
     */
    private fun turnOffMapBoxOfflineProvider() {
        if (offlineMapBoxProvider != null) {
            // remove the overlay which houses the tile provider
            offlineMapBoxProvider!!.remove()
        }
        offlineMapBoxProvider = null
    }

    /**
     * Returns early if the provider already serves this layer id. Otherwise it gathers vector
     * layers from all areas, replaces any old provider, and adds an overlay at zIndex -1 so the
     * vector map draws below overlays with zIndex 0 or more.
     */
    private fun turnOnMapBoxOfflineProvider(layer: Layer) {
        if (offlineMapBoxProvider != null && offlineMapBoxProvider!!.layer!!.id == layer.id) {
            // already added and turned on
            return
        }
        if (mOfflineAreas == null) {
            return
        }
        val vectorLayers: ArrayList<Layer> = getVectorLayersInCaches(mOfflineAreas)
        turnOffMapBoxOfflineProvider()
        offlineMapBoxProvider = MapBoxOfflineTileProvider.newInstance(mMapWrapper, layer, mOfflineAreas, vectorLayers)
        // add a tile overlay backed by the provider to the map and link it to the provider
        if (offlineMapBoxProvider != null && mMap != null) {
            val tileOverlay = mMap.addTileOverlay(
                TileOverlayOptions()
                    .tileProvider(offlineMapBoxProvider)
                    .zIndex(-1f)
            )
            if (tileOverlay != null) {
                // Links the overlay back to the provider, so that the provider's remove() can take
                // it off the map.
                offlineMapBoxProvider!!.setOverlay(tileOverlay)
            }
        }
    }

    /**
     * Returns the server layer name of the first MapBox basemap layer in a downloaded vector
     * cache, in array order, or null if there is none.
     */
    private fun getCachedMapboxStyle(cachedBasemaps: Array<CachedBasemap>): String? {
        for (cachedBasemap in cachedBasemaps) {
            if (cachedBasemap.isVectorCache && cachedBasemap.isDownloaded) {
                for (layer in cachedBasemap.layers!!) {
                    if (layer.isBasemap && layer.isMapBox) {
                        return layer.getServerLayerName()
                    }
                }
            }

        }
        return null
    }

   /**
    * Collects non-basemap layers from downloaded vector caches, along with their child overlay
    * layers, deduplicated by id and with children flagged as overlays. Overlay and label layers
    * resolved through the Listener are also flagged and appended whenever the lookup finds them.
    */
   private fun getVectorLayersInCaches(cachedBasemaps: Array<CachedBasemap>): ArrayList<Layer> {
        val layers: ArrayList<Layer> = ArrayList()
        val ids: ArrayList<String?> = ArrayList()
        for (cachedBasemap in cachedBasemaps) {
            if (cachedBasemap.isVectorCache && cachedBasemap.isDownloaded) {
                for (layer in cachedBasemap.layers!!) {
                    if (!layer.isBasemap && !ids.contains(layer.getId())) {
                        ids.add(layer.getId())
                        layers.add(layer)
                    }
                    //layer overlays
                    val childLayers: MutableList<Layer?>? = layer.overlayLayers
                    if (childLayers != null) {
                        for (childLayer in childLayers) {
                            if (childLayer != null) {
                                if (!childLayer.isBasemap && !ids.contains(childLayer.getId())) {
                                    childLayer.isOverlay = true
                                    ids.add(childLayer.getId())
                                    layers.add(childLayer)
                                }
                            }
                        }
                    }
                    if (layer.overlayLayerId != null && layer.overlayLayerId!! > 0) {
                        val overlayLayer = mListener.getLayerById(layer.overlayLayerId.toString())
                        if (overlayLayer != null) {
                            overlayLayer.isOverlay = true
                            ids.add(overlayLayer.getId())
                            layers.add(overlayLayer)
                        }
                    }
                    if (layer.vectorStyleLabelsOverlayId != null && layer.vectorStyleLabelsOverlayId!! > 0) {
                        val labelsLayer = mListener.getLayerById(layer.vectorStyleLabelsOverlayId.toString())
                        if (labelsLayer != null) {
                            labelsLayer.isOverlay = true
                            ids.add(labelsLayer.getId())
                            layers.add(labelsLayer)
                        }
                    }
                }
            }
        }
        return layers
    }

    /**
     * Null means no cached layer for the id, so the map type and style are left as they are.
     */
    private fun setGoogleMapType(layer: Layer?) {
        if (layer == null) return
        // Match the Google map type to the kind of basemap
        if (layer.isMapBoxVector) {
            mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        } else {
            mMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        }
        // Applies the no-labels style from resources to either map type; a null result (no map) or
        // false is only logged.
        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            val success = mMap?.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    mContext, R.raw.gms_no_labels_style
                )
            )

            if (success == null || success == false) {
                LogUtil.d("Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the tapped point and the current camera zoom; with no map or camera nothing is sent.
     */
    override fun onMapClick(latLng: LatLng) {
        mMap?.cameraPosition?.let {
                findFeaturesNearBy(
                    latLng,
                    it.zoom.toDouble(),
                    mOfflineAreas
                )

        }
    }

    override fun hide() {}


    /**
     * Callers set layer.isActive before calling, because overlay visibility and vendor objects
     * follow that flag. Non-basemap layers are also forwarded to a running MapBox provider so its
     * vector rendering matches.
     */
    fun toggleLayer(layer: Layer) {
        this.hmOfflineLayerOverlays[layer.id]?.isVisible = layer.isActive
        // Special case for vendor layers
        if (layer.vendorId != null) {
            if (layer.isActive) {
                mMapWrapper.addVendorObjects(layer.vendorId!!)
            } else {
                mMapWrapper.removeVendorObjects(layer.vendorId!!)
            }
        }
        if (!layer.isBasemap) {
            offlineMapBoxProvider?.toggleLayer(layer)
        }
    }
    /**
     * True if any raster basemap overlay is visible or a MapBox provider exists, whether or not
     * its overlay was added.
     */
    private fun isBaseMapVisible(): Boolean {
        var isRasterBaseMapVisible = false
        hmOfflineBasemapOverlays.forEach { (_, u) ->
            isRasterBaseMapVisible = isRasterBaseMapVisible || u.isVisible
        }
        return isRasterBaseMapVisible || offlineMapBoxProvider != null
    }

    companion object {
        private const val BBOX_PADDING = 500
    }
}
