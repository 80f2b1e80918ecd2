/*
 * Turns incoming deep links into camera moves, layer changes and screen actions on the main
 * activity, which is reached only through a WeakReference, so nothing happens once it has been
 * collected. The hunt-wind path waits for the device location, centres the camera there and opens
 * the wind check when that move finishes. The base-map path moves the camera first, to the link's
 * coordinates or else to the device location. Only in that move's onFinish callback does it apply
 * layers and dispatch on the numeric action id, so a cancelled move skips all of it. JSON in
 * paramData supplies layer ids, marker types, wind directions, points and markers.
 */
package com.mobile.basemap.common

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData
import com.mobile.basemap.map.MapController
import com.mobile.basemap.toLatLng
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Keeps no state of its own; everything it reads or changes lives in MainActivity, its dataModel,
 * MapController or BaseMapLocationManager.
 */
object DeepLinkManager {
    fun executeHuntWindDeepLink(mainActivityRef: WeakReference<MainActivity>) {
        mainActivityRef.get()?.let { activity ->
            activity.currentLocation.addOnCompleteListener {
                // A successful task can still carry a null result; then the camera stays put and
                // the wind check is never shown.
                if (it.isSuccessful && it.result != null) {
                    val location = it.result
                    MapController.centerCameraOnLocation(
                        location.toLatLng(),
                        true,
                        object : GoogleMap.CancelableCallback {
                            // The wind check opens only after the camera move completes; onCancel
                            // does nothing, so an interrupted move never shows it.
                            override fun onFinish() {
                                activity.showCheckWind(true)
                            }

                            override fun onCancel() = Unit
                        }
                    )
                }
            }
            // Runs straight away, before the location listener fires, because
            // addOnCompleteListener only registers the callback.
            activity.freeTrialController.pause(false)
        }
    }

