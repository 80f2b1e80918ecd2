package com.mobile.basemap.offline

import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.map.MapController
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next = shadowOf(login).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Wait.until("the map") { MapController.map != null }
        println("PROBE map ok; tools=" + main.findViewById<android.view.View>(com.mobile.basemap.R.id.fragment_tools_menu_new_go_offline))
        main.showCacheTypeSelection()
        Wait.idleFor(500)
        println("PROBE fragments=" + main.supportFragmentManager.fragments)
        main.findViewById<android.view.View>(com.mobile.basemap.R.id.nav_settings).performClick()
        println("PROBE started=" + shadowOf(main).nextStartedActivityForResult?.intent)
        main.launchBaselink()
        Wait.idleFor(500)
        println("PROBE fragments=" + main.supportFragmentManager.fragments)
    }
}
