package com.mobile.basemap

import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import java.util.concurrent.atomic.AtomicInteger

/** An account on the backend stand-in, made through the app's own API client. */
object Session {
    private val count = AtomicInteger()

    /** Registers a new user and logs in; the profile carries its access token. */
    fun newUser(api: BasemapAPI, password: String = "secret123"): UserProfile {
        val email = "user${System.nanoTime()}_${count.incrementAndGet()}@example.invalid"
        val profile = UserProfile.newInstance(email, password, "device-1")
        profile.firstName = "Test"
        profile.lastName = "User"
        var result: UserProfile? = null
        val worker = Thread {
            api.register(profile)
            result = api.doLogin(UserProfile.newInstance(email, password, "device-1"))
        }
        worker.start()
        worker.join(10_000)
        return result ?: throw AssertionError("login against the backend stand-in failed")
    }
}
