/*
 * Bridges the saved-content list screens (GlobalDataFragment and its child carousels) to
 * MainActivity. Each query or action the fragments raise is sent on to the activity's data model,
 * its savedContentController, its offline maps manager or the static MapController. The activity
 * is reached only through a weak reference, which every method resolves first. When the activity
 * has been collected, queries fall back to null, an empty list, zero or true, and actions do
 * nothing. Cache methods combine flag changes on CachedBasemap with download cancellation, and
 * bulk deletes build content URIs before handing each one to the activity.
 */
package com.mobile.basemap.listeners

import android.content.ContentUris
import android.net.Uri
import android.os.Parcelable

import androidx.fragment.app.FragmentManager

import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MapObjectLocation
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.OfflineMapsCarouselFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.utils.TimeUtil

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * One instance serves both listener interfaces. The constructor argument is wrapped at once, so no
 * strong reference to the activity is kept.
 */
class SavedContentFragmentListener(activity: MainActivity) : GlobalDataFragment.Listener, IFragmentListener {
    /**
     * A WeakReference lets the listener outlive the activity without keeping it in memory. Every
     * member must therefore handle get() returning null.
     */
    private val activityRef: WeakReference<MainActivity>
    init {
        activityRef = WeakReference(activity)
    }

    /**
     * Returns null, not an empty list, when the activity is gone, so callers can tell "no data
     * source" apart from "no boundaries".
     */
    override fun getMapBoundaries(): MutableList<MapBoundary>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.allMapBoundaries
    }

    /**
     * The return type is non-null, so the fallback is an empty read-only list made with toList()
     * rather than null.
     */
    override fun getPaginationMapBoundaries(offset: Int, orderBy: String): List<MapBoundary> {
        val activity = activityRef.get() ?: return ArrayList<MapBoundary>().toList()
        return activity.mDataModel.getPaginationMapBoundaries(offset, orderBy)
    }

    /**
     * The objectIds string is passed through unchanged. Its format is whatever the data model's
     * overload expects.
     */
    override fun getPaginationMapBoundaries(objectIds: String): List<MapBoundary> {
        val activity = activityRef.get() ?: return ArrayList<MapBoundary>().toList()
        return activity.mDataModel.getPaginationMapBoundaries(objectIds)
    }

    /**
     * Regular markers and hunt stands come from the same paged query. Here the hunt-stand flag is
     * false and the caller's huntStandIds filter is passed along.
     */
    override fun getMarkers(offset: Int, markerTypeIds: String, huntStandIds: String, orderBy: String): List<MarkerModel>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.getPaginationMarkers(offset, markerTypeIds, huntStandIds, false, orderBy)
    }

    override fun getMarkers(objectIds: String): List<MarkerModel>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.getPaginationMarkers(objectIds)
    }

    /**
     * Hunt stands reuse getPaginationMarkers with the flag set to true and an empty huntStandIds
     * filter, since the flag alone selects them.
     */
    override fun getHuntStands(offset: Int, markerTypeIds: String, orderBy: String): List<MarkerModel>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.getPaginationMarkers(offset, markerTypeIds, "", true, orderBy)
    }

    override fun getMeasurements(): MutableList<Measurement>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.allMeasurements
    }

    override fun getPaginationMeasurements(offset: Int, orderBy: String): List<Measurement>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.getPaginationMeasurements(offset, orderBy)
    }

    override fun getPaginationMeasurements(objectIds: String): List<Measurement>? {
        val activity = activityRef.get() ?: return null
        return activity.mDataModel.getPaginationMeasurements(objectIds)
    }

    /**
     * The list is hidden even when mapBoundary is null. With a boundary, the activity records it
     * as active before MapController switches the map to it.
     */
    override fun onMapBoundaryClick(mapBoundary: MapBoundary?) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            mapBoundary?.let { boundary ->
                activity.setActiveMapBoundary(boundary)
                MapController.setMap(boundary)
            }
        }
    }

    /**
     * Delegates to savedContentController, which also receives a null marker unchanged.
     */
    override fun onCarouselMarkerClick(markerModel: MarkerModel?) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onCarouselMarkerClick(markerModel) }
    }

    /**
     * Yields null when the activity is gone, like the other nullable getters here.
     */
    override val images: List<ImageModel>?
        get() {
            val activity = activityRef.get()
            return if (activity == null) null else activity.mDataModel.allPhotos
        }

    override fun getPaginationImages(offset: Int, orderBy: String): List<ImageModel>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getPaginationImages(offset, orderBy)
    }

    override fun getPaginationImages(objectIds: String): List<ImageModel>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getPaginationImages(objectIds)
    }

    override fun onImageCarouselClick(imageModel: ImageModel?) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onImageCarouselClick(imageModel) }
    }

    override fun getCachedMapsOrdered(orderBy: String): List<CachedBasemap>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getCachedMapsOrdered(orderBy)
    }

    /**
     * Hides the list, turns the location lock off and centres the map on the measurement. The
     * shape is added as a server object only when saved map content is not being shown, so it
     * still appears on the map when that display is switched off.
     */
    override fun onMeasurementClick(item: Measurement?) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            MapController.lockOnMyLocation(false)
            MapController.centerOn(item)
            if (!it.mDataModel.shouldShowSavedMapContent()) {
                MapController.addServerObject(item)
            }
        }
    }

    /**
     * Leaves compass mode first if it is active, then turns off the location lock. In online map
     * mode the click goes to savedContentController. Otherwise the map is only centred on the
     * cache.
     */
    override fun onCachedMapClick(item: CachedBasemap?) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            if (it.bottomNavigationController.isInCompassMode()) {
                it.bottomNavigationController.returnFromCompassMode()
            }
            MapController.lockOnMyLocation(false)
            if (it.isOnlineMapMode) {
                it.savedContentController.onOfflineCacheMapClick(item)
            } else {
                MapController.centerOn(item)
            }
        }
    }

    /**
     * Forwards the cache and editMode flag to the activity, which decides how to show the detail
     * screen.
     */
    override fun showOfflineCacheDetailFragment(cachedBasemap: CachedBasemap?, editMode: Boolean) {
        val activity = activityRef.get()
        activity?.let { it.showOfflineCacheDetailFragment(cachedBasemap ?: return, editMode) }
    }

    /**
     * Single-object lookups by content URI. The result is null when the activity is gone or when
     * the data model finds nothing.
     */
    override fun getMapBoundary(uri: Uri): MapBoundary? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getMapBoundary(uri)
    }

    override fun getMarkerModel(uri: Uri): MarkerModel? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getMarkerModel(uri)
    }

    override fun getMeasurement(uri: Uri): Measurement? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getMeasurement(uri)
    }

    /**
     * All tracks at once, whereas the two overloads below page through them or select them by ids.
     */
    override fun getTracks(): MutableList<Track>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.tracks
    }

    override fun getPaginationTracks(offset: Int, orderBy: String): List<Track>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getPaginationTracks(offset, orderBy)
    }

    override fun getPaginationTracks(objectIds: String): List<Track>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getPaginationTracks(objectIds)
    }

    override fun getTrack(uri: Uri): Track? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getTrack(uri)
    }

    override fun onTrackClick(track: Track?) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onTrackClick(track) }
    }

    /**
     * The URI decides what is removed. The bulk deletes further down build such URIs and call the
     * same activity method.
     */
    override fun delete(uri: Uri) {
        val activity = activityRef.get()
        activity?.let { it.delete(uri) }
    }

    /**
     * Unlike the other update methods, this one passes an extra flag (true) to the data model's
     * updateTrack.
     */
    override fun updateTrack(track: Track) {
        val activity = activityRef.get()
        activity?.let { it.mDataModel.updateTrack(track, true) }
    }

    override fun updateMeasurement(measurement: Measurement) {
        val activity = activityRef.get()
        activity?.let { it.mDataModel.updateMeasurement(measurement) }
    }

    /**
     * Persists the boundary, then refreshes the activity's current boundary if it is the same
     * object by id. Example: current id 7 and updated id 7, so the reference is replaced; updated
     * id 9 leaves it alone. With no current boundary only the save happens.
     */
    override fun updateMapBoundary(mapBoundary: MapBoundary) {
        val activity = activityRef.get()
        activity?.let {
            it.mDataModel.updateMap(mapBoundary)
            if (it.mCurrentMapBoundary == null) {
                return@let
            }
            if (it.mCurrentMapBoundary?.id == mapBoundary.id) {
                it.mCurrentMapBoundary = mapBoundary
            }
        }
    }

    override fun updateImageModel(imageModel: ImageModel) {
        val activity = activityRef.get()
        activity?.let { it.mDataModel.updateImage(imageModel) }
    }

    override fun updateMarkerModel(markerModel: MarkerModel) {
        val activity = activityRef.get()
        activity?.let { it.mDataModel.updateMarker(markerModel) }
    }

    /**
     * Closes the list before opening the marker detail screen, so the two do not overlap.
     */
    override fun onEditCarouselMarker(markerModel: MarkerModel) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            it.showMarkerDetailFragment(markerModel, false, false, false)
        }
    }

    /**
     * Closes the list, then opens the photo detail screen for the image.
     */
    override fun onEditCarouselImageMarker(imageModel: ImageModel) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            it.showPhotoDetailsFragment(imageModel, false, false, false, false)
        }
    }

    override fun getImageModel(uri: Uri): ImageModel? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getImage(uri)
    }

    override fun getCachedBaseMap(uri: Uri): CachedBasemap? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.getCachedBaseMap(uri)
    }

    /**
     * Removal of the cache is left entirely to the activity.
     */
    override fun onDeleteCachedMap(cachedBasemap: CachedBasemap?) {
        val activity = activityRef.get()
        activity?.let { it.onDeleteCachedMap(cachedBasemap ?: return) }
    }

    /**
     * Removes the cache's map polygon even when cachedBasemap is null. State is then read from the
     * offline maps manager's own copy, looked up by localId, rather than from the passed object.
     * Only synchronizable caches go further.
     */
    override fun onCancelCachedMap(cachedBasemap: CachedBasemap?) {
        val activity = activityRef.get()
        if (activity != null) {
            MapController.removeCacheMapBoxPolygon(cachedBasemap)
            if (cachedBasemap == null) {
                return
            }
            val cacheByLocalId = activity.offlineMapsManager.getCacheByLocalId(cachedBasemap.localId)
            if (cacheByLocalId == null) {
                return
            }
            if (cacheByLocalId.isSynchronizable) {
                // A Mapbox download and a service download are cancelled separately. A service
                // download counts as running only below full progress: 0.4 is cancelled, while 1.0
                // is finished and skipped.
                if (cacheByLocalId.isDownloadingMapbox) {
                    OfflineCacheManager.cancelDownload(activity.applicationContext)
                }
                if (cacheByLocalId.isDownloading && cacheByLocalId.downloadProgress < 1.0) {
                    DownLoadService.cancelDownloadCache()
                }
                // After cancelling, the manager is told, the global downloading flag is cleared
                // and the carousel's adapter is reset so the list reflects the change.
                activity.offlineMapsManager.onCancelDownload(cacheByLocalId.localId)
                BaseMap.isDownloadingCache = false
                val fragmentManager: FragmentManager? = activity.fragmentManager
                // The tags must match those used when the fragments were added. If either lookup
                // fails, the refresh is quietly skipped.
                val globalDataFragment: GlobalDataFragment? = fragmentManager?.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment
                if (globalDataFragment != null) {
                    val carouselFragment: OfflineMapsCarouselFragment? = globalDataFragment.getChildFragmentManager().findFragmentByTag("OfflineMapsCarouselFragment") as? OfflineMapsCarouselFragment
                    if (carouselFragment != null) {
                        carouselFragment.setAdapter()
                    }
                }
            }
        }
    }

    /**
     * Removes the polygon, then reloads the cache record by localId. Synchronizable caches are not
     * deleted: their downloaded data is marked for clearing while the record stays.
     * Non-synchronizable caches are deleted through the activity.
     */
    override fun onLocalDeleteCachedMap(cachedBasemap: CachedBasemap) {
        val activity = activityRef.get()
        activity?.let {
            MapController.removeCacheMapBoxPolygon(cachedBasemap)
            val storedCache = it.dataModel.getCachedMapById(cachedBasemap.localId)
            if (storedCache.isSynchronizable) {
                if (storedCache.isDownloading) {
                    DownLoadService.cancelDownloadCache()
                }

                // Resets progress to empty (0.0 progress, 0 bytes). It also flags the record as
                // needing clearing, local-only delete and download-disabled, and tags updatedFrom.
                storedCache.isDownloading = false
                storedCache.isDownloaded = false
                storedCache.downloadProgress = 0.0
                storedCache.downloadedBytes = 0
                if (storedCache.isDownloadingMapbox) {
                    OfflineCacheManager.cancelDownload(activity.applicationContext)
                }
                storedCache.isNeedsToBeCleared = true
                storedCache.isLocalDeleteOnly = true
                storedCache.isDownloadEnabled = false
                storedCache.updatedFrom = "onLocalDelete"
                // The cleared record is saved before the manager cancels the download and
                // enqueueCache runs, in that order.
                it.dataModel.updateCachedMap(storedCache)
                activity.offlineMapsManager.onCancelDownload(storedCache.localId)
                activity.offlineMapsManager.enqueueCache(activity)
            } else {
                activity.onDeleteCachedMap(cachedBasemap)
            }
        }
    }

    override fun deleteImage(imageModel: ImageModel) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.deleteImage(imageModel) }
    }

    /**
     * Forwarded to savedContentController.
     */
    override fun onTapEvent() {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onTapEvent() }
    }

    /**
     * Starts the activity's sync. onOfflineCacheRepeat also calls it after replacing a cache.
     */
    override fun triggerSync() {
        val activity = activityRef.get()
        activity?.let { it.triggerSync() }
    }

    /**
     * Closes the list, then lets the activity move to the object.
     */
    override fun onGoToMarker(markerModel: IBasemapObject) {
        val activity = activityRef.get()
        activity?.let {
            it.hideGlobalDataFragment()
            it.goToMarker(markerModel)
        }
    }

    /**
     * If the saved-content dialog status is false, the dialog is shown and isChecked is ignored,
     * so the stored setting is unchanged. Otherwise the setting is stored, and map data is loaded
     * (on) or map content is removed (off), each with an analytics event.
     */
    override fun onSavedContentSwitch(isChecked: Boolean) {
        val activity = activityRef.get()
        activity?.let {
            if (!it.mDataModel.loadSavedContentDialogStatus()) {
                it.launchSavedContentDialog()
            } else {
                it.mDataModel.savedMapContentOn(isChecked)
                if (isChecked) {
                    it.loadMapData()
                    BaseMapAnalytics.newCountlyEvent("ON", "ON", "Saved Content")
                } else {
                    MapController.removeContent()
                    BaseMapAnalytics.newCountlyEvent("OFF", "OFF", "Saved Content")
                }
            }
        }
    }

    /**
     * Defaults to true when the activity is gone, the opposite of the null or zero fallbacks used
     * elsewhere.
     */
    override fun shouldShowSavedContent(): Boolean {
        val activity = activityRef.get() ?: return true
        return activity.savedContentController.shouldShowSavedContent()
    }

    /**
     * Both calls below go straight to savedContentController, whose onOfflineCacheMapClick is also
     * used by onCachedMapClick in online mode.
     */
    override fun onOfflineCacheMapClick(cachedBasemap: CachedBasemap?) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onOfflineCacheMapClick(cachedBasemap) }
    }

    override fun onOfflineCacheDownload(cachedBasemap: CachedBasemap?) {
        val activity = activityRef.get()
        activity?.let { it.savedContentController.onOfflineCacheDownload(cachedBasemap) }
    }

    /**
     * Saving and re-rendering a cache are left to the activity.
     */
    override fun onSaveBasemapCache(cachedBasemap: CachedBasemap?) {
        val activity = activityRef.get()
        activity?.let { it.onSaveBasemapCache(cachedBasemap) }
    }

    override fun reRenderCachedMap(cachedBasemap: CachedBasemap) {
        val activity = activityRef.get()
        activity?.let { it.reRenderCachedMap(cachedBasemap) }
    }

    /**
     * Hides the global data fragment without any other change.
     */
    override fun onTearDownGlobalDataFragment() {
        val activity = activityRef.get()
        activity?.let { it.hideGlobalDataFragment() }
    }

    /**
     * Repeats a cache by building a new record from the old region, zoom range, layers, name and
     * resolution, with 0 as the seventh argument. Image references are copied, and both timestamps
     * are set to the current UTC time. The new record is marked synchronizable and
     * download-enabled.
     */
    override fun onOfflineCacheRepeat(cachedBasemap: CachedBasemap) {
        val activity = activityRef.get()
        activity?.let {
            val newCachedBasemap = CachedBasemap.newInstance(cachedBasemap.visibleRegion,
                    cachedBasemap.minZoom,
                    cachedBasemap.maxZoom,
                    cachedBasemap.layersIds,
                    cachedBasemap.layers,
                    cachedBasemap.name,
                    0,
                    cachedBasemap.resolution)
            newCachedBasemap.isSynchronizable = true
            newCachedBasemap.created = TimeUtil.currentTimeUtc()
            newCachedBasemap.updated = TimeUtil.currentTimeUtc()
            newCachedBasemap.localImageUri = cachedBasemap.localImageUri
            newCachedBasemap.photoId = cachedBasemap.photoId
            newCachedBasemap.imageUrl = cachedBasemap.imageUrl
            newCachedBasemap.isDownloadEnabled = true

            // The new record is added before the old one is deleted, so the cache list is never
            // missing both. Sync is then triggered.
            it.dataModel.addCachedMap(newCachedBasemap)
            it.onDeleteCachedMap(cachedBasemap)
            it.triggerSync()
        }
    }

    /**
     * Each location getter returns a fresh empty ArrayList when the activity is gone, so callers
     * always receive a mutable list.
     */
    override val markerLocations: java.util.ArrayList<MapObjectLocation>
        get() {
            val activity = activityRef.get()
            return if (activity == null) java.util.ArrayList() else activity.mDataModel.markerLocations
        }

    override val mapBoundaryLocations: java.util.ArrayList<MapObjectLocation>
        get() {
            val activity = activityRef.get()
            return if (activity == null) java.util.ArrayList() else activity.mDataModel.mapBoundaryLocations
        }

    override val imageLocations: java.util.ArrayList<MapObjectLocation>
        get() {
            val activity = activityRef.get()
            return if (activity == null) java.util.ArrayList() else activity.mDataModel.imageLocations
        }

    override val trackLocations: java.util.ArrayList<MapObjectLocation>
        get() {
            val activity = activityRef.get()
            return if (activity == null) java.util.ArrayList() else activity.mDataModel.trackLocations
        }

    override val shapeLocations: java.util.ArrayList<MapObjectLocation>
        get() {
            val activity = activityRef.get()
            return if (activity == null) java.util.ArrayList() else activity.mDataModel.shapeLocations
        }

    /**
     * Returns every cached map, with no ordering; getCachedMapsOrdered handles the sorted case.
     */
    override fun getAllCachedBasemaps(): List<CachedBasemap>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.allCachedMaps
    }

    /**
     * Marker types come straight from the data model, or null when the activity is gone.
     */
    override fun getMarkerTypes(): MutableList<MarkerType>? {
        val activity = activityRef.get()
        return if (activity == null) null else activity.mDataModel.markerTypes
    }

    /**
     * These three calls use safe calls and do nothing when the activity is gone.
     */
    override fun setBottomSheetState(state: Int) {
        val activity = activityRef.get()
        activity?.setBottomSheetState(state)
    }

    override fun showBottomSheet() {
        val activity = activityRef.get()
        activity?.showBottomSheet()
    }

    override fun setMapMode(mode: MapController.Mode, hasPro: Boolean, gearDropLayerId: Int) {
        val activity = activityRef.get()
        activity?.setMapMode(mode, hasPro, gearDropLayerId)
    }

    override fun onImageSave(imageModel: ImageModel?) {
        val activity = activityRef.get()
        activity?.onImageSave(imageModel)
    }

    /**
     * Counts fall back to 0. Values from the data model are converted with toInt().
     */
    override val favoriteMapsCount: Int
        get() {
            val activity = activityRef.get()
            return if (activity == null) 0 else activity.mDataModel.mapCount.toInt()
        }

    /**
     * Loads every marker and counts those with isHuntStand. markersCount counts the rest, so the
     * two add up to all markers. Example: 10 markers with 3 hunt stands gives 3 here and 7 there.
     */
    override val huntStandsCount: Int
        get() {
            val activity = activityRef.get()
            var huntStandsCount = 0

            if (activity != null) {
                val markers: List<MarkerModel>? = activity.mDataModel.allMarkers

                markers?.let {
                    huntStandsCount = it.filter { it.isHuntStand }.size
                }
            }

            return huntStandsCount
        }

    /**
     * Complement of huntStandsCount, scanning the same full marker list.
     */
    override val markersCount: Int
        get() {
            val activity = activityRef.get()
            var markersCount = 0

            if (activity != null) {
                val markers: List<MarkerModel>? = activity.mDataModel.allMarkers

                markers?.let {
                    markersCount = it.filter { !it.isHuntStand }.size
                }
            }

            return markersCount
        }

    /**
     * Offline maps are counted from availableCachesCount, not from the full cached-map list.
     */
    override val offlineMapsCount: Int
        get() {
            val activity = activityRef.get()
            return if (activity == null) 0 else activity.mDataModel.availableCachesCount.toInt()
        }

    override val photosCount: Int
        get() {
            val activity = activityRef.get()
            return if (activity == null) 0 else activity.mDataModel.imageCount.toInt()
        }

    override val shapesCount: Int
        get() {
            val activity = activityRef.get()
            return if (activity == null) 0 else activity.mDataModel.measurementCount.toInt()
        }

    override val tracksCount: Int
        get() {
            val activity = activityRef.get()
            return if (activity == null) 0 else activity.mDataModel.trackCount.toInt()
        }

    /**
     * Does nothing if either the activity or its offline maps manager is null.
     */
    override fun onPauseDownload(cachedBasemap: CachedBasemap) {
        val activity = activityRef.get()
        activity?.offlineMapsManager?.onPauseDownload(cachedBasemap)
    }

    /**
     * Marker models are wrapped in a MarkerWrapper and routed through the fragment controller.
     * Image models go straight to the activity. Any other Parcelable is ignored.
     */
    override fun onExportToGoogleEarth(parcelable: Parcelable) {
        val activity = activityRef.get()
        activity ?: return

        if (parcelable is MarkerModel) {
            (parcelable as? MarkerModel)?.let {
                val wrapper = MarkerWrapper(it)
                activity.fragmentController.onGoogleEarthButtonClick(wrapper)
            }
        } else if (parcelable is ImageModel) {
            (parcelable as? ImageModel)?.let {
                activity.onGoogleEarthButtonClick(it)
            }
        }
    }

    //region DELETE
    override fun deleteAllHuntStands() {
        // Builds the full list of delete URIs before any delete call, so the loop over the data
        // model's markers ends before anything is removed. A null marker list deletes nothing.
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()
        val markers: List<MarkerModel>? = activity.dataModel.allMarkers

        markers?.let {
            it.filter { it.isHuntStand }.forEach {
                // Each URI is the marker deleted-content URI with localId appended. For example,
                // localId 42 gives that base URI followed by /42.
                deleteList.add(ContentUris.withAppendedId(BaseMapContract.Marker.CONTENT_URI_DELETED, it.localId))
            }
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }

    /**
     * Deletes every map boundary in two steps: collect the URIs, then delete each one.
     */
    override fun deleteAllMapBoundaries() {
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()

        activity.dataModel.allMapBoundaries.forEach {
            deleteList.add(ContentUris.withAppendedId(BaseMapContract.MapBoundary.CONTENT_URI_DELETED, it.localId))
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }

    /**
     * Same as deleteAllHuntStands but with the filter reversed, so hunt stands are kept.
     */
    override fun deleteAllMarkers() {
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()
        val markers: List<MarkerModel>? = activity.dataModel.allMarkers

        markers?.let {
            it.filter { !it.isHuntStand }.forEach {
                deleteList.add(ContentUris.withAppendedId(BaseMapContract.Marker.CONTENT_URI_DELETED, it.localId))
            }
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }

    /**
     * Photos build their URIs through getDeleteUri with the localId as a string, rather than
     * ContentUris.withAppendedId.
     */
    override fun deleteAllPhotos() {
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()
        val models = activity.dataModel.allPhotos

        models.forEach {
            deleteList.add(BaseMapContract.ImageModel.getDeleteUri(it.localId.toString()))
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }

    /**
     * Shapes are stored as measurements, so their URIs use the Measurement deleted-content base.
     */
    override fun deleteAllShapes() {
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()
        val models = activity.dataModel.allMeasurements

        models.forEach {
            deleteList.add(ContentUris.withAppendedId(BaseMapContract.Measurement.CONTENT_URI_DELETED, it.localId))
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }

    /**
     * Tracks, like photos, use getDeleteUri with the localId as a string.
     */
    override fun deleteAllTracks() {
        val activity = activityRef.get()
        activity ?: return

        val deleteList = ArrayList<Uri>()
        val models = activity.dataModel.tracks

        models.forEach {
            deleteList.add(BaseMapContract.Track.getDeleteUri(it.localId.toString()))
        }

        deleteList.forEach {
            activity.delete(it)
        }
    }
    //endregion DELETE
}
