package com.mobile.basemap.offline

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.Wait
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.adapters.OfflineMapAdapter
import com.mobile.basemap.fragments.OfflineMapsCarouselFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.services.MapCacheService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The app as its user reaches it: the launcher, a new account logged in against the backend
 * stand-in, the map screen LoginActivity hands on to; and Android's part that Robolectric leaves
 * out: running the services the app starts (sync, the download and tile-download services).
 */
class OffsetApp {
    val server: BackendServer = TestBackend.start()
    val app: BaseMap = RuntimeEnvironment.getApplication() as BaseMap
    val main: MainActivity
    /** The app's timers run on Rx's computation scheduler: on this clock they move only when a test moves it (a timed sync would race the test's own). */
    val clock = TestScheduler()

    init {
        // Each test is a new app process on a device: the statics of the last one go.
        BasemapSyncService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
        com.mobile.basemap.datamodel.LayerManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        BaseMap.isSyncInProgress = false
        BaseMap.refreshAction = 0
        BaseMap.isDownloadingCache = false
        // the last one's screens stay registered for broadcasts (a zip-downloaded broadcast would be handled twice)
        androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Android creates the manifest's content providers as the process starts; Robolectric only on first use.
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
        for (p in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            val type = Class.forName(p.name)
            // A FileProvider is only asked for files when shared, and Robolectric's set-up lacks its uri grants.
            if (androidx.core.content.FileProvider::class.java.isAssignableFrom(type)) continue
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(type as Class<android.content.ContentProvider>, p.authority)
        }
        // A device has storage; Robolectric reports none unless told (16 GB, 8 GB free).
        for (dir in listOf(android.os.Environment.getDataDirectory(), app.filesDir))
            org.robolectric.shadows.ShadowStatFs.registerStats(dir, 4_000_000, 2_000_000, 2_000_000)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
            login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
            val next = shadowOf(login).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
        Wait.until("the map") { MapController.map != null && main.mIsActivityLoaded }
    }

