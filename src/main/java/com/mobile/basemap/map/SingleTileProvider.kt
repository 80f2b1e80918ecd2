/*
 * Keeps a single map image for a layer in step with the camera by requesting one image for the
 * whole visible area instead of many tiles. Each camera idle cancels any outstanding request,
 * clears the old bitmap and, if the zoom is above the layer's cached level, builds a WMS URL for
 * the visible bounds and hands a SingleTileRunnable to the listener to run. When a download that
 * wasn't canceled finishes, the bitmap is stored and the listener is told through
 * onDownLoadComplete. The ground overlay is supplied from outside through setGroundOverlay and is
 * removed on pause, on removal, or when zooming back down to the cached level.
 */
package com.mobile.basemap.map

import android.graphics.Bitmap

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.VisibleRegion
import com.mobile.basemap.libs.maps.ISingleTileProvider
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.maps.tiles.SingleTileRunnable
import com.mobile.basemap.libs.utils.TileUtil

open class SingleTileProvider(
        protected val map: IMapWrapper,

        val layer: Layer,

        protected var windowWidth: Int,

        protected var windowHeight: Int,

        protected val listener: OnCameraIdleListener) : ISingleTileProvider, GoogleMap.OnCameraIdleListener, Comparable<SingleTileProvider> {
    /**
     * While true, onCameraIdle does nothing; resume only clears the flag, so a new request waits
     * for the next camera idle.
     */
    var paused: Boolean = false
    var isRemoved: Boolean = false
        protected set
    private var mGroundOverlay: GroundOverlay? = null
    var bitmap: Bitmap? = null
        protected set
    /**
     * The request now in flight, cleared on completion so a later idle doesn't cancel a request
     * that has already finished.
     */
    private var mCurrentRunnable: SingleTileRunnable? = null

    private var mTileUrl: String? = null

    var visibleRegion: VisibleRegion? = null
        protected set

    fun removeGroundOverlay() {
        if (mGroundOverlay != null) {
            mGroundOverlay!!.remove()
        }
    }

    fun pause() {
        removeGroundOverlay()
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun remove() {
        if (mGroundOverlay != null) {
            mGroundOverlay!!.remove()
        }
        isRemoved = true
    }

    fun setGroundOverlay(groundOverlay: GroundOverlay?) {
        this.mGroundOverlay = groundOverlay
    }

    fun onLowMemory() {

    }

    /**
     * Canceled results are dropped without touching the bitmap or the listener, so an image for a
     * view that has been superseded never reaches the listener.
     */
    override fun onTileDownloadComplete(bitmap: Bitmap?, canceled: Boolean) {
        if (canceled) return
        this.bitmap = bitmap
        listener.onDownLoadComplete(this)
        mCurrentRunnable = null
    }

    override fun getTileUrl(): String? {
        return mTileUrl
    }

    override fun onCameraIdle() {
        if (!paused) {

            // Cancelling first and then clearing the bitmap keeps at most one live request per
            // provider.
            if (mCurrentRunnable != null) {
                mCurrentRunnable!!.cancelRequest()
            }
            mCurrentRunnable = null
            bitmap = null

            // The comparison is strict: with a cachedZoomLevel of 10, zoom 10 removes the overlay
            // while zoom 10.5 requests an image.
            if (map.getZoom() > layer!!.cachedZoomLevel) {
                visibleRegion = map.getVisibleRegion()
                if (visibleRegion == null) return

                // A view outside the layer's extent gets no request, but the bitmap and runnable
                // have already been cleared above.
                if (layer.extent != null) {
                    if (!layer.extent!!.intersects(visibleRegion!!))
                        return
                }

                // Layers with a vendorId stop here without any request.
                if (layer.vendorId != null) {
                    return
                }

                // The corners are converted from longitude and latitude to meters to form the
                // bounding box of the request.
                val min = TileUtil.degreesToMeters(visibleRegion!!.latLngBounds.southwest.longitude, visibleRegion!!.latLngBounds.southwest.latitude)

                val max = TileUtil.degreesToMeters(visibleRegion!!.latLngBounds.northeast.longitude, visibleRegion!!.latLngBounds.northeast.latitude)

                // The requested image is a fraction of the window size
                val url = layer.getWmsTileUrl(min, max, windowWidth / SCALE, windowHeight / SCALE,
                        layer.id.toInt(), map.getZoom().toInt())

                setUrl(url)
                // The runnable calls back into this provider; the listener decides where it runs.
                mCurrentRunnable = SingleTileRunnable(this)
                listener.onIdle(mCurrentRunnable!!)
            } else {
                removeGroundOverlay()
            }
        }
    }

    override fun toString(): String {
        var s = "SingleTileProvider Starting download process: " + mTileUrl

        val region = visibleRegion
        if (region != null) {
            s += "SingleTileProvider BBOX http://bboxfinder.com/#" + region.latLngBounds.southwest.latitude + "," + region.latLngBounds.southwest.longitude + "," +
                    region.latLngBounds.northeast.latitude + "," + region.latLngBounds.northeast.longitude
        }

        return s
    }

    private fun setUrl(url: String) {
        mTileUrl = url
    }

    /**
     * Returns 0 only for providers with the same layer id and 1 otherwise, so it expresses
     * sameness of layer rather than an order.
     */
    override fun compareTo(other: SingleTileProvider): Int {
        return if (other.layer.id != layer.id) 1 else 0
    }

    /**
     * onIdle receives the download to run, and onDownLoadComplete receives the provider once its
     * bitmap is set.
     */
    interface OnCameraIdleListener {
        fun onIdle(runnable: Runnable)
        fun onDownLoadComplete(singleTileProvider: SingleTileProvider)
    }

    companion object {

        /**
         * The width and height are divided by this as integers: a 1080x1920 window requests a
         * 360x640 image.
         */
        protected const val SCALE = 3

        fun newInstance(mMap: IMapWrapper, windowWidth: Int, windowHeight: Int, layer: Layer, listener: OnCameraIdleListener): SingleTileProvider {
            return SingleTileProvider(mMap, layer, windowWidth, windowHeight, listener)
        }
    }
}
