package com.mobile.basemap.social

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.common.ShareIntentBroadcastReceiver
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.social.SocialApp.asMe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8, Q7 links handed to the app and Q8 the share chooser's callback, from the app's start. */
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
    fun keyedLinkRunsTheServersDeepLink() {
        SocialApp.startLoggedIn()
        val main = SocialApp.openLink(Uri.parse("https://app.mapjournal.example/deeplink?key=bridgers"))
        Wait.until("the camera on the linked place") { SocialApp.idleFor(100); SocialApp.cameraAt(main, 45.85, -110.95) }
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