    /**
     * Every effect except action 12 is deferred into the camera callback cb, so the map is centred
     * before layers or tools change.
     */
    fun executeBaseMapDeepLink(mainActivityRef: WeakReference<MainActivity>, deepLink: BaseMapDeepLink) {
        mainActivityRef.get()?.let { activity ->
            var actionId = deepLink.actionId
            actionId?.let {
                // The return leaves executeBaseMapDeepLink itself, not just the let block, so this
                // link gets no camera move, layer change or further action.
                if (it == 12) {
                    activity.launchBaselink()
                    return
                }
            }
            // Shared by both camera paths below, so the same work runs whether the link carried
            // coordinates or the device location was used.
            val cb = object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    // Only an id that resolves to a known base-map layer switches the base map; an
                    // unknown or overlay id is ignored here.
                    deepLink.layerId?.let { layerId ->
                        val layer = activity.dataModel.getLayerById(layerId.toString())
                        if (layer != null) {
                            if (layer.isBasemap) {
                                MapController.setBaseMapOptionType(layerId)
                            }
                        }
                    }

                    deepLink.paramData?.let { paramData ->
                        try {
                            // Expects paramData shaped like {"layers":[3,7]}; a parse error ends
                            // the loop there, and layers already handled stay as they were
                            // changed.
                            val layers = JSONObject(paramData).getJSONArray("layers")
                            for (i in 0 until layers.length()) {
                                val layer = activity.dataModel.getLayerById(layers.getInt(i).toString())
                                if (layer != null) {
                                    if (!layer.isBasemap && !layer.isActive) {
                                        // Only a listed layer that is not yet active is switched
                                        // on; one already active is left as it is. MapController,
                                        // the active-layer list and the broadcast are only touched
                                        // when the result is active.
                                        layer.isActive = true
                                        if (layer.isActive) {
                                            MapController.turnOnLayer(layer)
                                            MapController.filterOutLayers(layer)
                                            activity.dataModel.addtoActiveLayers(layer)
                                            // One broadcast goes out per layer switched on, so a
                                            // link listing two new layers sends two.
                                            LocalBroadcastManager.getInstance(activity)
                                                .sendBroadcast(Intent("action_layers_changed"))
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // Re-reads the action id for dispatch; 12 never reaches this point because of
                    // the early return above.
                    actionId = deepLink.actionId
                    actionId?.let {
                        when (it) {
                            1 -> {
                                // Mark the animation as seen for this one showing so it is skipped
                                if (!activity.dataModel.wasCacheAnimationSeen()) {
                                    // Set back to false straight after the call, so the skip holds
                                    // only for what showCacheTypeSelection reads during that call.
                                    activity.dataModel.setCacheAnimationSeen(true)
                                    activity.showCacheTypeSelection()
                                    activity.dataModel.setCacheAnimationSeen(false)
                                } else {
                                    activity.showCacheTypeSelection()
                                }
                            }

                            2 -> {
                                // MapController receives the link and the pro status before the
                                // activity enters marketing mode.
                                MapController.setMarketingMode(deepLink, activity.dataModel.hasPro())
                                activity.enterMarketingMode()
                            }

                            5 -> {
                                deepLink.paramData?.let { paramData ->
                                    try {
                                        // Matched against remoteId as a long; when no type
                                        // matches, or parsing fails, no active type is set but
                                        // addMarker still runs below.
                                        val markerTypeId = JSONObject(paramData).getLong("markerTypeId")
                                        var markerType: MarkerType? = null
                                        for (m in activity.dataModel.markerTypes) {
                                            if (m.remoteId == markerTypeId) {
                                                markerType = m
                                                break
                                            }
                                        }
                                        if (markerType != null) {
                                            MapController.setActiveMarkerType(markerType)
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                                activity.addMarker()
                            }

                            4 -> {
                                activity.openWeatherCenter()
                            }

                            3 -> {
                                // Guards against starting a second track while one is being
                                // recorded.
                                if (!BaseMapLocationManager.isTrackRecordingInProgress) {
                                    activity.startRecordingTrack(false)
                                }
                            }

                            6 -> {
                                // Reuses the activity's click handling by passing it the add-stand
                                // tile view as if it had been tapped.
                                val view = activity.findViewById<View>(R.id.fragment_tools_menu_add_stand_square)
                                activity.onClick(view)
                            }

                            7 -> {
                                // Both coordinates are required; they become the stand's position,
                                // the same point the camera was centred on.
                                if (deepLink.latitude != null && deepLink.longitude != null) {
                                    var markerType: MarkerType? = null
                                    // Takes the first marker type flagged as a hunt stand; if the
                                    // list has none, the link does nothing.
                                    for (m in activity.dataModel.markerTypes) {
                                        if (m.isHuntStand) {
                                            markerType = m
                                            break
                                        }
                                    }
                                    if (markerType != null) {
                                        val marker = MarkerModel(
                                            activity.dataModel.newHuntStandName,
                                            "",
                                            markerType,
                                            deepLink.latitude!!,
                                            deepLink.longitude!!
                                        )
                                        MapController.addShareMarker(marker, true)
                                        // The marker is added to the map before the ideal-wind
                                        // step is opened for it.
                                        activity.onSetIdealWindPressed(marker)
                                    }
                                }
                            }

                            8 -> {
                                if (deepLink.latitude != null && deepLink.longitude != null) {
                                    var markerType: MarkerType? = null
                                    for (m in activity.dataModel.markerTypes) {
                                        if (m.isHuntStand) {
                                            markerType = m
                                            break
                                        }
                                    }
                                    if (markerType != null) {
                                        val huntModel = HuntStand()
                                        try {
                                            // Expects paramData like {"idealWind":["N","NE"]},
                                            // which adds "n" and "ne" (the app's case); parse errors are
                                            // swallowed and any directions read before the error
                                            // are kept.
                                            deepLink.paramData?.let { paramData ->
                                                val windDirections = JSONObject(paramData)
                                                    .getJSONArray("idealWind")
                                                for (i in 0 until windDirections.length()) {
                                                    huntModel.preferredWindDirections.add(windDirections.getString(i).lowercase())
                                                }
                                            }
                                        } catch (e: JSONException) {
                                        }

                                        val marker = MarkerModel(
                                            activity.dataModel.newHuntStandName,
                                            "",
                                            markerType,
                                            deepLink.latitude!!,
                                            deepLink.longitude!!
                                        )
                                        // Attaches the stand data, with any parsed wind
                                        // directions, to the new marker.
                                        marker!!.extendedData = MarkerExtendedData(huntModel)
                                        MapController.addShareMarker(marker, true)
                                        // Runs only when fragmentManager is non-null: it pops
                                        // the back stack, resets the bottom navigation to the map
                                        // and then opens the wind check for the new marker.
                                        activity.fragmentManager?.let {
                                            it.popBackStack()
                                            activity.bottomNavigationController.resetToMap()
                                            activity.fragmentController
                                                .setCheckWindFragment(marker, null)
                                        }
                                    }
                                }
                            }

                            11 -> {
                                // Actions 11, 10 and 9 parse the same point list and call addShape
                                // with 2, 1 and 3 respectively.
                                val points = ArrayList<LatLng>()
                                try {
                                    // Expects {"points":[{"latitude":1.0,"longitude":2.0}, …]}; a
                                    // missing key or bad entry is swallowed and the shape is built
                                    // from the points read so far, possibly none.
                                    deepLink.paramData?.let { paramData ->
                                        val poiList = JSONObject(paramData)
                                            .getJSONArray("points")
                                        for (i in 0 until poiList.length()) {
                                            val point = poiList.getJSONObject(i)
                                            points.add(
                                                LatLng(
                                                    point.getDouble("latitude"),
                                                    point.getDouble("longitude")
                                                )
                                            )
                                        }
                                    }
                                } catch (e: JSONException) {
                                }
                                activity.addShape(2, points)
                            }

                            10 -> {
                                val points = ArrayList<LatLng>()
                                try {
                                    // Same parsing as action 11; only the addShape type differs.
                                    deepLink.paramData?.let { paramData ->
                                        val poiList = JSONObject(paramData)
                                            .getJSONArray("points")
                                        for (i in 0 until poiList.length()) {
                                            val point = poiList.getJSONObject(i)
                                            points.add(
                                                LatLng(
                                                    point.getDouble("latitude"),
                                                    point.getDouble("longitude")
                                                )
                                            )
                                        }
                                    }
                                } catch (e: JSONException) {
                                }
                                activity.addShape(1, points)
                            }

                            9 -> {
                                val points = ArrayList<LatLng>()
                                try {
                                    // Points are read first, so if "points" is missing or
                                    // malformed the "markers" array is never reached.
                                    deepLink.paramData?.let { paramData ->
                                        val paramJson = JSONObject(paramData)
                                        val poiList = paramJson.getJSONArray("points")
                                        for (i in 0 until poiList.length()) {
                                            val point = poiList.getJSONObject(i)
                                            points.add(
                                                LatLng(
                                                    point.getDouble("latitude"),
                                                    point.getDouble("longitude")
                                                )
                                            )
                                        }
                                        val markerList = paramJson.getJSONArray("markers")
                                        for (i in 0 until markerList.length()) {
                                            val markerObject = markerList.getJSONObject(i)
                                            val id = markerObject.getLong("markerTypeId")
                                            // An unknown markerTypeId falls back to the type
                                            // returned for id 1.
                                            val markerType = activity.dataModel.getMarkerType(id)
                                            val marker = MarkerModel(
                                                activity.dataModel.newMarkerName,
                                                "",
                                                markerType ?: activity.dataModel.getMarkerType(1),
                                                markerObject.getDouble("latitude"),
                                                markerObject.getDouble("longitude")
                                            )
                                            // Gives each shared marker a distinct id counting down
                                            // from the top of the Int range: the first gets
                                            // 2147483647, the second 2147483646.
                                            marker!!.localId = (Int.Companion.MAX_VALUE - i).toLong()
                                            MapController.addShareMarker(marker, true)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                // Called even after a parse error, with whatever points were
                                // collected.
                                activity.addShape(3, points)
                            }
                        }
                    }
                }

                override fun onCancel() = Unit
            }
            val latitude = deepLink.latitude
            val longitude = deepLink.longitude
            // Link coordinates take priority, so the map stops following the user (a new hub's
            // map locks on the user when ready); the zoom is used as given, with 16 only when the
            // link has none.
            if (latitude != null && longitude != null) {
                MapController.lockOnMyLocation(false)
                MapController.centerCameraOnLocation(LatLng(
                    latitude,
                    longitude
                ), false, deepLink.zoomLevel?.toFloat() ?: 16f, cb)

            } else {
                // With no link coordinates the device location is used; if that task fails or has
                // no result, cb never runs and no layer change or action happens.
                activity.currentLocation.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        MapController.centerCameraOnLocation(
                            task.result.toLatLng(), false,
                            deepLink.zoomLevel?.let {
                                // Here the zoom is raised to at least 16, so 12 becomes 16 while
                                // 18 stays 18; a missing zoom also gives 16.
                                it.coerceAtLeast(16).toFloat()
                            } ?: 16f,
                            cb
                        )
                    }
                }
            }
        }
    }
}
