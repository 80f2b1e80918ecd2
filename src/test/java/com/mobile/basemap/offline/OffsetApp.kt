package com.mobile.basemap.offline

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.services.MapCacheService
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

    init {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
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
                MapCacheService::class.java.name ->
                    Robolectric.buildService(MapCacheService::class.java, intent).create().startCommand(0, 1)
            }
        }
    }

    /** Waits for [what] while the app's services run. */
    fun until(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) =
        Wait.until(what, timeoutMs) { runServices(); condition() }

    fun sync(what: String, condition: () -> Boolean) {
        main.triggerSync()
        until(what, 20_000, condition)
    }

    fun click(view: View) {
        view.performClick()
        Wait.idleFor(100)
    }

    fun click(id: Int) = click(main.findViewById<View>(id))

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

    /** The activity the app started last, or null. */
    fun started(): Intent? = shadowOf(main).nextStartedActivity
}
