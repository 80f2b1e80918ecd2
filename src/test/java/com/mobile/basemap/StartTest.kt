package com.mobile.basemap

import android.content.Intent
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.fragments.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app starts as Android starts it: the manifest's Application, then its launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private fun launch(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherShowsTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseMap)
        val login = launch()
        Wait.idleFor(4_000)
        Wait.until("the first login screen") {
            login.supportFragmentManager.fragments.any { it is SignUpFragment }
        }
    }

    @Test
    fun savedSessionGoesOnToTheMap() {
        val first = launch()
        val profile = Session.newUser(first.basemapAPI)
        first.onSuccessfulLogin(profile)
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        val again = launch()
        Wait.idleFor(4_000)
        val next: Intent? = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next?.component?.className)
    }
}
