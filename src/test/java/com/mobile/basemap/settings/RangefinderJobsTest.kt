package com.mobile.basemap.settings

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.DeviceState
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.ab.ABDeviceMeasurement
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.BaseMapCameraActivity
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.BaseLinkFragment
import com.mobile.basemap.fragments.RemoteMarkerFragment
import com.mobile.basemap.fragments.RemoteMarkerSetDistanceFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.offline.OffsetApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.Shadows.shadowOf

/**
 * The BaseLink rangefinder: the debug build's virtual device (ab/VirtualABDeviceConnection)
 * behind Robolectric's Bluetooth adapter, reached from the map screen's tools menu.
 */
@RunWith(RobolectricTestRunner::class)
class RangefinderJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private fun list(link: BaseLinkFragment, id: Int): RecyclerView {
        val rv = link.requireView().findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv
    }

    private fun row(link: BaseLinkFragment, id: Int, position: Int): View =
        list(link, id).findViewHolderForAdapterPosition(position)!!.itemView

    /** Tools menu -> rangefinder, Bluetooth on: the scan lists the devices in range. */
    private fun openPairing(app: OffsetApp): BaseLinkFragment {
        shadowOf(app.app).grantPermissions(Manifest.permission.BLUETOOTH)
        app.click(R.id.fragment_tools_menu_baselink)
        val link = app.shown<BaseLinkFragment>()
        val switch = link.requireView().findViewById<Switch>(R.id.switchBluetooth)
        if (!switch.isChecked) app.click(switch)
        app.until("devices found") { list(link, R.id.rvAvailableDevices).adapter!!.itemCount > 0 }
        return link
    }

    /** Pairs the first device found, with the PIN its display shows. */
    private fun pair(app: OffsetApp, link: BaseLinkFragment) {
        app.click(row(link, R.id.rvAvailableDevices, 0))
        assertEquals(View.VISIBLE, link.requireView().findViewById<View>(R.id.pinLayout).visibility)
        val pin = app.main.mBaseLink!!.selectedDeviceId!!.pin!!
        link.requireView().findViewById<EditText>(R.id.etPin).setText(pin.toString())
        app.click(link, R.id.btnOk)
    }

    /** Bluetooth off and on again: the link reconnects the paired device, which starts measuring. */
    private fun connect(app: OffsetApp, link: BaseLinkFragment) {
        val switch = link.requireView().findViewById<Switch>(R.id.switchBluetooth)
        app.click(switch)
        app.click(switch)
        app.until("the rangefinder connected") { app.main.mBaseLink!!.selectedDeviceId?.on == true }
    }

    /** Scan, a wrong PIN is refused, the right one pairs, the device connects, and unpair returns it to the scan. */
    @Test
    fun pairConnectUnpair() {
        val app = OffsetApp()
        val link = openPairing(app)
        val found = list(link, R.id.rvAvailableDevices).adapter!!.itemCount
        app.click(row(link, R.id.rvAvailableDevices, 0))
        link.requireView().findViewById<EditText>(R.id.etPin).setText("1")
        app.click(link, R.id.btnOk)
        assertEquals(View.VISIBLE, link.requireView().findViewById<View>(R.id.pinLayout).visibility)
        assertEquals(0, list(link, R.id.rvPairedDevices).adapter!!.itemCount)

        link.requireView().findViewById<EditText>(R.id.etPin).setText("")
        pair(app, link)
        assertEquals(View.VISIBLE, link.requireView().findViewById<View>(R.id.pinSuccessLayout).visibility)
        assertEquals(1, list(link, R.id.rvPairedDevices).adapter!!.itemCount)
        assertEquals(found - 1, list(link, R.id.rvAvailableDevices).adapter!!.itemCount)
        assertEquals(DeviceState.paired, app.main.mBaseLink!!.devices[0].status)

        connect(app, link)
        app.click(row(link, R.id.rvPairedDevices, 0).findViewById(R.id.tvChangeStatus))
        assertEquals(0, list(link, R.id.rvPairedDevices).adapter!!.itemCount)
        assertEquals(found, list(link, R.id.rvAvailableDevices).adapter!!.itemCount)
    }

    /** With the rangefinder connected, a measurement with a bearing opens the remote marker, which is dropped as a new marker. */
    @Test
    fun remoteMarkerFromMeasurement() {
        val app = OffsetApp()
        val link = openPairing(app)
        pair(app, link)
        connect(app, link)
        val device = app.main.mBaseLink!!.selectedDeviceId!!
        app.main.supportFragmentManager.popBackStack()
        Wait.idleFor(200)
        app.click(R.id.fragment_tools_menu_baselink)
        assertEquals(View.VISIBLE, app.main.findViewById<View>(R.id.range_target_layout).visibility)

        // The phone is here, as its location updates report it; then the device reports a shot
        // (ab/ABDeviceListener, as its connection calls it).
        MapController.onLocationChanged(Location("gps").apply { latitude = 45.0; longitude = -110.0; altitude = 1500.0 }, 0.0)
        app.main.mBaseLink!!.abDidReceiveData(device, ABDeviceMeasurement(range = 120.0, azimuth = 45.0, inclination = 2.0,
            elevationHold = 1.0, windageHold = 0.5, holdType = "MOA", remainingVelocity = 2400.0, remainingEnergy = 1800.0,
            windSpeed = 3.0, windDirection = 90.0))
        val remote = app.shown<RemoteMarkerFragment>()
        // The marker is put at the measured range, 120 yd (109.7 m) away, and the map centred on it.
        assertEquals(120 * 0.9144, SphericalUtil.computeDistanceBetween(LatLng(45.0, -110.0), app.main.mGoogleMap!!.cameraPosition.target), 0.5)
        assertEquals(View.GONE, app.main.findViewById<View>(R.id.range_target_layout).visibility)
        val details = remote.requireView().findViewById<View>(R.id.fragment_remote_marker_details_view)
        assertEquals(device.deviceName, details.findViewById<TextView>(R.id.range_finder_device_details_name).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.azimuth_view).visibility)
        app.main.mBaseLink!!.unpairDevice(device)
    }

    /** The phone's GPS fix at [lat], [lng], with the marker types synced; the rangefinder connected, its set-distance screen open. */
    private fun setDistance(app: OffsetApp, lat: Double, lng: Double): RemoteMarkerSetDistanceFragment {
        app.sync("the marker types") { app.main.mDataModel.markerTypes.isNotEmpty() }
        val manager = app.app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val link = openPairing(app)
        pair(app, link)
        connect(app, link)
        app.main.supportFragmentManager.popBackStack()
        Wait.idleFor(200)
        app.click(R.id.fragment_tools_menu_baselink)
        // A finger on Enter distance reaches it, not the coordinates' edit button under it.
        app.touch(app.main.findViewById(R.id.range_target_set_distance))
        return app.shown()
    }

    /** The marker form opened for the remote marker, saved as [name]: the marker stored. */
    private fun saveMarker(app: OffsetApp, name: String): com.mobile.basemap.datamodel.MarkerModel {
        val form = app.shown<AddMarkerFragment>()
        app.click(form, R.id.btnAddMarker)
        form.requireView().findViewById<EditText>(R.id.etName).setText(name)
        app.click(form, R.id.btnSave)
        app.until("the marker saved") { app.main.mDataModel.allMarkers.orEmpty().any { it.name == name } }
        return app.main.mDataModel.allMarkers!!.first { it.name == name }
    }

    /** A distance typed in meters enters remote marker mode in yards; an empty distance goes nowhere; Set puts the marker at the aimed point. */
    @Test
    fun manualDistance() {
        val app = OffsetApp()
        val distance = setDistance(app, 45.0, -110.0)
        val device = app.main.mBaseLink!!.selectedDeviceId!!
        app.click(distance, R.id.btnNext)
        assertTrue(app.isShown<RemoteMarkerSetDistanceFragment>())

        app.click(distance, R.id.tvMeters)
        distance.requireView().findViewById<EditText>(R.id.etDistance).setText("100")
        app.click(distance, R.id.btnNext)
        assertTrue(!app.isShown<RemoteMarkerSetDistanceFragment>())
        // Remote marker mode shows the typed distance in the bottom bar's rangefinder details.
        val range = app.main.findViewById<View>(R.id.bottom_navigation_bar_rf_details_view).findViewById<TextView>(R.id.range_value)
        assertTrue(range.text.toString(), range.text.isNotBlank())

        // The compass turns the phone to face east (its reading is counter-clockwise), and Set places the marker 100 m that way.
        app.main.onBearingChanged(270.0)
        assertTrue(app.main.findViewById<View>(R.id.bottom_navigation_bar_set_button).isShown)
        app.click(R.id.bottom_navigation_bar_set_button)
        val marker = saveMarker(app, "Ranged buck")
        val aimed = SphericalUtil.computeOffset(LatLng(45.0, -110.0), 100.0, 90.0)
        assertEquals(aimed.latitude, marker.latitude, 1e-6)
        assertEquals(aimed.longitude, marker.longitude, 1e-6)
        app.main.mBaseLink!!.unpairDevice(device)
    }

    /** With a compass and a camera the typed distance is aimed through the camera; the marker goes where the phone points. */
    @Test
    fun cameraAiming() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.setSystemFeature("android.hardware.sensor.compass", true)
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        sensors.addSensor(rotation)
        val app = OffsetApp()
        val distance = setDistance(app, 45.0, -110.0)
        val device = app.main.mBaseLink!!.selectedDeviceId!!
        app.click(distance, R.id.tvMeters)
        distance.requireView().findViewById<EditText>(R.id.etDistance).setText("100")
        app.click(distance, R.id.btnNext)

        val aim = shadowOf(app.main).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(BaseMapCameraActivity::class.java, aim.intent).setup().get()
        // The phone turns to face south: a rotation of -180 degrees about the vertical.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
            .setValues(floatArrayOf(0f, 0f, -1f, 0f)).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
        camera.findViewById<View>(R.id.btnCameraPlaceMarker).performClick()
        shadowOf(app.main).receiveResult(aim.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        val marker = saveMarker(app, "Camera buck")
        val aimed = SphericalUtil.computeOffset(LatLng(45.0, -110.0), 100.0, 180.0)
        assertEquals(aimed.latitude, marker.latitude, 1e-6)
        assertEquals(aimed.longitude, marker.longitude, 1e-6)
        app.main.mBaseLink!!.unpairDevice(device)
    }
}
