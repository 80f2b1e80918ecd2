/*
 * Turns app-wide broadcasts into updates on one MainActivity, branching on the intent action. The
 * handled actions cover tracking position, nearby-feature query results, inbox reloads,
 * subscription and sync changes, gear drop marker results, share-based marker unlocks, and offline
 * cache download and tile progress. Most branches read extras by string key and then call the
 * activity or its controllers, reading and writing the activity's fields (last known subscription
 * flags, sync timer, sync observable) directly. The sync branch also drives the shared
 * BaseMap.refreshAction state across successive sync-complete broadcasts.
 */
package com.mobile.basemap

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.tasks.BasemapVectorTilesQueryTask
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Every branch dereferences the wrapped activity without checking its lifecycle, except the
 * gear-drop-added branch, which checks isActivityLive and mSavedState; the failure branch checks
 * isFinishing and mSavedState only before showing its dialog.
 */
class MainActivityBroadcastReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    /**
     * Unknown actions fall through the when and still reach showProgress(false) at the end; only
     * the early return in the gear-drop-added branch skips that call.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        when (action) {
            "action_location_update" -> {
                // A missing tracking bundle is ignored silently, leaving the tracking controls
                // unchanged.
                val trackingBundle =
                    intent.getParcelableExtra<TrackingBundle>("arg_track_location")
                if (trackingBundle != null) {
                    activity.updateTrackingControlls(trackingBundle)
                }
            }
            "arg_features_near_by" -> {
                val taskId = intent.getStringExtra("extra_task_id")
                if (taskId != null) {
                    // The broadcast carries only a task id; the feature list itself is fetched
                    // from the shared task queue. The safe cast hands null to the activity when
                    // the stored response is not an ArrayList.
                    val basemapFeatureList = DownLoadService.BasemapTaskQueue.getResponse(taskId)
                    if (basemapFeatureList != null) {
                        activity.onLayerClickFeatureResponse(basemapFeatureList as? ArrayList<*>)
                    }
                }
            }

            // Differs from the branch above only in clearing the query-in-progress flag first,
            // which happens even when the task id extra is missing.
            BasemapVectorTilesQueryTask.ACTION_GET_FEATURES_NEARBY -> {
                activity.setFeatureQueryInProgress(false)
                val featureNearByTaskId = intent.getStringExtra("extra_task_id")
                if (featureNearByTaskId != null) {
                    val basemapFeatureList = DownLoadService.BasemapTaskQueue.getResponse(featureNearByTaskId)
                    if (basemapFeatureList != null) {
                        activity.onLayerClickFeatureResponse(basemapFeatureList as? ArrayList<*>)
                    }
                }
            }
            "action_inbox_changed" -> {
                // Loader 27 uses the activity as its callbacks; initLoader returns the existing
                // loader for that id when one exists, and forceLoad makes it reload regardless.
                LoaderManager.getInstance(activity).initLoader(27, null, activity).forceLoad()
            }
            "action_subscription_status_changed" -> {
                LogUtil.d("Billing.purchases existed on phone. Updating UI")
                activity.setUpgradeButtonVisibility()
                activity.triggerSync()

                // Marketing mode is closed only on a transition: the previously recorded flags
                // lacked flag 22 while the data model now reports pro.
                if (activity.isMarketingMode()) {
                    val lastKnownSubscriptionFlags = activity.mLastKnownSubscriptionFlags
                    // Before the first sync-complete broadcast has recorded flags, this stays null
                    // and nothing happens.
                    if (lastKnownSubscriptionFlags != null) {
                        if (!lastKnownSubscriptionFlags.hasFlag(22) && activity.mDataModel.hasPro()) {
                            MapController.subscriptionPurchasedInMarketingMode()

                            activity.closeMarketingMode(null)
                        }
                    }
                }
            }
            "action_time_update" -> {
                val searchView = activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView)
                searchView.setTime(intent.getStringExtra("arg_elapsed_time_formatted"))
            }
            "action_gear_drop_marker_added" -> {
                // Returns without touching views when state is saved or the activity is not live,
                // which also skips the final showProgress(false).
                if (activity.mSavedState || !activity.isActivityLive) {
                    return
                }
                activity.gearDropController.refreshGearDrop()
                val clLoadingOverlay = activity.findViewById<ConstraintLayout>(R.id.clLoadingOverlay)
                clLoadingOverlay.gone()

                val tvAddingMarker = activity.findViewById<TextView>(R.id.tvAddingMarker)
                tvAddingMarker.gone()

                // With a null fragment manager the safe call makes the back-stack pop a no-op.
                val fm = activity.fragmentManager
                fm?.popBackStack()


                // The closer flag defaults to false and is forwarded as the second argument to the
                // standings display.
                val closer = intent.getBooleanExtra("extra_closer_flag", false)

                activity.gearDropController.showGearDropStandings(false, closer)
                FacebookEventsUtil.logEvent(context, "GearDropMarkerPlaced")
            }
            "action_gear_drop_marker_failed" -> {
                // Mirrors the success path without the lifecycle guard, and shows standings
                // without a closer flag.
                activity.gearDropController.refreshGearDrop()
                val clLoadingOverlay = activity.findViewById<ConstraintLayout>(R.id.clLoadingOverlay)
                clLoadingOverlay.gone()

                val tvAddingMarker = activity.findViewById<TextView>(R.id.tvAddingMarker)
                tvAddingMarker.gone()

                val fm = activity.fragmentManager
                fm?.popBackStack()


                activity.gearDropController.showGearDropStandings(false)

                var errorMessage: String? = intent.getStringExtra("extra_error_message")
                if (errorMessage != null) {
                    // Double-quote characters are stripped from the error text before it is shown.
                    errorMessage = errorMessage.replace("\"", "")
                }

                // -1 is the default when no marker id was sent; any other id removes that marker
                // from the map.
                val markerId = intent.getLongExtra("extra_marker_id", -1)
                if (markerId != -1L) {
                    MapController.removeGearDropMarker(markerId)
                }
                val builder = AlertDialog.Builder(activity)
                val dialog = builder.create()
                dialog.setTitle("Error")
                dialog.setMessage(errorMessage)
                dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    activity.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
                )

                // The dialog is always built but only shown while the activity is not finishing
                // and its state is not saved.
                if (!activity.isFinishing && !activity.mSavedState) {
                    dialog.show()
                }
            }
            "action_share_component_selected" -> {
                val component = intent.getStringExtra("extra_share_component_selected")
                val intLockTypeId = intent.getIntExtra("lockTypeId", -1)
                // The extra is used as an ordinal into the enum values; the default -1 or any
                // out-of-range number gives null, e.g. -1 logs "Unknown lockTypeId: -1".
                val gearDropLockTypeId = GearDropLockTypeId.values().getOrNull(intLockTypeId)
                when (gearDropLockTypeId) {
                    // The Facebook unlock runs only when the chosen share component's name
                    // contains "facebook" in any letter case; any other target unlocks nothing.
                    GearDropLockTypeId.SHARE_TO_FACEBOOK -> if (component != null && component.lowercase().contains("facebook")) {
                        val markerId = intent.getIntExtra("contestMarkerId", -1)
                        val gearDropId = intent.getIntExtra("gearDropId", -1)
                        // The two unlock calls take the ids in opposite order: gear drop then
                        // marker here, marker then gear drop locally.
                        activity.unlockMarker(gearDropId, markerId, null)
                        activity.unlockMarkerLocally(markerId, gearDropId)
                    }
                    // Sharing with a friend unlocks whatever component was picked and also passes
                    // the referrer id.
                    GearDropLockTypeId.SHARE_WITH_FRIEND -> {
                        LogUtil.d("Component: $component")
                        val markerId = intent.getIntExtra("contestMarkerId", -1)
                        val gearDropId = intent.getIntExtra("gearDropId", -1)
                        val referrerId = intent.getStringExtra("referrerId")
                        activity.unlockMarker(gearDropId, markerId, referrerId)
                        activity.unlockMarkerLocally(markerId, gearDropId)
                    }
                    GearDropLockTypeId.VIEW_LINK -> {
                        val viewLinkMarkerId = intent.getIntExtra("contestMarkerId", -1)
                        val viewLinkGearDropId = intent.getIntExtra("gearDropId", -1)
                        activity.unlockMarker(viewLinkGearDropId, viewLinkMarkerId, null)
                        activity.unlockMarkerLocally(viewLinkMarkerId, viewLinkGearDropId)
                    }
                    // The null case catches unknown ordinals; the empty else covers any remaining
                    // enum constants without action.
                    null -> {
                        LogUtil.d("Unknown lockTypeId: $intLockTypeId")
                    }
                    else -> {
                    }
                }
            }
            "action_sync_complete" -> {
                activity.setUpgradeButtonVisibility()
                if (activity.mLastKnownSubscriptionFlags != null) {
                    // Everything in this block compares against flags recorded by the previous
                    // sync, so on the first sync-complete it is skipped.
                    val lastKnownSubscriptionFlags = activity.mLastKnownSubscriptionFlags!!
                    // hunt research was gained since the last sync: switch to its default layers
                    if (!lastKnownSubscriptionFlags.hasFlag(8) && activity.mDataModel.hasHuntResearch()) {
                        activity.mDataModel.setDefaultLayersHuntResearch()
                        activity.loadActiveLayers()
                    }
                    if (activity.isMarketingMode()) {
                        // markedValue holds the same previous flags; the marketing close only
                        // fires if they differ from the freshly loaded plan flags.
                        val markedValue = activity.mLastKnownSubscriptionFlags
                        val newPlanFlags = activity.mDataModel.localUserSubscriptionPlans.flags
                        // only react when the subscription flags actually changed
                        if ((markedValue == null || markedValue != newPlanFlags) && !lastKnownSubscriptionFlags.hasFlag(22) && activity.mDataModel.hasPro()) {
                            MapController.subscriptionPurchasedInMarketingMode()
                            activity.closeMarketingMode(null)
                        }
                    }
                    // show dialog to activate global rescue
                    val netUserProfile = activity.mDataModel.profile
                    // Nothing records that the dialog was shown, so it reappears on each
                    // sync-complete while global rescue is owned but not activated.
                    if (activity.mDataModel.hasGlobalRescue() && netUserProfile != null && !netUserProfile.isGlobalRescueActivated) {
                        activity.fragmentController.showGlobalRescueActivationDialog()
                    }

                }
                // Stored after the comparisons above so the next sync-complete compares against
                // this sync's flags.
                activity.mLastKnownSubscriptionFlags = activity.mDataModel.localUserSubscriptionPlans.flags
                val fm = activity.fragmentManager
                // The loading indicator is cleared only if a GlobalDataFragment is currently
                // attached under that tag.
                val globalDataFragment = fm?.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment
                if (globalDataFragment != null) {
                    globalDataFragment.showLoading(false)
                }

                // Refresh action 2 waits until no sync is running; then it clears map content,
                // reloads user objects, starts a new sync and resets to 0. While a sync is in
                // progress it stays 2 and is retried on the next sync-complete.
                if (BaseMap.refreshAction == 2) {
                    if (!BaseMap.isSyncInProgress) {
                        activity.hideBusyProgress()
                        MapController.removeContent()
                        activity.mDataModel.refreshUserObjects()
                        activity.triggerSync()

                        BaseMap.refreshAction = 0
                    }
                } else if (BaseMap.refreshAction.hasFlag(4))
                {
                    // For exactly 4, a sync is triggered if the network is available, otherwise
                    // the action resets to 0.
                    if (BaseMap.refreshAction - 4 == 0)
                    {
                        if (NetworkUtil.getInstance().isNetworkAvailable(activity)) {
                            activity.triggerSync()
                        } else {
                            BaseMap.refreshAction = 0
                        }
                    }
                    // Trace for 4 with network: a sync is triggered and the value becomes 5, so
                    // the next sync-complete sees 5 - 4 == 1 and resets to 0, provided hasFlag(4)
                    // accepts 5. Without network it was already set to 0, which matches neither
                    // case here.
                    if (BaseMap.refreshAction - 4 == 1) {
                        BaseMap.refreshAction = 0
                    } else if (BaseMap.refreshAction == 4) {
                        BaseMap.refreshAction = 5
                    }
                }
                // Switches a 10-second sync interval to 120 seconds. It drops the old subscription
                // from the disposables and builds a repeating timer emitted on a new thread and
                // observed on the main thread. It then clears the disposable reference before
                // startSynchronizationTimer is called.
                if (activity.mSyncTimer == 10L) {
                    val synchronizationDisposable = activity.synchronizationDisposable
                    if (synchronizationDisposable != null) {
                        activity.disposables.remove(synchronizationDisposable)
                    }
                    activity.mSyncTimer = 120
                    activity.observableSynchronization = Observable.timer(activity.mSyncTimer, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).repeat().observeOn(AndroidSchedulers.mainThread())
                    activity.synchronizationDisposable = null
                    activity.startSynchronizationTimer()
                }
                // The last successful sync time is stored as UTC epoch milliseconds.
                activity.dataModel.lastSuccessSync = DateTime(DateTimeZone.UTC).millis
            }
            "action_download_cache_file" -> {
                Log.d("Main Activity", "Offline cache downloaded")
                // 0 is the default when no id was sent; the branch needs both a nonzero id and a
                // file path.
                val cacheId = intent.getLongExtra("arg_cache_id", 0)
                val filePath = intent.getStringExtra("arg_file_name")
                val filesize = intent.getLongExtra("arg_filesize", 0)
                if (filePath != null && cacheId != 0L) {
                    val cache = activity.offlineMapsManager.getCacheByLocalId(cacheId)
                    val mapBoxLayers = ArrayList<Layer>()

                    if (cache != null) {
                        // check to see if we have layers property
                        if (cache.layers == null && cache.layersIds != null) {
                            val layers = ArrayList<Layer>()
                            for (item in cache.layersIds!!) {
                                val layer = activity.dataModel.getLayerById(item.toString())

                                if (layer != null) {
                                    layers.add(layer)
                                }
                            }
                            cache.layers = layers
                        }

                        for (layer in cache.layers!!) {
                            if (layer.isMapBox) {
                                mapBoxLayers.add(layer)
                            }
                        }
                        cache.localFilePath = filePath
                        // Both branches mark the zip download as complete. With Mapbox layers, an
                        // estimate of exactly 0 is first recomputed from the maximum raster zoom,
                        // while a null estimate is left as is.
                        if (mapBoxLayers.isNotEmpty()) {
                            // hasMapbox
                            if (cache.cacheSizeEstimate != null) {
                                if (cache.cacheSizeEstimate == 0L) {
                                    cache.cacheSizeEstimate =
                                        activity.savedContentController
                                            .getMapBoxSizeEstimate(
                                                cache,
                                                activity.dataModel,
                                                activity.savedContentController.getMaxRasterCacheZoom(cache, activity.dataModel)
                                            )
                                }
                            }
                            cache.setDownloadProgress(1.0)
                        } else {
                            cache.setDownloadProgress(1.0)
                        }
                        // The raw byte count and its human-readable form are both kept on the
                        // cache.
                        cache.zipFileSize = filesize
                        cache.fileSize = FileUtil.bytesToHuman(filesize)
                        cache.updatedFrom = "zip downloaded"
                        activity.offlineMapsManager.updateCacheWithLocalValues(cacheId, cache, true)
                    }
                    // Style assets are fetched only when vector caching is enabled.
                    if (activity.dataModel.isVectorCacheEnabled && cache != null) {
                        // download style assets
                        activity.offlineMapsManager.downloadVectorLayerStyles(activity, cache)
                    }

                    // mapbox tiles already done: bump the download progress
                    if (cache != null && cache.isMapBoxComplete) {
                        // 1.0 + 0.02 gives 1.02, which clears the 1.01 threshold that the
                        // tile-complete branch uses to decide the zip side is finished.
                        cache.setDownloadProgress(cache.downloadProgress + .02)
                        activity.offlineMapsManager.updateProgress(cache, activity)
                    }
                    // The remaining work runs on the IO dispatcher in GlobalScope, so it is not
                    // cancelled with the activity; cache may be null here if the id was not found.
                    GlobalScope.launch(Dispatchers.IO) { OfflineCacheFinisher(activity, cache, filePath, cacheId, mapBoxLayers).execute() }
                }
            }
            "action_download_progress" -> {
                // Missing extras default to 0. The in-memory cache object is updated directly,
                // then the manager applies the same values and returns the cache used for the UI
                // refresh.
                val cacheIdProgress = intent.getLongExtra("arg_cache_id", 0)
                val progress = intent.getDoubleExtra("arg_progress", 0.0)
                val filesizeProgress = intent.getLongExtra("arg_filesize", 0)
                val downloadedBytes = intent.getLongExtra("arg_downloaded_bytes", 0)
                val basemapProgress = activity.offlineMapsManager.getCacheByLocalId(cacheIdProgress)
                if (basemapProgress != null) {
                    basemapProgress.zipFileSize = filesizeProgress
                    basemapProgress.setDownloadedBytes(downloadedBytes)
                    basemapProgress.setDownloadProgress(progress)
                }
                val cache = activity.offlineMapsManager.updateCacheProgress(cacheIdProgress, progress, filesizeProgress, downloadedBytes)
                if (cache != null) {
                    activity.offlineMapsManager.updateProgress(cache, activity)
                }
            }
            "com.mobile.basemap.libs.services.action.TILE_COMPLETE" -> {
                val parcelableExtra = intent.getParcelableExtra<CachedBasemap>("com.mobile.basemap.libs.services.extra.CACED_BASEMAP")

                // The parcel is only used for its local id; the manager's own instance is the one
                // updated.
                val cached = activity.offlineMapsManager.getCacheByLocalId(parcelableExtra!!.localId)
                cached?.setMapBoxComplete(true)
                cached?.setDownloadingMapbox(false)
                if (cached != null) {
                    // A Mapbox-only cache has no zip file, so it is marked downloaded with no
                    // local path as soon as the tiles finish.
                    val mapboxOnly = cached.hasOnlyMapBox()
                    if (mapboxOnly) {
                        cached.setDownloaded(true)
                        cached.setDownloading(false)
                        cached.setLocalFilePath(null)
                        cached.setTotalProgress(100.0)
                    }
                    // Mapbox progress must be 1.0 before the total is computed. The formula then
                    // overwrites the 100 set just above; e.g. server 100%, Mapbox 1.0 and zip 0.5
                    // with sizes known give (0.3333 + 0.3333 + 0.16717) * 100 ≈ 83.4. With
                    // everything at 1.0 the slightly heavier zip weight gives about 100.1.
                    cached.setMapBoxProgress(1.0)
                    // server, mapbox and zip download each weigh about a third of the total
                    cached.setTotalProgress(
                        (cached.serverPercentComplete / 100 * 0.3333333333333333
                                + cached.mapBoxProgress * 0.3333333333333333
                                + (if (cached.downloadedBytes != null && cached.zipFileSize != null) 0.3343333333333333 * cached.downloadProgress else 0.0)) * 100
                    )
                    cached.updatedFrom = "mapbox done"
                    activity.offlineMapsManager.updateCacheWithLocalValues(cached.localId, cached)
                    // Parsed as (no local path and zip progress of at least 1.01) or Mapbox-only,
                    // so a zip download that has not finished defers completion to its own path.
                    if (cached.localFilePath == null && cached.downloadProgress >= 1.01 || mapboxOnly) {
                        activity.offlineMapsManager.onCompleteOfflineCache(cached)
                        activity.offlineMapsManager.showCompleteDialog(activity, cached)
                    }
                }
            }
            "com.mobile.basemap.libs.services.action.TILE_FAILED" -> {
                var cachedFailed = intent.getParcelableExtra<CachedBasemap>("com.mobile.basemap.libs.services.extra.CACED_BASEMAP")
                if (cachedFailed != null) {
                    // The parcel's id is used to swap in the manager's stored instance; if the id
                    // is unknown, the failure flags are not recorded and no cancel follows.
                    cachedFailed = activity.offlineMapsManager.getCacheByLocalId(cachedFailed.localId)
                }
                if (cachedFailed != null) {
                    cachedFailed.setMapboxFailed(true)
                    cachedFailed.setUpdatedFrom("mapbox failed")
                    activity.offlineMapsManager.updateCacheWithLocalValues(cachedFailed.localId, cachedFailed)
                }
                val errorMessage = intent.getStringExtra("com.mobile.basemap.libs.services.extra.ERROR_MESSAGE")
                if (errorMessage != null) {
                    // The service's error text is preferred, with a fixed message when none was
                    // sent.
                    BaseMapToast.makeText(context, intent.getStringExtra("com.mobile.basemap.libs.services.extra.ERROR_MESSAGE"), Toast.LENGTH_LONG)
                } else {
                    BaseMapToast.makeText(context, "Invalid offline region definition, stopping caching.", Toast.LENGTH_LONG)
                }
                if (cachedFailed != null) {
                    // The failed cache goes through the same cancel path as a user-initiated
                    // cancel.
                    activity.onCancelTileDownloadClick(cachedFailed)
                }
            }
            "com.mobile.basemap.libs.services.action.TILE_PROGRESS" -> {
                val intArray = intent.getIntArrayExtra("com.mobile.basemap.libs.services.extra.TILE_PROGRESS")
                if (intArray != null && intArray.size >= 2) {
                    // Index 0 is the total and index 1 the completed count, e.g. [200, 50] gives
                    // 0.25. A total of 0 gives Infinity or NaN rather than an exception.
                    val progressReport = intArray[1].toDouble() / intArray[0].toDouble()
                    activity.offlineMapsManager.onUpdateMapboxProgress(progressReport, activity)
                }
            }

        }
        // Runs after every handled or unhandled action so any visible progress indicator is
        // hidden.
        activity.showProgress(false)
    }


}