    /** Runs the services the app asked Android to start. */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            when (intent.component?.className) {
                BasemapSyncService::class.java.name ->
                    Robolectric.buildService(BasemapSyncService::class.java, intent).create().startCommand(0, 1)
                DownLoadService::class.java.name ->
                    Robolectric.buildService(DownLoadService::class.java, intent).create().startCommand(0, 1)
                // Android hands a running service each further start; once stopped it is made anew.
                MapCacheService::class.java.name -> (mapCache?.takeIf { !shadowOf(it.get()).isStoppedBySelf }
                    ?: Robolectric.buildService(MapCacheService::class.java, intent).create().also { mapCache = it })
                    .withIntent(intent).startCommand(0, 1)
            }
        }
    }

    private var mapCache: org.robolectric.android.controller.ServiceController<MapCacheService>? = null

    /** A layer as the server describes it. */
    fun layer(id: String): com.mobile.basemap.libs.maps.tiles.Layer {
        var layer: com.mobile.basemap.libs.maps.tiles.Layer? = null
        main.mDataModel.getLayer(id, object : com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader {
            override fun OnBasemapOptionTypeLoaded(selectedLayer: com.mobile.basemap.libs.maps.tiles.Layer?) { layer = selectedLayer }
            override fun OnBaseMapOptionTypeLoadError() {}
        })
        Wait.until("layer $id") { layer != null }
        return layer!!
    }

    /**
     * What a creation screen hands MainActivity on Download (OfflineMapCreationFragment.Listener):
     * a map of [layer] over a small area near Vail at zooms 12-13.
     */
    fun startCache(name: String, layer: com.mobile.basemap.libs.maps.tiles.Layer) {
        val sw = com.google.android.gms.maps.model.LatLng(39.60, -106.10)
        val ne = com.google.android.gms.maps.model.LatLng(39.62, -106.07)
        val region = com.google.android.gms.maps.model.VisibleRegion(sw, com.google.android.gms.maps.model.LatLng(sw.latitude, ne.longitude),
            com.google.android.gms.maps.model.LatLng(ne.latitude, sw.longitude), ne, com.google.android.gms.maps.model.LatLngBounds(sw, ne))
        val cache = com.mobile.basemap.libs.datamodel.CachedBasemap.newInstance(region, 12, 13, arrayListOf(layer.id.toInt()), arrayListOf(layer), name, 0L, "High")
        main.onStartMapCacheProcess(cache, name, 1_000_000L, 13)
        Wait.idleFor(1_100) // the map is snapped a second later
    }

    /** Waits for [what] while the app's services run. */
    fun until(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) =
        Wait.until(what, timeoutMs) { runServices(); condition() }

    fun sync(what: String, condition: () -> Boolean) {
        main.triggerSync()
        until(what, 20_000, condition)
    }

    /** Saved content's offline-maps list: the bottom bar's saved tab opens saved content on it. */
    fun mapsList(): RecyclerView {
        click(R.id.bottom_navigation_bar_saved)
        return shown<OfflineMapsCarouselFragment>().requireView().findViewById(R.id.rvDataCarousel)
    }

    /** The row of the map [localId] in [list], once it shows [state]. */
    fun mapRow(list: RecyclerView, localId: Long, state: (CachedBasemap) -> Boolean = { true }): View {
        var row: View? = null
        until("the map's row") {
            val items = (list.adapter as? OfflineMapAdapter)?.items.orEmpty()
            val at = items.indexOfFirst { it is CachedBasemap && it.localId == localId && state(it) }
            row = if (at < 0) null else list.findViewHolderForAdapterPosition(at)?.itemView
            row != null
        }
        return row!!
    }

    /** Syncs until [condition] holds with no sync running (the app ignores a trigger while one runs). */
    fun synced(what: String, condition: () -> Boolean) =
        until(what, 20_000) { main.triggerSync(); !BaseMap.isSyncInProgress && condition() }

    /** A tap; the app ignores a second tap on a button within two seconds (SafeClickListener), so time passes after each. */
    fun click(view: View) {
        view.performClick()
        Wait.idleFor(2_100)
    }

    fun click(id: Int) = click(main.findViewById<View>(id))

    /** A finger's tap at the middle of [view], through its window as the screen hands it on. */
    fun touch(view: View) {
        Touch.tap(view)
        Wait.idleFor(2_100)
    }

    fun click(fragment: Fragment, id: Int) = click(fragment.requireView().findViewById<View>(id))

    fun all(fragments: List<Fragment>): List<Fragment> =
        fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }

    inline fun <reified T : Fragment> shown(): T {
        var found: T? = null
        until("${T::class.java.simpleName} shown") {
            found = all(main.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.isResumed }
            found != null
        }
        return found!!
    }

    inline fun <reified T : Fragment> isShown(): Boolean {
        Wait.idleFor(100)
        return all(main.supportFragmentManager.fragments).filterIsInstance<T>().any { it.isResumed }
    }

    inline fun <reified T : DialogFragment> dialog(): T {
        var found: T? = null
        until("${T::class.java.simpleName} shown") {
            found = all(main.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }
            found != null
        }
        return found!!
    }

    /** As this user, straight to the backend stand-in (to seed server state); the reply's text. */
    fun asMe(method: String, path: String, body: String? = null): String {
        val c = java.net.URL(server.baseUrl + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", com.mobile.basemap.libs.BasemapLibs.getToken())
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = c.responseCode
        val text = (if (code < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: ""
        if (code !in 200..299) throw AssertionError("$method $path: $code $text")
        return text
    }

    /** An offline map this user made on another device, there on the server. */
    fun serverCache(name: String, layerId: Int = 1, zooms: IntRange = 10..11) = asMe("POST", "api/v1.0/OfflineCache/Create",
        """{"name":"$name","resolution":"High","minZoomLevel":${zooms.first},"maxZoomLevel":${zooms.last},"layerIds":[$layerId],""" +
            """"boundingBox":{"upperLeft":{"latitude":44.6,"longitude":-110.6},"lowerRight":{"latitude":44.5,"longitude":-110.5}}}""")

    /** A [serverCache] of layer 301 the server builds at once, synced here (the sync ended: it would write back the rows it read): listed, not downloaded. */
    fun builtServerCache(name: String, zooms: IntRange = 10..11): com.mobile.basemap.libs.datamodel.CachedBasemap {
        BackendServer.setCacheBuildMillis(0)
        try {
            serverCache(name, 301, zooms)
            synced("the map from the server") { main.dataModel.allCachedMaps.any { it.name == name && it.filename != null } }
        } finally {
            BackendServer.setCacheBuildMillis(3000)
        }
        return main.dataModel.allCachedMaps.first { it.name == name }
    }

    /** The files the backend stand-in serves, by their path under files/ (to spoil one). */
    @Suppress("UNCHECKED_CAST")
    val serverFiles: MutableMap<String, ByteArray>
        get() = BackendServer::class.java.getDeclaredField("files").apply { isAccessible = true }.get(server) as MutableMap<String, ByteArray>

    /** The latest activity the app started that matches [what]. */
    fun started(what: (Intent) -> Boolean): Intent {
        while (true) {
            val next = shadowOf(main).nextStartedActivity ?: throw AssertionError("no such activity started")
            if (what(next)) return next
        }
    }

    fun started(type: Class<*>): Intent = started { it.component?.className == type.name }
}
