package com.mobile.basemap.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.google.gson.JsonParser
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.UomManager
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.GooglePlayWebViewActivity
import com.mobile.basemap.activities.LocalWebViewActivity
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SettingsActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.activities.TermsSettingsActivity
import com.mobile.basemap.activities.WebViewActivity
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.fragments.HelpWebViewFragment
import com.mobile.basemap.fragments.SettingsFragment
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.offline.OffsetApp
import com.mobile.basemap.utils.GpsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Settings, help and web pages from the map screen's side drawer. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private lateinit var settingsIntent: Intent

    /** Drawer -> Settings, started for a result as the side bar starts it. */
    private fun openSettings(app: OffsetApp): SettingsActivity {
        app.click(R.id.nav_settings)
        var started = shadowOf(app.main).nextStartedActivityForResult
        while (started.intent.component?.className != SettingsActivity::class.java.name) started = shadowOf(app.main).nextStartedActivityForResult
        assertEquals(app.main.requestExit, started.requestCode)
        settingsIntent = started.intent
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
        Wait.idleFor(100)
        return settings
    }

    private fun pref(settings: SettingsActivity, key: String): Preference =
        (settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment).findPreference(key)!!

    private fun tap(settings: SettingsActivity, key: String) {
        pref(settings, key).performClick()
        Wait.idleFor(100)
    }

    /** Settings closed: its result goes back to the map screen. */
    private fun back(app: OffsetApp, settings: SettingsActivity) {
        assertTrue(settings.isFinishing)
        shadowOf(app.main).receiveResult(settingsIntent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        Wait.idleFor(200)
    }

    private fun button(which: Int) {
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog? ?: throw AssertionError("no dialog; toast: " + ShadowToast.getTextOfLatestToast())
        dialog.getButton(which).performClick()
        Wait.idleFor(100)
    }

    private fun chooser(app: OffsetApp): Intent = app.started { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra(Intent.EXTRA_INTENT)!!

    /** Units and coordinate format apply at once; a tutorial restart takes effect back on the map (calibration: map/MapJobsTest). */
    @Test
    fun appSettings() {
        val app = OffsetApp()
        val settings = openSettings(app)
        (pref(settings, settings.getString(R.string.settings_key_units)) as ListPreference).value = "2"
        (pref(settings, settings.getString(R.string.settings_key_coords)) as ListPreference).value = "3"
        Wait.idleFor(100)
        assertEquals(CoordsSetting.UTM, GpsUtils.coordsSetting)
        assertEquals("km", UomManager.getInstance().distanceUnitText)

        repeat(3) { app.main.sessionManager.incCompassTutorialStep() }
        app.main.findViewById<View>(R.id.tutorialView).visibility = View.GONE
        tap(settings, "restart_app_tutorial")
        back(app, settings)
        assertEquals(0, app.main.sessionManager.compassTutorialStep)
        assertEquals(View.VISIBLE, app.main.findViewById<View>(R.id.tutorialView).visibility)
    }

    /** A manual resync is confirmed, then the map screen syncs, clears user objects and syncs again. */
    @Test
    fun manualResync() {
        val app = OffsetApp()
        val settings = openSettings(app)
        var quiet = 0
        app.until("the first sync done", 30_000) {
            quiet = if (app.main.dataModel.lastSuccessSync > 0 && !BaseMap.isSyncInProgress) quiet + 1 else 0
            quiet > 5
        }
        tap(settings, "refresh_objects")
        button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, BaseMap.refreshAction)
        back(app, settings)
        assertEquals(2, BaseMap.refreshAction)
        app.until("the resync", 30_000) { BaseMap.refreshAction == 0 }
    }

    /** Without a network the resync is refused with the code's message. */
    @Test
    fun resyncNeedsNetwork() {
        val app = OffsetApp()
        val settings = openSettings(app)
        val cm = settings.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).clearAllNetworks()
        tap(settings, "refresh_objects")
        assertEquals(settings.getString(R.string.refresh_not_available_in_offline), ShadowToast.getTextOfLatestToast())
        assertEquals(0, BaseMap.refreshAction)
    }

    /** The styles of a downloaded, synced map are fetched again from the server and stored. */
    @Test
    fun refreshVectorStyles() {
        val app = OffsetApp()
        // a map built on the server, synced and downloaded (as offline/OfflineDownloadTest.serverMapZipDownloads)
        val map = app.builtServerCache("Elk camp")
        map.isDownloadEnabled = true
        app.main.savedContentController.onOfflineCacheDownload(map)
        app.until("the map downloaded", 20_000) { app.main.dataModel.allCachedMaps.first { it.localId == map.localId }.isDownloaded }

        val style = JsonParser().parse(app.asMe("GET", "api/v3.0/layer/StyleTemplate/301")).asJsonObject.apply { addProperty("name", "Ridge lines, new colours") }
        app.server.setLayerStyle("301", style)
        val stored = { runCatching { JsonParser().parse(FileUtil.readLayerStyle(app.app, "301")) }.getOrNull() }
        try {
            assertTrue(stored() != style)
            tap(openSettings(app), "refresh_vector_style")
            Wait.until("the new style stored") { stored() == style }
        } finally {
            app.server.setLayerStyle("301", null)
        }
    }

    /** Help centre page, bug report, email us; the drawer's help page and contact entry. */
    @Test
    fun helpAndSupport() {
        val app = OffsetApp()
        val settings = openSettings(app)
        tap(settings, "settings_help_center")
        val help = app.started(WebViewActivity::class.java)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, help).setup().get()
        assertEquals(help.getStringExtra("EXTRA_URL"), shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        tap(settings, "settings_email_us")
        val email = chooser(app)
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("message/rfc822", email.type)

        tap(settings, "settings_instabug")
        assertTrue(settings.isFinishing)

        app.click(R.id.nav_help)
        app.shown<HelpWebViewFragment>()
        assertEquals(View.GONE, app.main.findViewById<View>(R.id.bottomNavTabLayout).visibility)
        app.click(R.id.nav_contact_us)
        assertEquals("message/rfc822", chooser(app).type)
    }

    /** The terms page loads the server's terms; the privacy policy opens the bundled page. */
    @Test
    fun termsAndPrivacy() {
        val app = OffsetApp()
        val settings = openSettings(app)
        tap(settings, "settings_terms_of_use")
        val termsIntent = app.started(TermsSettingsActivity::class.java)
        val terms = Robolectric.buildActivity(TermsSettingsActivity::class.java, termsIntent).setup().get()
        app.until("the terms text") { terms.findViewById<TextView>(R.id.tvTermsOfServiceSettings).text.isNotEmpty() }

        tap(settings, "settings_privacy_policy")
        val privacy = app.started(LocalWebViewActivity::class.java)
        assertEquals("newer_privacy_policy.html", privacy.getStringExtra("EXTRA_FILE_NAME"))
        val page = Robolectric.buildActivity(LocalWebViewActivity::class.java, privacy).setup().get()
        val url = shadowOf(page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
        val html = page.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
        assertTrue(html, html.contains("<title>Privacy Policy</title>"))
    }

    /** Rate opens the store page in the app; the drawer shares the app's link. */
    @Test
    fun rateAndShare() {
        val app = OffsetApp()
        val settings = openSettings(app)
        tap(settings, "settings_rate_on_play_store")
        val rate = app.started(GooglePlayWebViewActivity::class.java)
        assertEquals("https://play.google.com/store/apps/details?id=com.mobile.basemap", rate.getStringExtra("EXTRA_URL"))
        Robolectric.buildActivity(GooglePlayWebViewActivity::class.java, rate).setup()

        app.click(R.id.nav_share_app)
        val share = app.started { it.action == Intent.ACTION_SEND }
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://app.company.example"))
    }

    /** Settings hands logout and subscriptions back: logout clears the session and returns to login. */
    @Test
    fun logoutAndSubscriptionsResults() {
        val app = OffsetApp()
        var settings = openSettings(app)
        tap(settings, "settings_subscriptions")
        back(app, settings)
        app.started(SubscriptionActivity::class.java)

        settings = openSettings(app)
        tap(settings, "settings_logout")
        assertEquals(settings.getString(R.string.warning_offline_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        button(DialogInterface.BUTTON_POSITIVE)
        button(DialogInterface.BUTTON_POSITIVE)
        back(app, settings)
        app.started(LoginActivity::class.java)
        assertTrue(app.main.isFinishing)
        assertNull(app.main.sessionManager.userProfile)
    }
}
