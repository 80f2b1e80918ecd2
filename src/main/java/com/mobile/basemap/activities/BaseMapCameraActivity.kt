package com.mobile.basemap.activities

import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mobile.basemap.DeviceData
import com.mobile.basemap.R

/**
 * Camera aiming screen for a remote marker, started for result 9302 with the rangefinder reading
 * ("extra_device_data", DeviceData). The device is pointed at the target; the compass bearing is
 * read from the rotation-vector sensor and shown with the range. "Place" returns RESULT_OK with
 * the reading, its azimuth set to the current bearing, under the same extra; "Cancel" returns
 * RESULT_CANCELED. Without a rotation sensor the reading's own azimuth (if any) is returned.
 */
class BaseMapCameraActivity : AppCompatActivity(), SensorEventListener {

    private var deviceData: DeviceData? = null
    private var sensorManager: SensorManager? = null
    private var bearing: Double? = null
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_map_camera)
        deviceData = intent.getParcelableExtra<Parcelable>(EXTRA_DEVICE_DATA) as? DeviceData
        bearing = deviceData?.azimuth
        sensorManager = getSystemService(SENSOR_SERVICE) as? SensorManager

        findViewById<Button>(R.id.btnCameraPlaceMarker).setOnClickListener { placeMarker() }
        findViewById<Button>(R.id.btnCameraCancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        updateLabels()
    }

    override fun onResume() {
        super.onResume()
        sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        SensorManager.getOrientation(rotationMatrix, orientation)
        // Azimuth in degrees clockwise from magnetic north, 0..360.
        bearing = (Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0
        updateLabels()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun updateLabels() {
        val range = deviceData?.range
        findViewById<TextView>(R.id.tvCameraRange).text =
            if (range != null) String.format("%.0f", range) else ""
        findViewById<TextView>(R.id.tvCameraBearing).text =
            bearing?.let { String.format("%.0f\u00B0", it) } ?: ""
    }

    private fun placeMarker() {
        val data = deviceData ?: DeviceData(null, null, null, null, null, null, null, null, null, null, null)
        data.azimuth = bearing ?: data.azimuth
        val result = Intent()
        result.putExtra(EXTRA_DEVICE_DATA, data)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        const val EXTRA_DEVICE_DATA = "extra_device_data"
        const val REQUEST_CODE = 9302
    }
}
