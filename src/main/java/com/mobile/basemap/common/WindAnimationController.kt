/*
 * Draws a smoke-particle effect over a ViewGroup to show wind direction and strength with the
 * Leonids ParticleSystem. animateWind turns bearing, speed and map zoom into particle speed,
 * count, cone angle, lifetime and scale. It then picks an emit point, either the marker or the
 * container centre shifted down by the status bar height and moved by the radius offset, cancels
 * any running system and starts a new one. moveAnimation stores a new marker point and reruns
 * animateWind with the last speed, but only after animateWind has created a system. stopAnimation
 * halts emission and clears particles.
 */
package com.mobile.basemap.common

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.ViewGroup
import com.mobile.basemap.R
import com.mobile.basemap.atLeast
import com.mobile.basemap.max
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.GpsUtils
import com.plattysoft.leonids.ParticleSystem
import com.plattysoft.leonids.modifiers.ScaleModifier
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class WindAnimationController(
    context: Context,
    private val container: ViewGroup,
    private val offsetRadius: Int = 40 // The distance from the center of the marker to the center of the circle
) {
    private val image: Drawable =
        context.resources.getDrawable(R.drawable.wind_check_smoke_cloud, context.theme)
    private val statusBarOffset =
        BaseMapUtils.getStatusBarHeight(context) // Offset for the status bar height

    private var animationManager: ParticleSystem? = null

    private var offset: Pair<Int, Int> = Pair(0, 0)

    private var markerPoint: Point = Point(
        Int.MAX_VALUE,
        Int.MAX_VALUE
    ) // Marker point coordinates, Int.MAX_VALUE until a marker point is set
    private var emitPoint: Point =
        Point(Int.MAX_VALUE, Int.MAX_VALUE) // Point the particles are emitted from

    private var mapZoom: Double = 0.0
    /**
     * Last values passed to animateWind; moveAnimation reuses speed from here.
     */
    private var bearing: Int? = 0
    private var speed: Int? = 0

    companion object {
        /**
         * Converts a given bearing to an angle for animation purposes: the bearing is shifted
         * by -90 degrees (wrapping bearings below 90 into the 270-360 range) and then reversed
         * with [GpsUtils.getReversedBearing].
         */
        fun getAnimationAngle(bearing: Int): Int {
            // Bearing 45 gives 315 and bearing 180 gives 90 before the reversal.
            val angle: Int = if (bearing < 90) {
                bearing + 270
            } else {
                bearing - 90
            }
            return GpsUtils.getReversedBearing(angle)
        }

        /**
         * Calculates the start and end angles of a cone of the given size centered on [angle],
         * each wrapped into the 0-360 range.
         */
        fun getAnimationAngleRange(angle: Int, coneSizeDegrees: Double): Pair<Int, Int> {
            val anAngle = angle.toDouble()
            val oAngle = coneSizeDegrees / 2

            // For angle 350 and a 20-degree cone, min is 340 and max 360 wraps to 0, so the
            // returned range (340, 0) crosses zero; angle 5 gives (355, 15).
            var min = anAngle - oAngle
            var max = anAngle + oAngle

            if (min < 0)
                min += 360.0
            else if (min >= 360)
                min -= 360.0

            if (max < 0)
                max += 360
            else if (max >= 360)
                max -= 360.0

            return Pair(min.toInt(), max.toInt())
        }
    }

    fun getStatusBarOffset(): Int = statusBarOffset

    /**
     * Animates the wind direction and speed using ParticleSystem.
     *
     * @param bearing Wind direction in degrees.
     * @param speed Wind speed.
     * @param mapZoom Current map zoom
     */
    fun animateWind(bearing: Int?, speed: Int?, mapZoom: Double) {
        this.bearing = bearing
        this.speed = speed
        this.mapZoom = mapZoom

        // The values are stored even when bearing is null, so a later moveAnimation sees them.
        if (bearing == null)
            return
        try {
            // A missing speed is treated as 1, so it never takes the weak-wind branch below, which
            // needs 0.1 or less.
            val speed = (speed ?: 1).toDouble()
            val angle = getAnimationAngle(bearing)
            // Size of the emission cone in degrees, derived from the wind speed
            var animationAngle: Double = 360 / (speed / 80 * 20).atLeast(8.0).max(20.0)
            // Very weak wind: slower and fewer particles
            var minSpeed = 0.02
            var maxSpeed = 0.04
            var animationCount = 17.0
            if (speed <= 0.1) {
                minSpeed = 0.01
                maxSpeed = 0.01
                animationCount = 5.0
            }
            // If the map does less than 17 for zoom, we reduce the picture
            val diffZoomFor17 = (17 - mapZoom).atLeast(0.0)
            var duration: Long = 5000
            var scaleMin = 0.2.toFloat()
            var scaleMax = 1.5.toFloat()
            // At zoom 14 the difference is 3: both speeds and the cone are divided by 3, lifetime
            // drops from 5000 to 1666 ms and scale from 0.2–1.5 to about 0.067–0.5.
            if (diffZoomFor17 > 1) {
                maxSpeed /= diffZoomFor17
                minSpeed /= diffZoomFor17
                animationAngle /= diffZoomFor17
                animationCount /= (diffZoomFor17 / 2).atLeast(1.0)
                duration = (duration / diffZoomFor17).toLong()
                scaleMin = (scaleMin / diffZoomFor17).toFloat()
                scaleMax = (scaleMax / diffZoomFor17).toFloat()
                // If the zoom is to low we don't animate
                if (diffZoomFor17 > 5) animationCount = 0.0
            }

            val speedModuleAndAngleRange = Pair(minSpeed.toFloat(), maxSpeed.toFloat())
            val rotationSpeedRange = Pair(0.0f, 0.2f)
            // Get the range of the animation angle
            val angleRange = getAnimationAngleRange(angle = angle, coneSizeDegrees = animationAngle)

            offset = getRadiusOffset(bearing, offsetRadius)

            // Check if markerPoint was aligned once, if not default is the middle of the screen
            if (markerPoint.x == Int.MAX_VALUE) {
                emitPoint = Point(
                    container.width / 2 + offset.first,
                    container.height / 2 + statusBarOffset + offset.second
                ) // Emit at the center of the container
            } else {
                emitPoint = Point(markerPoint.x + offset.first, markerPoint.y + statusBarOffset + offset.second)
            }

            // Cancel the previous animation before creating a new one
            animationManager?.let { system ->
                system.cancel()
            }

            // 🕊️ Then create a new animation with the specified parameters
            animationManager = ParticleSystem(container, 800, image, duration).apply {
                addModifier(ScaleModifier(scaleMin, scaleMax, 0, duration))
                setSpeedModuleAndAngleRange(
                    speedModuleAndAngleRange.first,
                    speedModuleAndAngleRange.second,
                    angleRange.first,
                    angleRange.second
                )
                setFadeOut(500) // Fade-out duration in milliseconds
                setRotationSpeedRange(
                    rotationSpeedRange.first,
                    rotationSpeedRange.second
                )
                // Leonids treats the last argument as particles per second and keeps emitting
                // until stopped.
                emit(emitPoint.x, emitPoint.y, animationCount.toInt())
            }
        } catch (ex: Exception) {
            // Errors are logged and swallowed; a previous system may already have been cancelled
            // by then.
            Log.e("WindAnimationController", "Error while displaying animation", ex)
        }
    }

    /** Calculate the offset x,y for a certain bearing (wind direction) using an offset radius */
    private fun getRadiusOffset(bearing: Int, offsetRadius: Int): Pair<Int, Int> {
        // A non-positive radius means no offset.
        if (offsetRadius <= 0)
            return Pair(0, 0)

        var alpha: Double
        var dX = offsetRadius.toDouble()
        var dY = offsetRadius.toDouble()

        // The quadrant of the reversed bearing sets the signs. For 30 degrees, alpha is 60
        // degrees, so dX = 40·cos 60 = 20 and dY = −40·sin 60 ≈ −34.6, giving (20, −34) after
        // truncation toward zero.
        val windBearing = GpsUtils.getReversedBearing(bearing)
        if (windBearing < 90) {
//            1st ____________________________________
            alpha = Math.toRadians((90 - windBearing).toDouble())
            dX = dX * abs(cos(alpha)) * 1
            dY = dY * abs(sin(alpha)) * -1
        } else if (windBearing < 180) {
//            2nd ____________________________________
            alpha = Math.toRadians((180 - windBearing).toDouble())
            dX = dX * abs(sin(alpha)) * 1
            dY = dY * abs(cos(alpha)) * 1
        } else if (windBearing < 270) {
//            3rd ____________________________________
            alpha = Math.toRadians((270 - windBearing).toDouble())
            dX = dX * abs(cos(alpha)) * -1
            dY = dY * abs(sin(alpha)) * 1
        } else {
//            4th ____________________________________
            alpha = Math.toRadians((360 - windBearing).toDouble())
            dX = dX * abs(sin(alpha)) * -1
            dY = dY * abs(cos(alpha)) * -1
        }

        Log.d(
            "WindAnimationController",
            "OffsetRadius: $offsetRadius, Bearing: $bearing, WindBearing: $windBearing, alpha: $alpha, x: $dX, y: $dY"
        )

        return Pair(dX.toInt(), dY.toInt())
    }

    // Move the animation to a different position, given a marker point
    fun moveAnimation(point: Point, bearing: Int, mapZoom: Double) {
        // Does nothing until animateWind has built a system.
        if (animationManager == null) return

        markerPoint = point
        offset = getRadiusOffset(bearing, offsetRadius)
        emitPoint.set(point.x, point.y)
        // Passes the stored speed, so only position, bearing and zoom change.
        animateWind(bearing, speed, mapZoom)
    }

    fun stopAnimation() {
        animationManager?.let { system ->
            system.stopEmitting()
            system.cancel()
        }
    }
}
