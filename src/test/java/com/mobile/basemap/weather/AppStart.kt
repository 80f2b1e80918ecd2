package com.mobile.basemap.weather

import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.map.MapController
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The map as a new user reaches it: the launcher, a login, then MainActivity as login starts it. */
internal object AppStart {
    /** [trial]: the user started the free trial before this session (Trial/Add on the stand-in). */
    fun mainScreen(trial: Boolean = false): MainActivity {
        // Frames run only when a test lets time pass: the wind cone's endless particle animation
        // would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true)
        // A new process: no wind check left open by an earlier app in this JVM, which would block
        // every map tap (MapController is static; the earlier activity is never destroyed).
        MapController.setWindCheckShown(false)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        val user = Session.newUser(login.basemapAPI)
        if (trial) com.mobile.basemap.social.Peer.http("POST", "api/v1.0/Trial/Add", user.accessToken.token)
        login.onSuccessfulLogin(user)
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        return main
    }

    /** Lets a few frames pass (the paused choreographer draws only when time passes). */
    fun idle() {
        Wait.idleFor(50)
    }

    /** Waits for background work, letting frames pass between looks. */
    fun until(what: String, condition: () -> Boolean) = Wait.until(what) { idle(); condition() }
}
