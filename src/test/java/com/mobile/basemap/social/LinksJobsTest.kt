package com.mobile.basemap.social

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.Wait
import com.mobile.basemap.common.ShareIntentBroadcastReceiver
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.fragments.OfflineMapsFragment
import androidx.fragment.app.Fragment
import com.mobile.basemap.content.ContentApp
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.BaseLinkFragment
import com.mobile.basemap.fragments.MarkerDetailFragment
import com.mobile.basemap.fragments.ShapeBuilderFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.weathercenter.WeatherCenterActivity
import com.mobile.basemap.whiteTail.CheckWindFragment
import com.mobile.basemap.whiteTail.SetIdealWindFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import com.mobile.basemap.social.SocialApp.asMe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Links handed to the app and the share chooser's callback, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LinksJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun keyedLinkRunsTheServersDeepLink() {
        val c = ContentApp()
        val main = SocialApp.openLink(Uri.parse("https://app.mapjournal.example/deeplink?key=bridgers"))
        // The link's action (1: offline map creation) runs once the camera has reached its place; a
        // location fix may move the camera on afterwards, so the screen is what the test waits for.
        Wait.until("the linked place's offline map screen") {
            SocialApp.idleFor(100)
            val shown = main.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer)
            shown is OfflineMapsFragment || shown is OfflineMapCreationFragment
        }
        // With that hub open, each link opened through the launcher acts on the new hub
        // the user sees, once its map is ready, though the server answers before that map is.
        ShadowChoreographer.setPaused(true)
        c.fix(45.2, -110.7)
        val rub = openBeforeItsMap("deeplink?key=mark-a-rub")
        Wait.until("the marker form") { Wait.idleFor(100); rub.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer) is AddMarkerFragment }
        assertTrue("the form's map at the link's place", SocialApp.cameraAt(rub, 45.8, -111.05))
        assertEquals("Rub", MapController.getActiveMarkerType()?.name)
        // The phone's next fixes leave the form at the link's place, where Place marker and Add log save the Rub.
        c.fix(45.2, -110.7)
        Wait.idleFor(6_000)
        c.fix(45.2, -110.7)
        assertTrue("the form's map still at the link's place", SocialApp.cameraAt(rub, 45.8, -111.05))
        val form = rub.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer)!!.requireView()
        Touch.tap(form.findViewById(R.id.btnAddMarker))
        Touch.tap(form.findViewById(R.id.btnAddLog))
        Wait.until("the Rub's details") { Wait.idleFor(100); SocialApp.fragments(rub).any { it is MarkerDetailFragment } }
        c.sync("the Rub on the server") {
            c.content("Marker").any { Math.abs(it.get("latitude").asDouble - 45.8) < 1e-3 && Math.abs(it.get("longitude").asDouble + 111.05) < 1e-3 && it.get("markerTypeId")?.asLong == 5L }
        }
        val wind = openBeforeItsMap("huntwind")
        Wait.until("the wind check") { Wait.idleFor(100); wind.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer) is CheckWindFragment }
        assertTrue("the wind check's map at the phone's place", SocialApp.cameraAt(wind, 45.2, -110.7))
        // The wind check took the new map off the user: closed, the map's location button is unlit.
        Touch.tap(wind.findViewById(R.id.fragment_check_wind_close))
        val locate = wind.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)
        assertTrue(locate.isShown)
        assertEquals("the location button unlit", R.drawable.location_button, shadowOf(locate.drawable).createdFromResId)
    }

    /** The launcher hands [link] on to a new hub; the server answers at once, and the main thread runs that before the hub's map is ready (onStart). */
    private fun openBeforeItsMap(link: String): MainActivity {
        val handed = SocialApp.handedLink(Uri.parse("https://app.mapjournal.example/$link"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val hub = Robolectric.buildActivity(MainActivity::class.java, handed).create()
        RxJavaPlugins.setIoSchedulerHandler(null)
        Wait.idleFor(1_000)
        return hub.start().postCreate(null).resume().visible().get()
    }

    /**
     * Each action a server-defined link carries (1 and 2 have their own tests), handed to the
     * running map as Android hands a new link to a singleTop activity; each opens its screen.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun eachKeyedLinkActionOpensItsScreen() {
        val c = ContentApp()
        // frames only as time passes: the wind check's cone animates for ever
        ShadowChoreographer.setPaused(true)
        var last: Fragment? = null
        fun open(key: String, what: String, screen: (Fragment?) -> Boolean) {
            c.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.mapjournal.example/deeplink?key=$key")))
            Wait.until(what) {
                c.runServices()
                Wait.idleFor(100)
                val shown = c.main.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer)
                ((shown == null || shown !== last) && screen(shown)).also { if (it) last = shown }
            }
        }
        fun shape(type: Int) = { f: Fragment? -> f is ShapeBuilderFragment && f.requireArguments().getInt(ShapeBuilderFragment.EXTRA_OBJECT_TYPE) == type }
        open("record-track", "the track recording") { TrackingController.isTrackingRoute }
        open("weather", "the weather centre") {
            generateSequence { shadowOf(c.main).nextStartedActivity }.any { it.component?.className == WeatherCenterActivity::class.java.name }
        }
        open("mark-a-rub", "the add-marker form with the link's type") { it is AddMarkerFragment && MapController.getActiveMarkerType()?.remoteId == 5L }
        open("add-stand", "the add-stand form") { it is AddMarkerFragment && MapController.getActiveMarkerType()?.isHuntStand == true }
        open("stand-ideal-wind", "the stand's ideal wind") { it is SetIdealWindFragment }
        open("stand-check-wind", "the stand's wind check") { it is CheckWindFragment }
        // The new stand has the link's ideal winds (N, NE): once drawn, their arrows, and no others, show on its wind check.
        Wait.idleFor(100)
        fun arrow(id: Int) = last!!.requireView().findViewById<View>(id).let { it.isShown && it.getGlobalVisibleRect(Rect()) }
        assertTrue(arrow(R.id.fragment_check_wind_ideal_wind_direction_n) && arrow(R.id.fragment_check_wind_ideal_wind_direction_ne))
        assertFalse(arrow(R.id.fragment_check_wind_ideal_wind_direction_s) || arrow(R.id.fragment_check_wind_ideal_wind_direction_nw))
        open("hunt-route", "the route's line") { shape(3)(it) }
        open("bugle-radius", "the radius circle") { shape(1)(it) }
        open("glassing-area", "the area's shape") { shape(2)(it) }
        open("baselink", "BaseLink") { it is BaseLinkFragment }
    }

    /** The hunt-wind link centres the map on the phone's place and checks the wind there. */
    @Test
    fun huntWindLinkChecksTheWindAtThePhonesPlace() {
        val c = ContentApp()
        ShadowChoreographer.setPaused(true)
        c.fix(45.2, -110.7)
        c.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.mapjournal.example/huntwind")))
        Wait.until("the wind check") {
            Wait.idleFor(100)
            c.main.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer) is CheckWindFragment
        }
        val centre = MapController.getCameraLocation()!!
        assertEquals(45.2, centre.latitude, 1e-4)
        assertEquals(-110.7, centre.longitude, 1e-4)
        // The wind there is shown: its forecast has landed in this test, so no answer is left to start
        // the endless cone in the next test, whose frames run unpaused until it pauses them.
        val check = c.main.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer)!!.requireView()
        Wait.until("the wind at the phone's place") {
            Wait.idleFor(100)
            check.findViewById<TextView>(R.id.fragment_check_wind_speed_label).text.endsWith("mph")
        }
    }

    /** Right after sign-up, with a fix, a shared marker link opened through the launcher moves the camera onto the marker. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun markerLinkAddsTheMarkerAndCentresOnIt() {
        val c = ContentApp()
        c.fix(46.212, -112.534)
        val main = SocialApp.openLink(Uri.parse("https://app.mapjournal.example/marker?latitude=46.3&longitude=-111.8&t=1&n=Glassing%20knob"))
        Wait.until("the shared marker added") { Wait.idleFor(100); main.mDataModel.allMarkers?.any { it.name == "Glassing knob" } == true }
        Wait.idleFor(2_000)
        assertTrue(SocialApp.cameraAt(main, 46.3, -111.8))
    }

    /** The chooser's callback, as Android fires the IntentSender the app handed to it. */
    private fun chooserPicked(contest: JsonObject, lockType: GearDropLockTypeId, picked: ComponentName) {
        val app = SocialApp.app
        val callback = Intent(app, ShareIntentBroadcastReceiver::class.java)
            .putExtra("contestMarkerId", contest["id"].asInt)
            .putExtra("gearDropId", contest["gearDropId"].asInt)
            .putExtra("lockTypeId", lockType.ordinal)
            .putExtra("referrerId", "1")
        PendingIntent.getBroadcast(app, 400, callback, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            .send(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked))
        SocialApp.idle()
    }

    private fun contestMarker(main: MainActivity, id: Long): JsonObject =
        asMe(main, "GET", "api/v2.0/GearDrop/get").asJsonObject.getAsJsonArray("contestMarkers")
            .map { it.asJsonObject }.first { it["id"].asLong == id }

    @Test
    fun shareToFacebookUnlocksTheMarkerOnlyWhenFacebookWasPicked() {
        val main = SocialApp.startLoggedIn()
        val drop = asMe(main, "GET", "api/v2.0/GearDrop/get").asJsonObject
        val locked = drop.getAsJsonArray("contestMarkers").map { it.asJsonObject }.first { it["locked"].asBoolean }
        locked.addProperty("gearDropId", drop["gearDropId"].asLong)
        val id = locked["id"].asLong

        chooserPicked(locked, GearDropLockTypeId.SHARE_TO_FACEBOOK, ComponentName("com.example.mail", "com.example.mail.Compose"))
        Thread.sleep(500)
        assertTrue(contestMarker(main, id)["locked"].asBoolean)

        chooserPicked(locked, GearDropLockTypeId.SHARE_TO_FACEBOOK, ComponentName("com.facebook.katana", "com.facebook.composer.Share"))
        Wait.until("the marker unlocked on the server") { !contestMarker(main, id)["locked"].asBoolean }
        assertEquals(false, contestMarker(main, id)["locked"].asBoolean)
    }
}
