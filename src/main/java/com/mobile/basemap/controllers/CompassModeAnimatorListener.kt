/*
 * Drives the map's switch into compass mode from an animator's lifecycle. When the animation
 * starts, it grows the map holder's height toward a point near the bottom bar and stores that
 * point in the controller's mBottomPoint. It also moves the location button, and 500 ms later it
 * turns on compass mode and wires the scale view's touch gesture. When the animation ends, it
 * re-enables the compass buttons and resizes the scale bar from mBottomPoint, so onAnimationStart
 * must run first. In REMOTE_MARKER_MODE with a device range, the end step zooms the map so that
 * range fits and places the crosshair at the range point.
 */
package com.mobile.basemap.controllers

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.show
import com.mobile.basemap.toDp
import com.mobile.basemap.toLatLng
import com.mobile.basemap.toPx
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MapWrapperLayout
import com.mobile.basemap.ui.CustomScaleGesture
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.DistanceUtil
import kotlin.math.abs

/**
 * Views are looked up by id on the activity at each use, and the controller's fields are both read
 * and written here.
 */
class CompassModeAnimatorListener(private val imageView: ImageView,
                                  private val activity: MainActivity,
                                  private val controller: BottomNavigationController) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator?) {
        // Re-enabling all three compass controls happens on every end, whatever the mode.
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button).isEnabled = true
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center).isEnabled = true
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass).isEnabled = true
        // updating scale bar heights
        controller.updateScaleBar(activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight - controller.mBottomPoint.y)
        // to show setting menu in map if not compass mode (mode 2)
        if (controller.mCurrentMode != BottomNavigationController.REMOTE_MARKER_MODE) {
            activity.findViewById<ImageView>(R.id.ivBearingMenu)?.show()
        }
        // in compass mode, zoom the map to fit the device range and place the crosshair at the range point
        if (controller.mCurrentMode == BottomNavigationController.REMOTE_MARKER_MODE && controller.deviceData != null) {
            // Nothing below runs unless deviceData, its range and a current location are all
            // non-null.
            controller.deviceData?.let {
                it.range?.let { range ->
                    range.toDouble()
                    MapController.getCurrentLocation()?.let { currentLoc ->

                        val bottomMargin = abs(controller.mBottomPoint.y - 70.toPx())
                        val meters = DistanceUtil.yardsToMeters(it.range!!)
                        // The range spans twice its distance over that space in dp; for example,
                        // 100 m over 200 dp gives a resolution of 1.0.
                        val resolution = (meters * 2) / bottomMargin.toDp()
                        // The zoom is derived from the current latitude together with that
                        // resolution.
                        val zoomLevel = BaseMapUtils.zoom(currentLoc.toLatLng().latitude, resolution)
                        // The camera keeps its current target and changes only its zoom.
                        MapController.map?.map?.let { googleMap ->
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.cameraPosition.target, zoomLevel.toFloat()))
                        }
                        MapController.map?.let { mapWrapper ->
                            if (abs(zoomLevel.toFloat() - mapWrapper.zoom) > 0.001) {
                                MapController.setZoom(zoomLevel.toFloat(), true, 200)
                            }
                        }
                        // SphericalUtil places the crosshair's point at the range distance from
                        // the user, along mCurrentBearing measured clockwise from north.
                        val crossHairLatLng = SphericalUtil.computeOffset(
                                currentLoc.toLatLng(),
                                DistanceUtil.yardsToMeters(it.range!!),
                                controller.mCurrentBearing
                        )
                        // This screen point may be null, and then the crosshair is left where it
                        // is.
                        val crossHairPoint = MapController.getPointForLocation(
                                crossHairLatLng.latitude,
                                crossHairLatLng.longitude
                        )
                        crossHairPoint?.let { point ->
                            (activity.findViewById<View>(R.id.remote_marker_crosshair).layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                                params.bottomMargin = point.y - (activity.findViewById<View>(R.id.remote_marker_crosshair).measuredHeight / 2)
                                activity.findViewById<View>(R.id.remote_marker_crosshair).layoutParams = params
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Animator calls onAnimationEnd after a cancel as well, so the end work still runs.
     */
    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
        // to manage compass mode a toggle reference view and scale bar
        val map = MapController.map?.map
        // Without a map or location, mBottomPoint keeps its old value but the delayed step below
        // still runs.
        if (map != null && MapController.getCurrentLocation() != null) {

            val displaymetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
            // Half the screen width gives the horizontal center.
            val width = displaymetrics.widthPixels / 2
            // With a frame height of 600 and a holder height of 120, y is 600 − 60 − 10.toPx().
            val y = activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight - (activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder).measuredHeight / 2) - 10.toPx()
            val bottomPoint = Point(width, y)
            val mapHolder = activity.findViewById<MapWrapperLayout>(R.id.flMapHolder)

            // The height animates from its current value to twice y, for example from 900 to 1000
            // when y is 500.
            val valueAnimator = ValueAnimator.ofInt(mapHolder.measuredHeight, bottomPoint.y * 2);
            valueAnimator.addUpdateListener(MapHeightUpdateListener(mapHolder))
            valueAnimator.duration = 500
            valueAnimator.start()

            // onAnimationEnd and updateScaleBar read this point later.
            controller.mBottomPoint = bottomPoint

            // to adjust location icon when scale view appear
            activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let { view ->
                (view.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                    layoutParams.bottomMargin = (activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight - (activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight - (activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder).measuredHeight / 2))) - (activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button).measuredHeight / 2) + 10.toPx()
                    // The margin formula reduces to half the holder height minus half the button
                    // height plus 10.toPx(); with 120 and 48 that is 60 − 24 + 10.toPx().
                    view.layoutParams = layoutParams
                }
            }

        }
        // The 500 ms delay matches the height animation's duration, so compass mode turns on as it
        // finishes.
        Handler().postDelayed({ MapController.setCompassMode(true)
            activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.show()
            // The scale gesture is attached only when a GoogleMap exists at that moment.
            MapController.map?.map?.let { googleMap ->
                activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.setOnTouchListener(CustomScaleGesture(activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view).context, googleMap))
            }
        }, 500L)
    }

}
