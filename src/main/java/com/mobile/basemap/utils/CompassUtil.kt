/*
 * Derives a compass heading from accelerometer and magnetic field readings and reports it in
 * degrees to one listener. Gyroscope rotation can also turn the heading between those readings.
 * start registers the three sensors and reads the display rotation, and every event then arrives
 * in onSensorChanged. Gyroscope events only rotate the shared vector curX/curY and return.
 * Accelerometer and magnetometer events build a fresh heading vector, blend it into curX/curY with
 * a time-based low-pass filter and publish the resulting angle.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import android.widget.Toast
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class CompassUtil(private val windowManager: WindowManager,
                  private val context: Context,
                  private val interval: Long = 500,
                  private val trueNorth: Boolean = false)
    : SensorEventListener {
    companion object {
        // Speed defaults to 100000us interval
        const val SENSOR_DELAY_MICROS = 100 * 1000 // 100ms
    }

    var declination: Double = 0.0
    /**
     * Last accuracy reported for any of the sensors; it is shared, so one unreliable sensor
     * triggers the warning on events from every sensor.
     */
    private var lastAccuracySensorStatus = 0

    private var magneticFieldSensor: Sensor? = null
    private var gravitySensor: Sensor? = null
    private var compassSensor: Sensor? = null

    private var mErrorReported: Boolean = false
    private var rotation: Int = 0
    private var lastTimestamp: Long = 0
    private var lastGyroTimestamp: Long = 0
    private var accX: Float = 0.0f
    private var accY: Float = 0.0f
    private var accZ: Float = 0.0f
    private var gyroX: Float = 0.0f
    private var gyroY: Float = 0.0f
    private var gyroZ: Float = 0.0f
    private var magX: Float = 0.0f
    private var magY: Float = 0.0f
    private var magZ: Float = 0.0f
    private var sinRotation: Int = 1
    private var cosRotation: Int = 1
    /**
     * Filtered heading vector shared by the gyroscope and heading paths; the starting (1, 0) reads
     * as 90 degrees.
     */
    private var curX: Float = 1.0f
    private var curY: Float = 0.0f
    private var smoothingBaseTau = 0.5f
    private var smoothingTau: Float = smoothingBaseTau

    var listener: BearingToNorthProvider.ChangeEventListener? = null
    override fun onSensorChanged(event: SensorEvent) {
        // Warn when the sensor data is unreliable
        if (lastAccuracySensorStatus == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            // Only report unreliable once
            if (!mErrorReported) {
                Toast.makeText(context,
                        "Compass sensor is unreliable, device calibration is needed.",
                        Toast.LENGTH_SHORT).show()
            }
            mErrorReported = true
        }

        // Normally y is raw index 1 and z is index 2; with ROTATION_90 index 2 is read as y and
        // index 1 as z.
        val y = if (rotation == Surface.ROTATION_90) 2 else 1
        val z = if (y == 2) 1 else 2

        when (event.sensor.type) {

            Sensor.TYPE_ACCELEROMETER -> {
                accX = cosRotation * event.values[0] - sinRotation * event.values[y]
                accY = sinRotation * event.values[0] + cosRotation * event.values[y]
                accZ = event.values[z]
            }

            Sensor.TYPE_MAGNETIC_FIELD -> {
                magX = cosRotation * event.values[0] - sinRotation * event.values[y]
                magY = sinRotation * event.values[0] + cosRotation * event.values[y]
                magZ = event.values[z]
            }

            Sensor.TYPE_GYROSCOPE -> {
                var dT = 0.0f // integration time period
                // Seconds since the previous gyroscope event, from nanosecond timestamps; the
                // first event gives 0 and so causes no rotation.
                when (lastGyroTimestamp) {
                    0L -> dT = 0.0f
                    else -> dT = (event.timestamp - lastGyroTimestamp) / 1000000000.0f
                }
                lastGyroTimestamp = event.timestamp

                // rotate from apps local coordinate system to world coordinate system
                gyroX = cosRotation * event.values[0] - sinRotation * event.values[y]
                gyroY = sinRotation * event.values[0] + cosRotation * event.values[y]
                gyroZ = event.values[z]

                // create quaternion
                var qX = 0.0f
                var qY = 0.0f
                var qZ = 0.0f
                // Angular speed in rad/s; dividing by it gives the unit rotation axis, and a zero
                // speed leaves the axis at zero to avoid dividing by zero.
                val dOmega = sqrt(gyroX * gyroX + gyroY * gyroY + gyroZ * gyroZ)
                when (dOmega == 0.0f) {
                    true -> {
                    }
                    else -> {
                        qX = gyroX / dOmega
                        qY = gyroY / dOmega
                        qZ = gyroZ / dOmega
                    }
                }

                // rotate current x&y vector by quaternion
                val rAngle = dOmega * dT
                // Angle is speed times dT, e.g. 1 rad/s over 0.1 s gives 0.1 rad; the terms below
                // form the top-left 2x2 of the axis-angle rotation matrix, so only the x-y part of
                // the turn is applied.
                val qcos = cos(rAngle)
                val qsin = sin(rAngle)
                val qOMcos = 1.0f - qcos
                val rMatrix00 = qcos + qX * qX * qOMcos
                val rMatrix01 = qX * qY * qOMcos - qZ * qsin
                val rMatrix10 = qY * qX * qOMcos + qZ * qsin
                val rMatrix11 = qcos + qY * qY * qOMcos
                // The matrix is applied to (curY, curX), and the results go back into curY and
                // curX. The method then returns, so gyroscope events never publish a bearing.
                val curNewX = rMatrix00 * curY + rMatrix01 * curX
                val curNewY = rMatrix10 * curY + rMatrix11 * curX
                curY = curNewX
                curX = curNewY

                // done, get out
                return
            }
        }

        // Accelerometer and magnetometer events share this timestamp; the first one yields dT 0, a
        // filter blend of 1 and an unchanged vector.
        var dT: Float
        when (lastTimestamp) {
            0L -> dT = 0.0f
            else -> dT = (event.timestamp - lastTimestamp) / 1000000000.0f
        }
        lastTimestamp = event.timestamp

        // heading vector from accelerometer and magnetic field
        val angle = accZ * magX - accX * magZ
        // With acceleration a and field m, angle is the y component of a×m, and oppSide scales it
        // by |a|. adjSide is the y component of m|a|² − a(a·m), the field with its part along a
        // removed. Both carry |a|², so atan2 of the two ignores that scale.
        val oppSide = angle * sqrt(accX * accX + accY * accY + accZ * accZ)
        val adjSide = (accX * accX + accZ * accZ) * magY - (accX * magX + accZ * magZ) * accY

        // Without a gyroscope, alignmentError is |sin| of the angle between the current and new
        // vectors, and tau = 0.6·exp(−error/0.6). Aligned vectors give 0.6 s and perpendicular
        // ones about 0.11 s, so large turns are followed faster; zero lengths divide by 1.
        if (compassSensor == null) {
            // smoothing time shrinks as the new vector turns away from the current one
            val crossProduct = abs(curY * oppSide - curX * adjSide).toDouble()
            val currentLengthSq = curY * curY + curX * curX
            val currentInaccuracy = crossProduct / if (currentLengthSq == 0.0f) 1.0 else sqrt(currentLengthSq.toDouble())
            val newLengthSq = adjSide * adjSide + oppSide * oppSide
            val alignmentError = (currentInaccuracy / if (newLengthSq == 0.0f) 1.0 else sqrt(newLengthSq.toDouble())).toFloat()
            smoothingTau = exp(-alignmentError / 0.6f) * 0.6f
        } else {
            smoothingTau = smoothingBaseTau
        }

        // lowpass filter to smooth out jumps
        val filterBlend = Math.exp((-1.0f * dT / smoothingTau).toDouble()).toFloat()
        // filterBlend = exp(−dT/tau) is the weight the old vector keeps: dT 0.1 s gives about 0.85
        // with tau 0.6, 0.82 with tau 0.5 and 0.40 with tau 0.11.
        val remainBlend = 1.0f - filterBlend
        curX = curX * filterBlend + oppSide * remainBlend
        curY = curY * filterBlend + adjSide * remainBlend

        // convert pin vector to angle
        bearingCompass = Math.toDegrees(Math.atan2(curX.toDouble(), curY.toDouble())) - if (trueNorth) declination.toFloat() else 0.0f

        // atan2(curX, curY) in degrees lies in −180..180 before declination; curX 1 and curY 0
        // give 90, or 85 with trueNorth and declination 5.
        notifyCompassChangeListeners(bearingCompass.toFloat())
    }

    /**
     * The one-time warning is reset only when the status differs, so a later return to unreliable
     * shows the toast again.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        if (lastAccuracySensorStatus != accuracy) {
            lastAccuracySensorStatus = accuracy
            mErrorReported = false
        }
    }

    /**
     * The listener runs before lastHeading changes, so heading read inside the callback still
     * returns the previous value.
     */
    private fun notifyCompassChangeListeners(heading: Float) {
        listener?.onBearingChanged(heading.toDouble())
        lastHeading = heading
    }

    private var lastHeading = 0f

    val heading: Double
        get() = lastHeading.toDouble()

    private var bearingCompass = 0.0
    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Registers the gyroscope (kept as compassSensor), accelerometer and magnetometer at
     * SENSOR_DELAY_MICROS; returns true if a gyroscope or magnetometer exists.
     */
    fun start(): Boolean {
        compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        LogUtil.d("Rotation vector sensor not supported on device, falling back to accelerometer and magnetic field.")
        gravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magneticFieldSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        mSensorManager.registerListener(this, compassSensor, SENSOR_DELAY_MICROS)
        mSensorManager.registerListener(this, gravitySensor, SENSOR_DELAY_MICROS)
        mSensorManager.registerListener(this, magneticFieldSensor, SENSOR_DELAY_MICROS)

        lastGyroTimestamp = 0
        rotation = windowManager.defaultDisplay.rotation
        val degreeAngles = mapOf(Surface.ROTATION_0 to 0.0, Surface.ROTATION_90 to 90.0, Surface.ROTATION_180 to 180.0, Surface.ROTATION_270 to 270.0)
        // cos and sin of the display rotation round to -1, 0 or 1 and mix x with the chosen y.
        val rotationAngle = Math.toRadians(degreeAngles[rotation] ?: 0.0)
        cosRotation = cos(rotationAngle).roundToInt()
        sinRotation = sin(rotationAngle).roundToInt()

        return compassSensor != null || magneticFieldSensor != null
    }

    fun stop() {
        mSensorManager.unregisterListener(this, compassSensor)
        mSensorManager.unregisterListener(this, gravitySensor)
        mSensorManager.unregisterListener(this, magneticFieldSensor)
    }
}
