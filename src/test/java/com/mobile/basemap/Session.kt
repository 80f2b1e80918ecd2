package com.mobile.basemap

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicInteger

/**
 * A logged-in user for tests: a new account is registered on the backend stand-in through the app's
 * own BasemapAPI, then kept the way LoginActivity keeps a successful login (profile in the data
 * model, which hands it to the token manager; auto-login; the API token).
 */
object Session {
    private val count = AtomicInteger()

    /** The data model the app's component serves (the token manager is initialised with it). */
    @JvmStatic
    fun dataModel(): BasemapDataModel =
        AccessTokenManager.getInstance().init(RuntimeEnvironment.getApplication()).basemapDataModel

    @JvmStatic
    fun login(): UserProfile {
        val app = RuntimeEnvironment.getApplication() as BaseMap
        val api = app.netComponent.provideBasemapService()
        val n = count.incrementAndGet()
        val email = "tester$n.${System.nanoTime()}@example.com"
        val password = "secret-$n"
        val request = UserProfile.newInstance(email, password, "test-device-$n")
        request.setFirstName("Test")
        request.setLastName("User$n")
        var answer: Any? = null
        api.register(request, object : BasemapAPI.Listener {
            override fun onApiPostExecute(obj: Any) {
                answer = obj
            }

            override fun onApiError(error: BasemapError) {
                answer = error
            }
        })
        Wait.until("registration") { answer != null }
        val profile = answer as? UserProfile ?: throw AssertionError("registration failed: $answer")
        profile.email = email
        profile.password = password
        profile.deviceId = request.deviceId
        profile.accessToken.setActivationTime(System.currentTimeMillis())
        val dataModel = dataModel()
        SessionManager(app).saveShouldAttemptAutoLogin(true)
        dataModel.profile = profile
        dataModel.setDefaultLayers()
        BasemapLibs.setAuthenticationToken(profile.accessToken.token)
        dataModel.saveLoggedIn()
        return profile
    }
}
