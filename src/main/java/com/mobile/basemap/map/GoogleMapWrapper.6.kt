/*
 * Adapts a Google Maps GoogleMap to the IMapWrapper interface: it moves and rotates the camera,
 * places a single search marker and a temporary outfitter marker, draws followed users' profile
 * pins and adds WMS tile overlays. Profile pins follow a fixed path. updateProfilePin first checks
 * that the user is listed in basemapDataModel.usersTracking. It then either calls addProfilePin,
 * which loads the avatar with Glide so that addProfilePinMarker can render a layout into a marker
 * bitmap, or calls animateMarker to slide an existing pin to its new position. hmUserMarkers maps
 * each user's remoteId to that user's marker and is the only record of which pins exist. Most
 * methods return without doing anything while map is null or the weakly held Context has been
 * collected.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.firebase.IFireBaseMessage
import com.mobile.basemap.firebase.INotification
import com.mobile.basemap.firebase.LocationFirebaseMessage
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.providers.TileProviders
import com.mobile.basemap.utils.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.ref.WeakReference

/**
 * The map is held in map, which starts null, and every call on it goes through a safe call, so
 * methods invoked before a map is assigned do nothing instead of throwing.
 */
class GoogleMapWrapper(context: Context) : IMapWrapper,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnPolylineClickListener,
        GoogleMap.OnCameraIdleListener,
        ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.CancelableCallback,
        DeleteConfirmationDialog.Listener {

    private var shouldResumePosition = false
    private var map: GoogleMap? = null
    /**
     * Held weakly so the wrapper does not keep the Context alive; each use checks get() for null
     * and skips its work once the Context is gone.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)
    private var mSearchResultMarker: Marker? = null
    private var mOutfitterLocationMarker: Marker? = null
    private var zoomToTrackScreenOffset: Boolean = false
    /**
     * One marker per remoteId. addProfilePinMarker refuses to add a pin for an id that is already
     * a key, so removing a pin must also remove its entry, or that user can never get a new one.
     */
    var hmUserMarkers: HashMap<Long, Marker> = HashMap()
    /**
     * While this is null, both offline toggle methods are no-ops.
     */
    private var mCurrentCacheOverlay: OfflineAreaTileOverlay? = null
    private var mListener: MapController.Listener? = null
    private var mElevationProfileMarker: Marker? = null
    /**
     * Read by allowRotation, which blocks turning rotation on while the mode is CACHE.
     */
    private var mMode: MapController.Mode? = null

    // region methods

    override fun toggleOfflineBasemap(basemapTypeId: Int) {
        mCurrentCacheOverlay?.turnOnOfflineBasemap(basemapTypeId)
    }

    override fun toggleOfflineLayer(layer: Layer) {
        mCurrentCacheOverlay?.toggleLayer(layer)
    }

    override fun setMapListener(listener: MapController.Listener) {
        mListener = listener
    }

    override fun allowRotation(rotationAllowed: Boolean) {
        if (map != null) {
            // The CACHE check only blocks enabling rotation, so disabling still goes through and
            // the bearing is still reset.
            if (rotationAllowed && mMode == MapController.Mode.CACHE) {
                //don't allow rotation in CACHE mode
                return
            }
            // Rotate and tilt gestures are always switched together, so a map can never be
            // rotatable but not tiltable.
            map?.uiSettings?.isRotateGesturesEnabled = rotationAllowed
            map?.uiSettings?.isTiltGesturesEnabled = rotationAllowed

            if (!rotationAllowed) {
                // Map rotation is disabled so reset to true north
                animateDefaultRotation()
            }
        }
    }

    /**
     * Keeps the current target and zoom but forces bearing 0. Because tilt is not set on the
     * builder, it takes the builder default of 0. moveCamera jumps at once rather than animating.
     */
    override fun setDefaultRotation() {
        if (map != null) {
            val newCamPos = CameraPosition.Builder()
                    .target(map?.cameraPosition?.target)
                    .zoom(map?.cameraPosition?.zoom!!)
                    .bearing(0f)
                    .build()
            map?.moveCamera(CameraUpdateFactory.newCameraPosition(newCamPos))
        }
    }

    override fun setZoomToTrackScreenOffset(zoomToTrackScreenOffset: Boolean) {
        this.zoomToTrackScreenOffset = zoomToTrackScreenOffset
    }

    /**
     * Builds a marker image by inflating custom_marker2, filling in the user's name, date, time
     * and avatar, and drawing the view into an ARGB_8888 bitmap of the view's measured size.
     * Returns null when the Context is gone, and addProfilePinMarker then adds no pin.
     */
    private fun getMarkerBitmapFromView(baseMapUser: BaseMapUser, bm: Bitmap?, date: String?, time: String?): Bitmap? {
        mContext.get()?.let {
            val mInflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customMarkerView = mInflater.inflate(R.layout.custom_marker2, null)
            val civProfileImage = customMarkerView.findViewById<CircleImageView>(R.id.profile_image)
            val tvName = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvName)
            val tvDate = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvDate)
            val tvTime = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvTime)
            val name = baseMapUser.fullName
            tvName.text = name
            tvDate.text = date
            tvTime.text = time
            civProfileImage.setImageBitmap(bm)
            // A view that is never attached to a window has no size until it is measured and laid
            // out. Without these two steps, measuredWidth would be 0 and createBitmap would throw.
            // UNSPECIFIED lets the layout take its natural wrap size.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
            customMarkerView.buildDrawingCache()
            val returnedBitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            // Clearing to transparent keeps the parts of the bitmap that the layout does not cover
            // see-through on the map.
            canvas.drawColor(Color.TRANSPARENT)
            val drawable = customMarkerView.background
            drawable?.draw(canvas)
            customMarkerView.draw(canvas)
            return returnedBitmap
        }
        return null
    }

    /**
     * Callers must pass a LocationFirebaseMessage; any other IFireBaseMessage makes the cast throw
     * ClassCastException.
     */
    override fun updateRealTimeLocation(firebasemessage: IFireBaseMessage) {
        if (map == null || mContext.get() == null) {
            return
        }
        updateProfilePin((firebasemessage as LocationFirebaseMessage).user)
    }

    override fun updateRealTimeLocation(notification: INotification) {
        if (map == null || mContext.get() == null) {
            return
        }
        updateProfilePin(notification.user)
    }

    /**
     * Returns the smallest latitude/longitude box that contains the visible region, or null before
     * a map is assigned.
     */
    override fun getLatLngBndsForSearching(): LatLngBounds? {
        if (map == null) {
            return null
        }

        val visibleRegion = map?.getProjection()!!.getVisibleRegion()
        return visibleRegion.latLngBounds
    }

    /**
     * Animates over 500 ms with 200 px of padding around the bounds, and does nothing until
     * MapController reports that it is initialized.
     */
    override fun zoomTo(viewport: LatLngBounds) {
        if (!MapController.isInitialized) {
            return
        }
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(viewport, 200), 500, null)
    }

    override fun zoomTo(viewport: LatLngBounds, padding: Int) {
        if (map != null) {
            map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            viewport,
                            BaseMap.windowHeight,
                            BaseMap.windowWidth,
                            padding),
                    500,
                    null
            )
        }
    }

    /**
     * Same animation as the public two-argument zoomTo, but it reports completion or cancellation
     * to callback.
     */
    private fun zoomTo(viewport: LatLngBounds, padding: Int, callback: GoogleMap.CancelableCallback?) {
        if (map != null) {
            map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            viewport,
                            BaseMap.windowHeight,
                            BaseMap.windowWidth,
                            padding),
                    500,
                    callback
            )
        }
    }

    override fun addSearchResultMarker(latLng: LatLng?) {
        if (latLng == null) {
            return
        }

        mContext.get()?.let {
            // Removing first keeps at most one search marker on the map.
            removeSearchResultsMarker()
            val icon = it.resources.getDrawable(R.drawable.marker_generic_dkgreen) as BitmapDrawable

            // Scaled to a fixed 80x80 px without filtering. The anchor (0.5, 1.0) puts the bottom
            // centre of the icon, the pin tip, on latLng.
            val resized = Bitmap.createScaledBitmap(icon.bitmap, 80, 80, false)
            mSearchResultMarker = map?.addMarker(MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized))
            )
        }
    }

    override fun removeSearchResultsMarker() {
        mSearchResultMarker?.remove()
    }

    override fun addOutfitterLocationMarker(latLng: LatLng) {
        // Clears any previous outfitter marker and centres the camera on the location before the
        // new marker is added.
        removeOutfitterLocationMarker()
        MapController.centerCameraOnLocationDefaultZoom(latLng, false)

        mContext.get()?.let {
            // The pixel size comes from the outfitter_marker_width dimension, so the icon is
            // scaled to a square of that size.
            val size = mContext.get()!!.resources.getDimension(R.dimen.outfitter_marker_width).toInt()
            val icon = it.resources.getDrawable(R.drawable.marker_generic_dkgreen) as BitmapDrawable

            val resized = Bitmap.createScaledBitmap(icon.bitmap, size, size, false)
            mOutfitterLocationMarker = map?.addMarker(MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized))
            )
            // Handler() binds to the looper of the calling thread; 5000 ms later the outfitter
            // marker is removed again.
            Handler().postDelayed({ removeOutfitterLocationMarker() }, 5000)
        }

    }

    override fun removeOutfitterLocationMarker() {
        mOutfitterLocationMarker?.remove()
    }

    override fun addRealTimeLocations(baseMapUsers: ArrayList<BaseMapUser>?) {
        if (baseMapUsers == null) {
            return
        }
        // Users without a location are skipped. The rest go through updateProfilePin, so untracked
        // users are ignored and users who already have a pin are animated rather than duplicated.
        for (user in baseMapUsers) {
            if (user.latLng != null) {
                updateProfilePin(user)
            }
        }
    }

    override fun removeProfilePinForUser(baseMapUser: BaseMapUser) {
        // Posted to the main looper because map markers must be changed on the main thread. The
        // map entry and the marker are removed together so the user can later get a fresh pin.
        Handler(Looper.getMainLooper()).post {
            val marker = hmUserMarkers.remove(baseMapUser.remoteId)
            marker?.remove()
        }
    }

    override fun setShouldResumePosition(shouldResumePosition: Boolean) {
        this.shouldResumePosition = shouldResumePosition
    }

    override fun setupLocationSharing(setup: Boolean) {
        // false clears every pin; true re-adds pins for cached followers who share in both
        // directions.
        if (!setup) {
            //if they're not sharing anymore, we can remove the locations
            removeLocationProfilePins()
        } else {
            //else we need to display the locations
            addExistingProfilePins()
        }
    }

    override fun setupLocationSharingForUser(setup: Boolean, baseMapUser: BaseMapUser) {
        if (!setup) {
            //if they're not sharing anymore, we can remove the locations
            removeProfilePinForUser(baseMapUser)
        } else {
            //else we need to display the locations
            val cachedFollowedUser = basemapDataModel.getUser(baseMapUser.remoteId.toInt())
            // The location fields of the incoming user may be null. If the cached copy with the
            // same remoteId has a location, its latitude, longitude and update date and time are
            // copied over. Without this, addProfilePin, which skips users whose latLng is null,
            // would draw no pin.
            if (cachedFollowedUser != null && baseMapUser.latLng == null) {
                //we need to fetch some data we didn't want to persist
                if (cachedFollowedUser.latLng != null) {
                    baseMapUser.latitude = cachedFollowedUser.latitude
                    baseMapUser.longitude = cachedFollowedUser.longitude
                    baseMapUser.locationUpdateDate = cachedFollowedUser.locationUpdateDate
                    baseMapUser.locationUpdateTime = cachedFollowedUser.locationUpdateTime
                }
            }
            addProfilePin(baseMapUser)
        }
    }

    private fun addExistingProfilePins() {
        val userList = basemapDataModel.cachedFollowers
        if (userList.size > 0) {
            for (baseMapUser in userList) {
                // A pin is only shown when sharing is switched on in both directions.
                if (baseMapUser.isSharingLocationWithMe && baseMapUser.isSharingLocationWithThem) {
                    addProfilePin(baseMapUser)
                }
            }
        }
    }


    /**
     * Removes every marker and then empties the map. Leaving stale keys would make
     * addProfilePinMarker skip those users later.
     */
    private fun removeLocationProfilePins() {
        val keys = hmUserMarkers.keys
        for (userId in keys) {
            val marker = hmUserMarkers[userId.toLong()]
            marker?.remove()
        }
        hmUserMarkers.clear()
    }

    private fun updateProfilePin(baseMapUser: BaseMapUser?) {

        if (baseMapUser == null) {
            return
        }
        var latLng: LatLng? = null
        if (baseMapUser.latLng != null) {
            latLng = baseMapUser.latLng
        }
        // Users whose remoteId, as a string, is not in usersTracking are ignored, even if they
        // have a location.
        if (!basemapDataModel.usersTracking.contains(baseMapUser.remoteId.toString())) {
            return
        }

        val marker = hmUserMarkers[baseMapUser.remoteId]

        if (marker == null) {
            LogUtil.d("adding marker for: $baseMapUser")

            // A new pin is posted to the main looper. An existing pin is animated only when a
            // location is known, so a message without coordinates leaves the pin where it is.
            Handler(Looper.getMainLooper()).post {
                addProfilePin(baseMapUser)
            }
        } else {
            if (latLng != null) {
                animateMarker(marker, latLng, false, baseMapUser)
            }
        }
    }

    /**
     * Loads the avatar from profileUrl, or the bundled default when the URL is null, and scales it
     * with fitCenter. The marker is added later, in the Glide callback, so this method returns
     * before the pin exists. Users without a location get no pin.
     */
    private fun addProfilePin(baseMapUser: BaseMapUser) {
        val context: Context? = mContext.get()
        if (context != null) {
            if (baseMapUser.latLng != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(if (baseMapUser.profileUrl == null) R.drawable.avatar_profile_default else baseMapUser.profileUrl)
                        .apply(RequestOptions().fitCenter())
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                addProfilePinMarker(baseMapUser, resource)
                            }

                            // Decodes the bundled default avatar so that a failed download still
                            // produces a pin.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // fall back to the default avatar
                                addProfilePinMarker(baseMapUser,
                                        BitmapFactory.decodeResource(context.resources, R.drawable.avatar_profile_default))
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
        }
    }

    /**
     * Turns an avatar into a pin: it renders the layout bitmap, scales it to 90x120 px, anchors
     * its bottom centre on the user's location and stores the marker under remoteId. The
     * containsKey check matters because two async Glide loads for the same user can both finish;
     * the second is skipped and logged.
     */
    internal fun addProfilePinMarker(baseMapUser: BaseMapUser, bitmap: Bitmap?) {
        var marker: Marker? = null
        if (map != null && !hmUserMarkers.containsKey(baseMapUser.remoteId)) {
            val icon = getMarkerBitmapFromView(baseMapUser, bitmap, baseMapUser.locationUpdateDate, baseMapUser.locationUpdateTime) ?: return
            val resized = Bitmap.createScaledBitmap(icon, 90, 120, false)
            marker = map?.addMarker(MarkerOptions()
                    .position(baseMapUser.latLng)
                    .anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized)))
            // The tag carries the user with the marker; animateMarker sets it again on every
            // frame.
            marker?.tag = baseMapUser
        } else {
            LogUtil.d("Profile pin already existed ${baseMapUser.fullName} ${baseMapUser.remoteId} skipping")
        }
        if (marker != null) {
            hmUserMarkers[baseMapUser.remoteId] = marker
        }
    }

    /**
     * Slides a marker from its current position to toPosition over 500 ms. Each frame computes t =
     * elapsed / 500 and blends linearly; for example, after 250 ms t is 0.5 and the marker sits
     * halfway in both latitude and longitude. When t reaches 1 the visibility is set to
     * !hideMarker.
     */
    fun animateMarker(marker: Marker, toPosition: LatLng?, hideMarker: Boolean, baseMapUser: BaseMapUser?) {
        if (toPosition == null || map == null) {
            //probably setup called prematurely or not location services
            return
        }
        Handler(Looper.getMainLooper()).post {
            // Created inside the main-looper post, so this Handler, and every frame it reposts,
            // runs on the main thread.
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val proj = if (map != null) map!!.projection else null
            if (proj == null) {
                return@post
            }
            // The start position is taken by converting the marker position to a screen point and
            // back, so the blend starts from the projection's reading of where the marker is
            // drawn.
            val startPoint = proj.toScreenLocation(marker.position) ?: return@post
            val startLatLng = proj.fromScreenLocation(startPoint)
            val duration: Long = 500
            val interpolator: Interpolator = LinearInterpolator()
            handler.post(object : Runnable {
                override fun run() {
                    marker.tag = baseMapUser
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration
                    )
                    val lng = t * toPosition!!.longitude + (1 - t) * startLatLng.longitude
                    val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                    marker.position = LatLng(lat, lng)
                    // Frames are reposted every 16 ms, about 60 per second, until t reaches 1.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    } else {
                        marker.isVisible = !hideMarker
                    }
                }
            })
        }

    }

    /**
     * Each cached basemap is drawn separately through addCachedMapPolygon, and useInterSection is
     * passed on unchanged; a null list adds nothing.
     */
    override fun addOfflineCacheBoundaries(cachedBasemaps: ArrayList<CachedBasemap>?, useInterSection: Boolean) {
        if (cachedBasemaps == null) {
            return
        }
        for (cachedBasemap in cachedBasemaps) {
            addCachedMapPolygon(cachedBasemap, useInterSection)
        }
    }

    override fun removeElevationProfileMarker() {
        mElevationProfileMarker?.remove()
    }

    override fun zoomTo(baseMapUser: BaseMapUser?, callback: GoogleMap.CancelableCallback?) {

        // When MapController is not initialized, the callback's onCancel is called, so a caller
        // waiting on it still gets an answer.
        if (!MapController.isInitialized) {
            callback?.onCancel()
            return
        }
        if (baseMapUser == null) {
            return
        }

        val position = CameraUpdateFactory.newLatLng(baseMapUser.latLng)
        // Pans to the user's location over 200 ms and keeps the current zoom.
        map?.animateCamera(position, 200, callback)
    }

    override fun addTileOverlay(layer: Layer?): TileOverlay? {
        if (layer == null) {
            return null
        }

        // The WMS tile provider is built from the layer by TileProviders.
        val tileProvider = TileProviders.wmsTileProvider(layer)

        // Returns null when no map is assigned. The layer must have a drawOrder, because the !!
        // throws otherwise. The z-index decides stacking, with higher values drawn above lower
        // ones. fadeIn(false) shows each tile at once rather than fading it in.
        return map
                ?.addTileOverlay(TileOverlayOptions()
                        .tileProvider(tileProvider)!!
                        .zIndex(layer.drawOrder!!)
                        .fadeIn(false))
    }

    // endregion

}
