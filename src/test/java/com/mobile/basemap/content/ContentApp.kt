package com.mobile.basemap.content

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.map.MapController
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The app as a user meets it here: a new account logged in on the launcher, the map screen it hands
 * on to, and Android's part that Robolectric leaves out (running the services the app starts and
 * binding it to the location service).
 */
class ContentApp {
    val server: BackendServer = TestBackend.start()
    val app: Application = RuntimeEnvironment.getApplication()
    val locationService: BaseMapLocationService
    val controller: ActivityController<MainActivity>
    val main: MainActivity

    init {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // A new process: no sync adapter kept from an earlier app in this JVM.
        BasemapSyncService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
        // Nor map taps left off by an earlier app's open edit (MapController is static).
        MapController.setClickEnabled(true)
        // Nor a fix kept by an earlier app's location service (lastKnownLocation is static).
        BaseMapLocationService.lastKnownLocation = null
        // Android binds MainActivity to the real location service object.
        locationService = Robolectric.buildService(BaseMapLocationService::class.java).create().get()
        val binder = locationService.onBind(Intent(app, BaseMapLocationService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BaseMapLocationService::class.java), binder)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        main = controller.get()
        Wait.until("the map") { MapController.map != null && main.mLocationService != null }
        sync("the marker types") { main.mDataModel.markerTypes.isNotEmpty() }
    }

    /** Runs what the app asked Android to start: the sync service, and commands to the location service. */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            when (intent.component?.className) {
                BasemapSyncService::class.java.name ->
                    Robolectric.buildIntentService(BasemapSyncService::class.java, intent).create().handleIntent()
                BaseMapLocationService::class.java.name -> locationService.onStartCommand(intent, 0, 1)
            }
        }
    }

    /** Asks the app for a sync (as its timer does) and waits for [what]. */
    fun sync(what: String, condition: () -> Boolean) {
        main.triggerSync()
        Wait.until(what) {
            runServices()
            condition()
        }
    }

    fun content(kind: String) = server.getContent(kind)

    /** The user pans the map until its centre is at [lat], [lng]. */
    fun panTo(lat: Double, lng: Double) {
        main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        Wait.idleFor(50)
    }

    /** A fix from the device's GPS (or fused) provider, through Robolectric's location shadow. */
    fun fix(lat: Double, lng: Double, altitude: Double = 1500.0, provider: String = LocationManager.GPS_PROVIDER) {
        val manager = app.getSystemService(LocationManager::class.java)
        val location = Location(provider).apply {
            latitude = lat
            longitude = lng
            this.altitude = altitude
            accuracy = 5f
            speed = 1.4f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).setProviderEnabled(provider, true)
        shadowOf(manager).simulateLocation(location)
        Wait.idleFor(20)
    }

    /** A fix at [lat], [lng], then the user's touch on the compass, which centres the map on it. */
    fun centreOnFix(lat: Double, lng: Double) {
        fix(lat, lng)
        com.mobile.basemap.Touch.tap(main.findViewById(com.mobile.basemap.R.id.bottom_navigation_bar_compass))
    }

    fun click(view: View) {
        view.performClick()
        Wait.idleFor(50)
    }

    fun click(fragment: Fragment, id: Int) = click(fragment.requireView().findViewById(id))

    /** The detail toolbar's overflow menu ([button]): opens it and taps the item [itemId] in the popup it shows. */
    fun menu(itemId: Int, button: View = main.findViewById(com.mobile.basemap.R.id.btnMenu)) {
        click(button)
        fun list(v: View): android.widget.ListView? = v as? android.widget.ListView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val popup = android.view.WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { list(it) }
        val position = (0 until popup.adapter.count).first { (popup.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        popup.performItemClick(null, position, popup.adapter.getItemId(position))
        Wait.idleFor(50)
    }

    fun type(fragment: Fragment, id: Int, text: String) {
        fragment.requireView().findViewById<EditText>(id).setText(text)
    }

    inline fun <reified T : Fragment> shown(): T {
        var found: T? = null
        Wait.until("${T::class.java.simpleName} shown") {
            found = all(main.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.isResumed }
            found != null
        }
        return found!!
    }

    inline fun <reified T : Fragment> isShown(): Boolean {
        Wait.idleFor(50)
        return all(main.supportFragmentManager.fragments).filterIsInstance<T>().any { it.isResumed }
    }

    fun all(fragments: List<Fragment>): List<Fragment> =
        fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }

    fun <T : DialogFragment> dialog(type: Class<T>): T {
        var found: T? = null
        Wait.until("${type.simpleName} shown") {
            found = all(main.supportFragmentManager.fragments).filterIsInstance(type).firstOrNull { it.dialog?.isShowing == true }
            found != null
        }
        return found!!
    }

    /** Answers "yes" in the stop-tracking prompt. */
    fun stopTrack() {
        val confirm = dialog(com.mobile.basemap.dialogs.StopTrackingConfirmationDialog::class.java)
        click(confirm.requireView().findViewById(com.mobile.basemap.R.id.btnYes))
    }

    /** Saved tab -> the category [category]: the first row of its list in [holder]. */
    fun savedRow(category: Int, holder: Int): View {
        click(main.findViewById(com.mobile.basemap.R.id.bottom_navigation_bar_saved))
        val saved = shown<com.mobile.basemap.fragments.GlobalDataFragment>()
        click(saved, category)
        val list = saved.requireView().findViewById<View>(holder)
            .findViewById<androidx.recyclerview.widget.RecyclerView>(com.mobile.basemap.R.id.rvDataCarousel)
        Wait.until("a saved row") { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Tools menu -> add marker at [lat], [lng], named [name]: the marker the user gets back from the map. */
    fun addMarker(name: String, lat: Double, lng: Double): MarkerModel {
        panTo(lat, lng)
        click(main.findViewById(com.mobile.basemap.R.id.fabAddToLogs))
        val form = shown<AddMarkerFragment>()
        click(form, com.mobile.basemap.R.id.btnAddMarker)
        type(form, com.mobile.basemap.R.id.etName, name)
        click(form, com.mobile.basemap.R.id.btnSave)
        var marker: MarkerModel? = null
        Wait.until("marker $name saved") {
            marker = main.mDataModel.allMarkers?.firstOrNull { it.name == name }
            marker != null
        }
        return marker!!
    }
}
