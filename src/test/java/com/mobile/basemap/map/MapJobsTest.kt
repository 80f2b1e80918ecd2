package com.mobile.basemap.map

import android.content.Intent
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** Logs a new user in on the login screen and opens the map screen it hands on to. */
    private fun openMap(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next: Intent = shadowOf(login).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Wait.until("the map") { main.mapWrapper != null }
        return main
    }

    @Test
    fun explore() {
        val main = openMap()
        assertNotNull(main.mGoogleMap)
    }
}
