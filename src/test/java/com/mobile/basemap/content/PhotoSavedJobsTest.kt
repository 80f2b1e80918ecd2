package com.mobile.basemap.content

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.LargePhotoActivity
import com.mobile.basemap.R
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.Wait
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.dialogs.MoreListDialogMarkerGoTo
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.HarvestLogDetailsFragment
import com.mobile.basemap.fragments.PhotoDetailsFragment
import com.mobile.basemap.fragments.SelectSpeciesFragment
import com.mobile.basemap.fragments.SelectYourHuntTypeFragment
import com.mobile.basemap.fragments.SelectYourTrapFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.social.SocialApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Photos, harvest logs, saved content and saved map views. */
@RunWith(RobolectricTestRunner::class)
class PhotoSavedJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private lateinit var c: ContentApp

    @Before
    fun start() {
        c = ContentApp()
    }

    /** A JPEG where the camera would write it. */
    private fun photoFile(name: String): File {
        val file = File(c.app.filesDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun savedPhoto(name: String): ImageModel {
        c.main.onImageSave(ImageModel(photoFile("$name.jpg").path, name, 45.4, -110.6, "by the creek"))
        var image: ImageModel? = null
        Wait.until("photo $name stored") {
            image = c.main.mDataModel.allPhotos.firstOrNull { it.name == name }
            image != null
        }
        return image!!
    }

    /** A photo this user put on the server elsewhere (e.g. the website): the file and its details, no device path. */
    private fun uploadedElsewhere(name: String, lat: Double, lng: Double) {
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val http = java.net.URL(c.server.baseUrl + "api/v1.0/photo/upload").openConnection() as java.net.HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Authorization", com.mobile.basemap.libs.BasemapLibs.getToken())
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0")
        http.outputStream.use {
            it.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cam.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".toByteArray())
            it.write(jpeg)
            it.write(("\r\n--b0\r\nContent-Disposition: form-data; name=\"Photo\"\r\nContent-Type: application/json\r\n\r\n" +
                "{\"name\":\"$name\",\"typeId\":\"1\",\"latitude\":$lat,\"longitude\":$lng}\r\n--b0--\r\n").toByteArray())
        }
        assertEquals(200, http.responseCode)
    }

    @Test
    fun photoFromTheCameraIsPlacedNamedSavedAndUploaded() {
        c.panTo(45.4, -110.6)
        c.click(c.main.findViewById(R.id.fragment_tools_menu_add_photo))
        val chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(chooser).clickOnItem(0)
        Wait.idleFor(50)
        val camera = shadowOf(c.main).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes its picture where the app asked it to.
        val shot = File(com.mobile.basemap.utils.ImageUtils.getNewImagePath())
        shot.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(c.main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null)
        val form = c.shown<com.mobile.basemap.fragments.AddImageFragment>()
        c.click(form, R.id.btnAddMarker)
        c.type(form, R.id.etName, "Scrape line")
        c.click(form, R.id.btnSave)
        Wait.until("the photo stored") { c.main.mDataModel.allPhotos.any { it.name == "Scrape line" } }
        assertEquals(45.4, c.main.mDataModel.allPhotos.first { it.name == "Scrape line" }.latitude, 1e-6)
        c.sync("the photo on the server") { c.content("Photo").any { it.get("name")?.asString == "Scrape line" } }
    }

    @Test
    fun photoDetailsAndFullScreenShowThePhoto() {
        val image = savedPhoto("Buck rub")
        c.main.showPhotoDetailsFragment(image, false, false, false, false)
        val details = c.shown<PhotoDetailsFragment>()
        assertEquals("Buck rub", details.requireView().findViewById<EditText>(R.id.etObjectName).text.toString())

        c.click(c.main.findViewById(R.id.ivDetailsImage))
        val intent = shadowOf(c.main).nextStartedActivity
        assertEquals(LargePhotoActivity::class.java.name, intent.component!!.className)
        val large = Robolectric.buildActivity(LargePhotoActivity::class.java, intent).setup().get()
        assertEquals("Buck rub", large.supportActionBar!!.title)
    }

    @Test
    fun photoOnTheServerIsSharedFromItsDetailsWithItsLink() {
        uploadedElsewhere("Trail cam", 45.3, -110.3)
        c.sync("the photo from the server") { c.main.mDataModel.allPhotos.any { it.name == "Trail cam" } }
        shadowOf(c.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("sms:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms.app"; name = "Sms" } })
        c.main.showPhotoDetailsFragment(c.main.mDataModel.allPhotos.first { it.name == "Trail cam" }, false, false, false, false)
        c.shown<PhotoDetailsFragment>()
        c.menu(R.id.share_item)
        c.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val sms = shadowOf(c.main).nextStartedActivity.getStringExtra("sms_body")!!
        val photoUrl = c.server.getContent("Photo").first { it.get("name").asString == "Trail cam" }.get("imageUrl").asString
        assertTrue(sms, sms.startsWith("Check out this photo: https://") && sms.contains("photoUrl=" + Uri.encode(photoUrl)) &&
            sms.contains("&latitude=45.3&longitude=-110.3&n=Trail"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun photoTakenHereIsSharedWithItsServerLink() {
        c.centreOnFix(45.0, -111.0)
        savedPhoto("Wallow cam")
        c.sync("the photo on the server") { c.main.mDataModel.allPhotos.any { it.name == "Wallow cam" && it.remoteId != null } }
        shadowOf(c.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("sms:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms.app"; name = "Sms" } })
        c.main.showPhotoDetailsFragment(c.main.mDataModel.allPhotos.first { it.name == "Wallow cam" }, false, false, false, false)
        c.shown<PhotoDetailsFragment>()
        c.menu(R.id.share_item)
        c.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val sms = shadowOf(c.main).nextStartedActivity.getStringExtra("sms_body")!!
        val photoUrl = c.server.getContent("Photo").first { it.get("name").asString == "Wallow cam" }.get("imageUrl").asString
        assertTrue(sms, sms.contains("photoUrl=" + Uri.encode(photoUrl)))

        // The receiver taps the link: the launcher hands it on to the map, which loads the server's image.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(Regex("https://\\S+").find(sms)!!.value))).setup().get()
        Wait.idleFor(4_000)
        c.controller.newIntent(generateSequence { shadowOf(login).nextStartedActivity }.first { it.data != null })
        // The downloaded picture is put on the map half a second after it arrives.
        Wait.until("the shared photo added") { Wait.idleFor(100); c.main.mDataModel.allPhotos.count { it.name == "Wallow cam" } == 2 }
        // and the map comes to rest on it
        Wait.idleFor(2_000)
        assertTrue(SocialApp.cameraAt(c.main, 45.4, -110.6))
    }

    /** The row of [list] on the screen that shows [text], touched at its centre. */
    private fun tapRow(list: RecyclerView, text: String): View {
        Wait.until("a row showing $text") { list.children.any { r -> r.findViewById<TextView>(R.id.tvName).text == text } }
        return list.children.first { it.findViewById<TextView>(R.id.tvName).text == text }.also { Touch.tap(it) }
    }

    /** A harvest step fills the window, and a touch on its empty spot over the journal bar's add-log button stays on the step. */
    private fun coversTheHub(step: View, touch: Boolean = true): View {
        assertEquals(Rect(0, 0, step.rootView.width, step.rootView.height), Rect().also { step.getGlobalVisibleRect(it) })
        if (!touch) return step
        Touch.tap(c.main.findViewById(R.id.bottom_navigation_bar_journal_add_log))
        assertTrue("the step stays, the hub untouched", step.isAttachedToWindow && !c.isShown<com.mobile.basemap.fragments.AddMarkerFragment>())
        return step
    }

    /**
     * By touch from the journal's +: Harvest log, the hunt type, species and weapon rows touched at their centre, then the
     * details' name, comments, sex and date filled and saved; returns the log the server then has.
     */
    private fun logAHarvest(huntType: String, species: String, weapon: String, name: String, sex: Int, day: Int, fill: (View) -> Unit = {}): com.google.gson.JsonObject {
        c.click(c.main.findViewById(R.id.nav_journal))
        Wait.idleFor(200)
        val add = c.shown<ActivityLogContainerFragment>().requireView().findViewById<View>(R.id.fabAddToLogs)
        Touch.tap(add.findViewById(R.id.ivPostToFeed))
        Wait.idleFor(300)
        Touch.tap(add.findViewById(R.id.rlHarvestLog))
        val type = coversTheHub(c.shown<SelectYourHuntTypeFragment>().requireView())
        Touch.tap(type.findViewById(R.id.btnNext))
        assertEquals(c.main.getString(R.string.hunt_type_required), ShadowToast.getTextOfLatestToast())
        tapRow(type.findViewById(R.id.rvHuntTypes), huntType)
        Touch.tap(type.findViewById(R.id.btnNext))
        // big game's many species fill the step to its bottom: no empty spot there
        val speciesView = coversTheHub(c.shown<SelectSpeciesFragment>().requireView(), huntType != "Big Game")
        tapRow(speciesView.findViewById(R.id.rvSpeciesTypes), species)
        Touch.tap(speciesView.findViewById(R.id.btnNext))
        val trap = coversTheHub(c.shown<SelectYourTrapFragment>().requireView())
        // each weapon row spans the list and shows its name whole
        val row = tapRow(trap.findViewById(R.id.rvTrapTypes), weapon).findViewById<TextView>(R.id.tvName)
        assertTrue("$weapon shown whole", row.width == trap.width && row.paint.measureText(weapon) <= row.width && row.lineCount == 1)
        Touch.tap(trap.findViewById(R.id.btnNext))
        val details = c.shown<HarvestLogDetailsFragment>().requireView()
        // the hunt type's own fields show: big game's weight, or the shared pounds
        assertEquals(listOf(huntType == "Big Game", huntType != "Big Game"), listOf(R.id.etBigGameWeight, R.id.etHarvestLogWeightLbs).map { details.findViewById<View>(it).isShown })
        // the form covers the window in its own opaque colour, and reads top down: what was chosen and the date, the type's
        // first fields (each saying what it holds), the name and comments, then Save
        assertEquals(Rect().also { c.main.findViewById<View>(android.R.id.content).getGlobalVisibleRect(it) }, Rect().also { details.getGlobalVisibleRect(it) })
        assertEquals(android.graphics.PixelFormat.OPAQUE, details.background?.opacity)
        assertEquals(listOf(species, weapon), listOf(R.id.tvHarvestLogSpecies, R.id.tvHarvestLogWeapon).map { details.findViewById<TextView>(it).text.toString() })
        val fields = if (huntType == "Big Game") listOf(R.id.etBigGameUnitGmu, R.id.etBigGameWeight) else listOf(R.id.etHarvestLogWeightLbs, R.id.etHarvestLogSmallGameLengthUnitsLarge)
        assertEquals(if (huntType == "Big Game") listOf("Unit / GMU", "Weight (lbs)") else listOf("Weight (lbs)", "Length (ft)"), fields.map { details.findViewById<EditText>(it).hint?.toString() })
        val tops = (listOf(R.id.tvHarvestLogHuntType, R.id.tvHarvestLogSpecies, R.id.tvHarvestLogWeapon, R.id.tvHarvestLogDate) + fields +
            listOf(R.id.etHarvestLogPhoto, R.id.etHarvestLogComments, R.id.btnSaveHarvestLog)).map { IntArray(2).also { a -> details.findViewById<View>(it).getLocationInWindow(a) }[1] }
        assertEquals(tops.sorted(), tops)
        for ((id, text) in listOf(R.id.etHarvestLogPhoto to name, R.id.etHarvestLogComments to "$name comments")) {
            Touch.tap(details.findViewById(id))
            details.findViewById<EditText>(id).setText(text)
        }
        Touch.tap(details.findViewById(sex))
        Touch.tap(details.findViewById(R.id.ivHarvestLogCalendar))
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<android.widget.DatePicker>(R.id.harvestDate).updateDate(2024, 9, day)
        Touch.tap(picker.findViewById(R.id.btnSetDate))
        fill(details)
        val before = c.content("ActivityLog").size
        Touch.tap(details.findViewById(R.id.btnSaveHarvestLog))
        Wait.until("$name on the server") { c.content("ActivityLog").size > before }
        return c.content("ActivityLog").last()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun harvestLogNeedsAHuntTypeThenGoesThroughSpeciesAndTrapToItsDetails() {
        // The start loads every hunt type's species and traps, which give the picked names their ids.
        Wait.until("the harvest lists cached") { c.main.harvestLogCacheManager.isCacheValid() }
        c.main.mDataModel.saveJournalSetupState(true)
        c.main.mDataModel.saveCodeOfConductAccepted(true)
        val bull = logAHarvest("Big Game", "Elk", "Rifle", "First bull", R.id.rbGenderOptionMale, 5)
        val squirrel = logAHarvest("Small Game", "Squirrel", "Shotgun", "Fox squirrel", R.id.rbGenderOptionFemale, 6)
        // a Big Game Elk (1) with a Rifle (1) and a Small Game Squirrel (7) with a Shotgun (5), each with the sex and day chosen
        assertEquals(listOf(1, 1, 1, 2, 7, 5), listOf(bull, squirrel).flatMap { log -> listOf("huntTypeId", "speciesId", "weaponId").map { log.get(it)?.asInt } })
        assertEquals(listOf("Male 2024-10-05", "Female 2024-10-06"), listOf(bull, squirrel).map { log ->
            org.json.JSONObject(log.get("logFieldsJson").asString).getString("sex") + " " + log.get("displayDate").asString.take(10) })
        assertTrue(!c.isShown<SelectSpeciesFragment>() && !c.isShown<SelectYourHuntTypeFragment>() && !c.isShown<HarvestLogDetailsFragment>())
        c.panTo(45.2, -110.2)
        c.main.onImageSave(ImageModel(photoFile("after.jpg").path, "After the log", 45.2, -110.2, ""))
        c.sync("a later photo on the server") { c.content("Photo").any { it.get("name")?.asString == "After the log" } }
    }

    /** A big game log is saved with the antler spread entered, not the horn spread. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aBigGameLogKeepsItsAntlerSpread() {
        Wait.until("the harvest lists cached") { c.main.harvestLogCacheManager.isCacheValid() }
        c.main.mDataModel.saveJournalSetupState(true)
        c.main.mDataModel.saveCodeOfConductAccepted(true)
        val bull = logAHarvest("Big Game", "Elk", "Rifle", "Wide bull", R.id.rbGenderOptionMale, 7) {
            it.findViewById<EditText>(R.id.etBigGameAntlerSpreadUnits).setText("45")
        }
        assertEquals(45.0, org.json.JSONObject(bull.get("logFieldsJson").asString).optDouble("antlerSpread"), 0.0)
    }

    /**
     * On a phone's screen the sheet shows its title and search row above the bottom bar; a finger opens search and the
     * marker is listed by name; with the field emptied, a second search lists the photo it finds instead.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun savedContentListsTheMarkerAndFindsItBySearch() {
        c.addMarker("Elk wallow", 45.75, -110.25)
        savedPhoto("Scrape line")
        c.centreOnFix(46.0, -111.0)
        Touch.tap(c.main.findViewById(R.id.bottom_navigation_bar_saved))
        val saved = c.shown<GlobalDataFragment>()
        c.click(saved, R.id.clMarkers)
        assertTrue(saved.requireView().findViewById<android.view.View>(R.id.clMarkersHolder).isShown)
        val atoZ = saved.requireView().findViewById<android.view.View>(R.id.tvAtoZ)
        assertTrue(!atoZ.isShown)
        c.click(saved, R.id.clSortView)
        assertTrue(atoZ.isShown)
        c.click(atoZ)
        assertTrue(!atoZ.isShown)
        assertEquals(c.main.getString(R.string.fragment_global_data_a_to_z), saved.requireView().findViewById<android.widget.TextView>(R.id.tvSortType).text.toString())

        // Each shows whole between the window's top and the bottom bar.
        val bar = IntArray(2).also { c.main.findViewById<View>(R.id.bottom_navigation_bar_background).getLocationInWindow(it) }[1]
        fun onScreen(view: View) = Rect().also { assertTrue(view.getGlobalVisibleRect(it)) }.let { it.height() == view.height && it.top >= 0 && it.bottom <= bar }
        assertTrue(onScreen(saved.requireView().findViewById(R.id.saved_content_header)))
        assertTrue(onScreen(saved.requireView().findViewById(R.id.main_bottom_sheet_content_search)))

        Touch.tap(saved.requireView().findViewById(R.id.main_bottom_sheet_content_search))
        // The empty search field, whole on screen, says what it is for.
        val field = saved.requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search)
        assertTrue(onScreen(field) && field.text.isEmpty())
        assertEquals(c.main.getString(R.string.fragment_global_data_search), field.hint?.toString())
        c.type(saved, R.id.main_bottom_sheet_content_et_search, "elk")
        val results = saved.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results)
        fun found() = results.children.firstOrNull { it.findViewById<TextView?>(R.id.tvMarkerName)?.text?.toString() == "Elk wallow" }
        Wait.until("the marker listed") { found() != null }
        assertTrue(onScreen(found()!!.findViewById(R.id.tvMarkerName)))

        c.type(saved, R.id.main_bottom_sheet_content_et_search, "")
        c.type(saved, R.id.main_bottom_sheet_content_et_search, "scrape")
        // Rows' names (a header row's is empty).
        fun names() = results.children.map { (it.findViewById<TextView?>(R.id.tvMarkerName) ?: it.findViewById<TextView>(R.id.tvItemName)) }.filter { it.text.isNotEmpty() }.toList()
        Wait.until("the photo listed alone") { names().map { it.text.toString() } == listOf("Scrape line") }
        assertTrue(onScreen(names().single()))

        // The marker picked from a search: the map comes to rest on it.
        c.type(saved, R.id.main_bottom_sheet_content_et_search, "elk")
        Wait.until("the marker listed") { found() != null }
        Touch.tap(found()!!)
        Wait.idleFor(2_000)
        assertTrue(SocialApp.cameraAt(c.main, 45.75, -110.25))
    }

    @Test
    fun savedMarkerIsHiddenOnTheMapAndDeletedFromItsMoreMenu() {
        c.addMarker("Old blind", 45.1, -110.1)
        c.click(c.main.findViewById(R.id.bottom_navigation_bar_saved))
        val saved = c.shown<GlobalDataFragment>()
        c.click(saved, R.id.clMarkers)
        val carousel = saved.requireView().findViewById<android.view.View>(R.id.clMarkersHolder).findViewById<RecyclerView>(R.id.rvDataCarousel)
        fun more(): MoreListDialogMarkerGoTo {
            Wait.until("the marker row") { carousel.findViewHolderForAdapterPosition(0) != null }
            c.click(carousel.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.ivMore))
            return c.dialog(MoreListDialogMarkerGoTo::class.java)
        }
        c.click(more().requireView().findViewById(R.id.btnHideOnMap))
        assertTrue(!MapController.isMarkerOnMap(c.main.mDataModel.allMarkers!!.first { it.name == "Old blind" }))
        Wait.idleFor(2_100)
        c.click(more().requireView().findViewById(R.id.btnDelete))
        c.click(c.dialog(com.mobile.basemap.dialogs.DeleteConfirmationDialog::class.java).requireView().findViewById(R.id.btnYes))
        Wait.until("the marker deleted") { c.main.mDataModel.allMarkers!!.none { it.name == "Old blind" } }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun currentMapViewIsSavedAsANamedMapAndSynced() {
        savedPhoto("Cow elk at the seep")
        c.panTo(45.6, -110.9)
        c.main.onConfirmSaveMap("Opening day")
        Wait.idleFor(4_000) // the capture's flash fades out first
        Wait.until("the map saved") { c.main.mDataModel.allMapBoundaries.any { it.name == "Opening day" } }
        c.centreOnFix(46.0, -111.0)
        // The Saved maps list shows it with its date.
        val row = c.savedRow(R.id.clFavoriteMaps, R.id.clFavoriteMapsHolder)
        assertEquals("Opening day", row.findViewById<android.widget.TextView>(R.id.tvItemName).text.toString())
        assertEquals(com.mobile.basemap.utils.TimeUtil.formattedShortDateString(c.main.mDataModel.allMapBoundaries.single().created),
            row.findViewById<android.widget.TextView>(R.id.tvCreatedDate).text.toString())
        c.sync("the saved map on the server") { c.content("MapBoundary").any { it.get("name")?.asString == "Opening day" } }
        // The map's thumbnail, a photo on the server, comes back with a later sync; Saved -> Photos lists the user's photo only.
        c.sync("the thumbnail back from the server") { c.main.mDataModel.imageCount == 2L }
        val photo = c.savedRow(R.id.clPhotos, R.id.clPhotosHolder)
        assertEquals("Cow elk at the seep", photo.findViewById<android.widget.TextView>(R.id.tvItemName).text.toString())
        assertEquals(1, (photo.parent as RecyclerView).adapter!!.itemCount)
        // The photo tapped: the map comes to rest on it.
        Touch.tap(photo)
        Wait.idleFor(2_000)
        assertTrue(SocialApp.cameraAt(c.main, 45.4, -110.6))
    }

    /** A photo linked to an activity keeps that link when handed to another screen in a Parcel. */
    @Test
    fun photoKeepsItsActivityThroughAParcel() {
        val image = savedPhoto("Scrape line").apply { setmActivityId(12) }
        val copy = ImageModel.CREATOR.createFromParcel(Parcel.obtain().apply { image.writeToParcel(this, 0); setDataPosition(0) })
        assertEquals(12, copy.getmActivityId())
        assertEquals("Scrape line", copy.name)
    }
}
