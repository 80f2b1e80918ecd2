package com.mobile.basemap.weather

import android.os.Looper
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The map as a new user reaches it: the launcher, a login, then MainActivity as login starts it. */
internal object AppStart {
    fun mainScreen(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        return main
    }

    /** Runs what is due on the paused main looper. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
