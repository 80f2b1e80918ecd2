package com.mobile.basemap.data

import com.mobile.basemap.BaseMap
import com.mobile.basemap.TestBackend
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.CreatePhotoResponse
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.Wait
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.BackendServer

/** The API layer as BaseMap builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {

    companion object {
        lateinit var backend: BackendServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = TestBackend.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as BaseMap

    /** What a BasemapAPI.Listener was told. */
    private class Answer : BasemapAPI.Listener {
        @Volatile var value: Any? = null
        @Volatile var error: BasemapError? = null
        override fun onApiPostExecute(obj: Any?) { value = obj }
        override fun onApiError(error: BasemapError?) { this.error = error ?: BasemapError("null error") }
        fun await(): Answer = apply { Wait.until("the listener") { value != null || error != null } }
    }

    @Test
    fun loginReturnsTokenAndBadCredentialsOrTakenEmailAreReported() {
        val email = "login${System.nanoTime()}@example.invalid"
        val registered = Answer().also { api.register(UserProfile.newInstance(email, "pw-1", "dev"), it) }.await()
        assertEquals(email, (registered.value as UserProfile).email)

        val login = Answer().also { api.doLogin(UserProfile.newInstance(email, "pw-1", "dev"), it) }.await()
        val profile = login.value as UserProfile
        assertEquals(email, profile.email)
        assertTrue(profile.accessToken.rawToken.isNotEmpty())
        assertNotNull(profile.accessToken.refreshToken)

        val wrong = Answer().also { api.doLogin(UserProfile.newInstance(email, "nope", "dev"), it) }.await()
        assertEquals(401, wrong.error!!.code)
        val again = Answer().also { api.register(UserProfile.newInstance(email, "pw-2", "dev"), it) }.await()
        assertEquals(409, again.error!!.code)
    }

    @Test
    fun expiredTokenIsRefreshedAndA401RenewsTheSession() {
        val profile = logIn()
        val manager = AccessTokenManager.getInstance()
        val first = manager.actualAccessToken!!

        // The lifetime ran out (as SettingsActivity marks it): the next call first renews through auth/refresh.
        manager.setCurrentTokenAsExpired()
        val me = Answer().also { api.getUser(profile.id.toLong(), it) }.await()
        assertEquals(profile.email, (me.value as UserProfile).email)
        val refreshed = manager.actualAccessToken!!
        assertNotEquals(first.rawToken, refreshed.rawToken)
        // the refresh token was spent on the server: using it again is an error the code reports
        val spent = runCatching { api.refreshAccessToken(first.refreshToken) }.exceptionOrNull()
        assertEquals(400, (spent as BasemapError).code)

        // The server drops the session: the call gets 401, the error interceptor renews the token, the next call works.
        backend.expireAllTokens()
        val denied = Answer().also { api.getUser(profile.id.toLong(), it) }.await()
        assertEquals(401, denied.error!!.code)
        assertNotEquals(refreshed.rawToken, manager.actualAccessToken!!.rawToken)
        val after = Answer().also { api.getUser(profile.id.toLong(), it) }.await()
        assertEquals(profile.email, (after.value as UserProfile).email)
    }

    @Test
    fun uploadedPhotoComesBackAndAnUnknownOneIsReported() {
        logIn()
        val file = File(app.cacheDir, "stand.png")
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file)

        val created = api.uploadPhotoSynchrounous(ImageModel(file.path, "stand.png", null, PhotoTypeEnum.UserPhoto))
        assertNotNull(created)
        val got = Answer().also { api.getPhoto(created.id.toLong(), it) }.await().value as CreatePhotoResponse
        assertEquals(created.id, got.id)
        assertEquals(8, got.width)
        assertArrayEquals(file.readBytes(), URL(got.imageUrl).readBytes())

        val missing = Answer().also { api.getPhoto(created.id + 1000L, it) }.await()
        assertEquals(404, missing.error!!.code)
    }

    @Test
    fun changesSinceADateArePaged() {
        logIn()
        val since = TimeUtil.millisecondsToUTC(System.currentTimeMillis() - 1000)
        for (i in 1..3) api.createMarker(MarkerModel("marker $i", "", null, 45.0 + i / 100.0, -110.0)).blockingFirst()

        val pages = (0..2).map { page ->
            api.getChangesWithPaging(page, 2, since, "1", "small75").serverObjects.filterIsInstance<MarkerModel>().map { it.name }
        }
        assertEquals(listOf(2, 1, 0), pages.map { it.size })
        assertEquals(setOf("marker 1", "marker 2", "marker 3"), pages.flatten().toSet())
    }
}
