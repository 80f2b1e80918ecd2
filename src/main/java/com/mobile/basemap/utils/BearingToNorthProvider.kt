package com.mobile.basemap.utils

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.util.Log

/**
 * Calculates the bearing to the true north pole.
 */
class BearingToNorthProvider @JvmOverloads constructor(context: Context,
                             smoothing: Int = 6,
                             private val mMinDiffForEvent: Double = 0.4,
                             throttleTime: Int = 50) : SensorEventListener {

    companion object {
        /**
         * Passed to registerListener as a sampling period in microseconds.
         */
        private const val SENSOR_DELAY_MICROS = 10 * 1000 // 10ms

        var TAG = "BearingToNorthProvider"
            private set
    }

    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val mSensorAccelerometer: Sensor? = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val mSensorMagneticField: Sensor? = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    private val mValuesAccelerometer = FloatArray(3)
    private val mValuesMagneticField = FloatArray(3)

    private val mMatrixR = FloatArray(9)
    private val mMatrixI = FloatArray(9)
    private val mMatrixValues = FloatArray(3)

    private val mAzimuthRadians = AverageAngle(smoothing)

    private val mThrottleTime: Double = throttleTime.toDouble()

    private var mLocation: Location? = null

    private var mAzimuth = Double.NaN

    private var mLastBearing = Double.NaN
    /**
     * Returns the bearing to the true north pole in degrees.
     *
     * @return bearing to the true north pole.
     */
    var bearing = Double.NaN
        private set

    private var mLastChangeDispatchedAt = -1L

    /**
     * Starts the BearingToNorthProvider by registering the sensor listeners.
     *
     * @return `true` if a magnetic field sensor is available, `false` otherwise.
     */
    fun start(): Boolean {
        // Returns true only when a magnetic sensor exists. A missing accelerometer is not
        // reported, and no bearing is produced without it.
        mSensorManager.registerListener(this, mSensorAccelerometer, SENSOR_DELAY_MICROS)
        mSensorManager.registerListener(this, mSensorMagneticField,
                SENSOR_DELAY_MICROS)

        return mSensorMagneticField != null
    }

    fun stop() {
        mSensorManager.unregisterListener(this, mSensorAccelerometer)
        mSensorManager.unregisterListener(this, mSensorMagneticField)
    }

    /**
     * @param event the current sensor event
     * @see android.hardware.SensorEventListener.onSensorChanged
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Serializes updates to the shared filter arrays and matrices.
        synchronized(this) {
            when (event.sensor.type) {
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    if (event.values == null) {
                        return
                    }
                    // low-pass filter smoothing factor
                    val alpha = 0.97f
                    // Low-pass filter that keeps 97% of the previous value. Filtering starts from
                    // zero, so one reading of 10 yields 0.3.
                    mValuesMagneticField[0] = alpha * mValuesMagneticField[0] + (1 - alpha) * event.values.get(0)
                    mValuesMagneticField[1] = alpha * mValuesMagneticField[1] + (1 - alpha) * event.values.get(1)
                    mValuesMagneticField[2] = alpha * mValuesMagneticField[2] + (1 - alpha) * event.values.get(2)

                }
                Sensor.TYPE_ACCELEROMETER -> {
                    if (event.values == null) {
                        return
                    }
                    // low-pass filter smoothing factor
                    val alpha = 0.97f
                    mValuesAccelerometer[0] = alpha * mValuesAccelerometer[0] + (1 - alpha) * event.values.get(0)
                    mValuesAccelerometer[1] = alpha * mValuesAccelerometer[1] + (1 - alpha) * event.values.get(1)
                    mValuesAccelerometer[2] = alpha * mValuesAccelerometer[2] + (1 - alpha) * event.values.get(2)


                }
            }

            // This returns false while the filtered vectors are still near zero. mAzimuth then
            // stays NaN and updateBearing returns early.
            if (SensorManager.getRotationMatrix(mMatrixR, mMatrixI, mValuesAccelerometer, mValuesMagneticField)) {
                SensorManager.getOrientation(mMatrixR, mMatrixValues)

                // Index 0 of the orientation is azimuth in radians. It is averaged before being
                // converted to degrees.
                mAzimuthRadians.putValue(mMatrixValues[0].toDouble())
                mAzimuth = mAzimuthRadians.getAverage().toDouble()
                mAzimuth = Math.toDegrees(mAzimuth)
            }

            updateBearing()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    fun onLocationChanged(location: Location) {
        mLocation = location
        updateBearing()
    }

    /**
     * Makes a new Bearing calculation, if [mAzimuth] was updated or location changed.
     */
    private fun updateBearing() {
        if (mAzimuth.isNaN()) {
            return
        }

        val location = mLocation
        if (null == location) {
            Log.w(TAG, "Location is NULL bearing is not true north!")

            // we can always show an unrefined bearing
            bearing = mAzimuth
        } else {
            bearing = getBearingForLocation(location)
        }

        val timeDiffMili = System.currentTimeMillis() - mLastChangeDispatchedAt

        // Dispatches only after mThrottleTime ms (default 50) and a change of at least
        // mMinDiffForEvent degrees (default 0.4). The first value is always sent because
        // mLastBearing starts as NaN.
        if (timeDiffMili > mThrottleTime) {
            if (mLastBearing.isNaN() || Math.abs(mLastBearing - bearing) >= mMinDiffForEvent) {
                // Updated only on dispatch, so small drifts add up until they cross the threshold.
                mLastBearing = bearing
                if (null != changeEventListener) {
                    // Runs on the sensor callback thread while holding this object's lock.
                    changeEventListener!!.onBearingChanged(mLastBearing)
                }
                mLastChangeDispatchedAt = System.currentTimeMillis()
            }
        }
    }

    /**
     * Returns the bearing in degrees to the true north pole for a specific [Location].
     *
     * @param location a location on Earth.
     * @return bearing in degrees to the true north pole.
     */
    private fun getBearingForLocation(location: Location): Double {
        // Declination is positive east, so adding it turns magnetic azimuth into true bearing.
        return mAzimuth + getGeomagneticField(location).declination
    }

    /**
     * Returns the geomagnetic field on Earth for a location on Earth
     *
     * @param location a [android.location.Location] on Earth
     * @return a [android.hardware.GeomagneticField]
     */
    private fun getGeomagneticField(location: Location): GeomagneticField {
        // Uses the current time as the date for the field model. Altitude is in meters.
        return GeomagneticField(location.latitude.toFloat(), location.longitude.toFloat(),
                location.altitude.toFloat(), System.currentTimeMillis())
    }

    var changeEventListener: ChangeEventListener? = null

    interface ChangeEventListener {
        fun onBearingChanged(bearing: Double)
    }
}
