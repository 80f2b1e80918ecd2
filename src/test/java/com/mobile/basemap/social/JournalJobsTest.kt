package com.mobile.basemap.social

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.EditText
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Track
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.dialogs.BlockDialog
import com.mobile.basemap.dialogs.CodeOfConductDialog
import com.mobile.basemap.dialogs.DeleteContentConfirmationDialog
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.AddImageFragment
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.AlertsAndNotificationsFragment
import com.mobile.basemap.fragments.LikedByFragment
import com.mobile.basemap.fragments.LocationViewingFragment
import com.mobile.basemap.fragments.LogCommentsFragment
import com.mobile.basemap.fragments.MarkerDetailFragment
import com.mobile.basemap.fragments.NonPersonalLogOptionsFragment
import com.mobile.basemap.fragments.PersonalLogOptionsFragment
import com.mobile.basemap.fragments.PhotoDetailsFragment
import com.mobile.basemap.fragments.PrivacySettingsFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.ReportThisLogFragment
import com.mobile.basemap.fragments.SaveAndShareFragment
import com.mobile.basemap.fragments.TrackDetailFragment
import com.mobile.basemap.ui.PostToFeedCustomView
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.social.SocialApp.asMe
import com.mobile.basemap.social.SocialApp.myId
import com.mobile.basemap.social.SocialApp.shown
import com.mobile.basemap.social.SocialApp.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import stubs.backend.BackendServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.Date

/** Journal jobs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class JournalJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** The map screen of a new user who follows a peer that has posted [notes]; returns both and the post. */
    private fun followingAPoster(notes: String): Triple<MainActivity, Peer, Long> {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        return Triple(main, peer, peer.postMarker(notes))
    }

    /** The side drawer's journal entry, as the user opens it. */
    private fun openJournal(main: MainActivity): ActivityLogFragment {
        main.findViewById<View>(R.id.nav_journal)!!.performClick()
        SocialApp.idleFor(200)
        shown<ActivityLogContainerFragment>(main)
        return shown<ActivityLogFragment>(main).also {
            assertTrue("the feed has the screen", it.requireView().findViewById<View>(R.id.rvLogs).height > 100)
        }
    }

    private fun feedRow(feed: ActivityLogFragment, text: String): View =
        SocialApp.rowWith({ feed.view?.findViewById(R.id.rvLogs) }, text)

    /** The open activity chooser: Hunting, tapped by touch once offered; the chooser closes. */
    private fun pickHunting(main: MainActivity) {
        val activities = shown<ActivityTypeSelectorListDialog>(main).requireView().findViewById<ViewGroup>(R.id.rvActivitySelector)
        Wait.until("Hunting offered") { texts(activities).any { "Hunting" in it } }
        tap((0 until activities.childCount).map { activities.getChildAt(it) }.first { texts(it).any { t -> "Hunting" in t } })
        Wait.until("the chooser closed") { SocialApp.fragments(main).none { it is ActivityTypeSelectorListDialog } }
    }

    /** The feed's row on the screen that shows [text]. */
    private fun rowOnScreen(feed: ActivityLogFragment, text: String): View {
        val list = { feed.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvLogs) }
        Wait.until("a row on the screen showing \"$text\"") { (0 until list().childCount).any { i -> texts(list().getChildAt(i)).any { text in it } } }
        return (0 until list().childCount).map { list().getChildAt(it) }.first { r -> texts(r).any { text in it } }
    }

    @Test
    @Config(qualifiers = "w308dp-h668dp-xhdpi")
    fun journalFeedShowsPostsOfPeopleIFollow() {
        val (main, peer, _) = followingAPoster("Elk at dawn")
        peer.postMarker("Mule deer")
        Glide.get(main).registry.prepend(String::class.java, InputStream::class.java, StaticMaps())
        val feed = openJournal(main)
        val row = feedRow(feed, "Elk at dawn")
        assertTrue(texts(row).any { it.contains(peer.fullName) })
        // a post's map picture has a bounded height: a phone's screen shows more than one post
        val map = rowOnScreen(feed, "Mule deer").findViewById<android.widget.ImageView>(R.id.ivMarker)
        Wait.until("the post's map") { SocialApp.idleFor(50); map.drawable != null }
        rowOnScreen(feed, "Elk at dawn")
        // The back arrow closes the journal, and the hub's tab bar is back on the map.
        tap(shown<ActivityLogContainerFragment>(main).requireView().findViewById(R.id.ivBackArrow))
        assertTrue(main.findViewById<View>(R.id.bottom_navigation_bar_tools).run { isShown && getGlobalVisibleRect(android.graphics.Rect()) })
    }

    /** A followed peer's harvest photo shows in the feed with its state, species and weapon. */
    @Test
    fun aHarvestPhotoPostShowsItsHarvestLabels() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        peer.postHarvestPhoto("Opening day bull", "Montana")
        SocialApp.sync(main)
        val harvest = feedRow(openJournal(main), "Opening day bull").findViewById<View>(R.id.lytHarvestLog)
        assertTrue(texts(harvest).containsAll(listOf("Montana", "Elk", "Rifle")))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun postAMarkerFromTheJournalsAddButtonOnceItHasAnActivity() {
        val main = SocialApp.startLoggedIn()
        SocialApp.sync(main)
        val feed = openJournal(main)
        Wait.until("an empty journal says so") { texts(feed.view).contains(main.getString(R.string.journal_empty)) }
        // The journal bar's Activities icon shows the open journal, no second one over it
        val journal = shown<ActivityLogContainerFragment>(main)
        tap(main.findViewById(R.id.bottom_navigation_bar_journal_activities))
        assertTrue("the open journal shows", shown<ActivityLogContainerFragment>(main) === journal)
        val add = journal.requireView().findViewById<PostToFeedCustomView>(R.id.fabAddToLogs)
        tap(add.findViewById(R.id.ivPostToFeed))
        SocialApp.idleFor(300)
        tap(add.findViewById(R.id.rlMarkerLog))
        val form = shown<AddMarkerFragment>(main).requireView()
        // from the journal the form's one button adds the marker and goes on to its post
        form.findViewById<View>(R.id.btnAddMarker).performClick()
        val detail = shown<MarkerDetailFragment>(main)
        detail.requireView().findViewById<EditText>(R.id.etObjectName).setText("Creek crossing")
        pickTheDate(detail.requireView())
        SocialApp.idleFor(1_000)
        main.findViewById<View>(R.id.btnEditLog).performClick()
        assertEquals(main.getString(R.string.must_add_activity), ShadowToast.getTextOfLatestToast())

        detail.requireView().findViewById<View>(R.id.txActivityChosen).performClick()
        val activities = shown<ActivityTypeSelectorListDialog>(main)
        SocialApp.rowWith({ activities.view?.findViewById(R.id.rvActivitySelector) }, "Hunting").performClick()
        SocialApp.idleFor(1_100)
        main.findViewById<View>(R.id.btnEditLog).performClick()
        Wait.until("the post on the server") {
            SocialApp.sync(main)
            asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains("Creek crossing")
        }
        // begun in the journal, the post's Save goes back to it (private, with my profile over it)
        rowOnScreen(shown<ActivityLogFragment>(main), "Creek crossing")

        // The Activities icon closes the profile for the journal; the post's Edit opens above everything and its Save comes back
        tap(main.findViewById(R.id.bottom_navigation_bar_journal_activities))
        tap(rowOnScreen(shown<ActivityLogFragment>(main), "Creek crossing").findViewById(R.id.ivThreeDotOptions))
        tap(shown<PersonalLogOptionsFragment>(main).requireView().findViewById(R.id.rlEdit))
        val edit = shown<MarkerDetailFragment>(main).requireView().findViewById<EditText>(R.id.etObjectName)
        tap(edit)
        edit.setText("Creek crossing east")
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        // the feed is the server's: the journal, opened again once the edit is uploaded, shows it
        Wait.until("the edit on the server") { SocialApp.sync(main); asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains("Creek crossing east") }
        tap(shown<ActivityLogContainerFragment>(main).requireView().findViewById(R.id.ivBackArrow))
        rowOnScreen(openJournal(main), "Creek crossing east")
    }

    /** With the rating prompt due (the fifth session counted), the journal shows it above the newest post, which stays in the list. */
    @Test
    fun theRatingPromptDueIsShownAboveTheNewestPost() {
        val (main, _, _) = followingAPoster("Elk at dawn")
        main.sessionManager.setRatingSessionCount(ActivityLogFragment.NUM_OF_SESSIONS)
        val feed = openJournal(main)
        feedRow(feed, main.getString(R.string.recyclerview_rating_item_enjoy))
        feedRow(feed, "Elk at dawn")
    }

    /** The details' calendar: its picker's Set writes the picked date and time, Cancel leaves them. */
    private fun pickTheDate(detail: View) {
        val picked = TimeUtil.formattedActivityLogDateTime(java.util.GregorianCalendar(2024, 9, 5, 6, 30).time)
        for (button in listOf(R.id.date_time_set, R.id.date_time_cancel)) {
            // by code: in the journal's marker details the calendar sits below a small screen (y 927 of 470)
            detail.findViewById<View>(R.id.ivCalendar).performClick()
            val picker = ShadowAlertDialog.getLatestAlertDialog()
            picker.findViewById<DatePicker>(R.id.date_picker).updateDate(2024, 9, if (button == R.id.date_time_set) 5 else 6)
            picker.findViewById<TimePicker>(R.id.time_picker).apply { hour = 6; minute = 30 }
            tap(picker.findViewById(button))
            assertTrue(!picker.isShowing)
            assertEquals(picked, detail.findViewById<TextView>(R.id.tvDateTime).text.toString())
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aPostsPlaceOpensTheMapThere() {
        val (main, _, _) = followingAPoster("Ridge saddle")
        SocialApp.sync(main)
        feedRow(openJournal(main), "Ridge saddle").findViewById<View>(R.id.ivMarker).performClick()
        val viewing = shown<LocationViewingFragment>(main)
        Wait.until("the camera on the post") { SocialApp.idleFor(100); SocialApp.cameraAt(main, 44.5, -110.5) }
        // its pin, drawn once its marker type's icon has loaded
        val pins = { GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(main.mGoogleMap) as List<*> }
        Wait.until("the post's pin") { SocialApp.idleFor(100); pins().any { (it as Marker).position.latitude == 44.5 } }
        // the place's elevation in the user's feet (the server answers metres)
        val elevation = viewing.requireView().findViewById<TextView>(R.id.tvElevation)
        Wait.until("the post's elevation") { elevation.isShown && elevation.text.endsWith(" ft") }
        assertEquals(BackendServer.terrainFeet(44.5, -110.5).toDouble(), elevation.text.split(" ")[0].toDouble(), 3.0)
        // the post's name shows on the phone's screen, under the small avatar
        val name = viewing.requireView().findViewById<TextView>(R.id.tvObjectPostedName)
        assertTrue("the post's name on the screen", name.text == "Ridge saddle" && name.height > 0 && bounds(name).bottom <= name.rootView.height)
    }

    private fun bounds(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /** A friend's track post shows its figures in the feed, and its view-on-map opens the map on the track, its figures beside their units. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTrackPostShowsItsFiguresAndOpensOnTheMap() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        peer.postMarker("Older post")
        peer.postTrack("Ridge loop")
        val feed = openJournal(main)
        val list = { feed.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvLogs) }
        Wait.until("the track post in view") { texts(list()).any { peer.fullName in it } }
        val row = list()!!.getChildAt(0)
        Wait.until("the track's distance") { row.findViewById<TextView>(R.id.tvDistanceValue).text.isNotEmpty() }
        // each figure's unit stands beside it, and the next post shows under the track post on the screen
        for ((value, unit) in listOf(R.id.tvDistanceValue to R.id.tvDistanceUom, R.id.tvAverageSpeedValue to R.id.tvAvgSpeedUom, R.id.tvTopSpeedValue to R.id.tvTopSpeedUom,
                R.id.tvElevationValue to R.id.tvElevationUom, R.id.tvElevationHighValue to R.id.tvElevationHighUom, R.id.tvElevLowValue to R.id.tvElevLowUom)) {
            val (v, u) = bounds(row.findViewById(value)) to bounds(row.findViewById(unit))
            assertTrue("a unit beside its figure", u.top == v.top && u.left >= v.right && u.left - v.right < 20)
        }
        assertTrue("the next post's buttons on the list", bounds(list()!!.getChildAt(1).findViewById(R.id.lytSocialLogButtons)).bottom <= bounds(list()!!).bottom)
        tap(row.findViewById(R.id.ivViewOnMap))
        val viewing = shown<LocationViewingFragment>(main).requireView()
        Wait.until("the camera on the track") { SocialApp.idleFor(100); SocialApp.cameraAt(main, 44.505, -110.495) }
        // the author and the track's name show under the buttons, on the screen
        Wait.until("the author and the track's name") { texts(viewing).containsAll(listOf(peer.fullName, "Ridge loop")) }
        for (id in listOf(R.id.tvFirstLastName, R.id.tvTrackName)) {
            val b = bounds(viewing.findViewById(id))
            assertTrue("details on the screen", b.top >= bounds(viewing.findViewById(R.id.btnFollowUnfollowPerson)).bottom && b.height() > 0 && b.bottom <= viewing.rootView.height)
        }
        // another's post opens with its details: no marker's, stand's or harvest's rows on a track post; Close folds its figures, View details shows them, each unit beside its figure on the screen
        assertTrue("no marker type, stand or harvest rows", "Marker type" !in texts(viewing) && listOf(R.id.harvestLogContent, R.id.location_viewing_content_layout_hunt_stand_content).none { viewing.findViewById<View>(it).isShown })
        tap(viewing.findViewById(R.id.btnCloseLog))
        assertTrue("Close folds the figures", !viewing.findViewById<View>(R.id.tvTrackDistance).isShown && !viewing.findViewById<View>(R.id.btnCloseLog).isShown)
        tap(viewing.findViewById(R.id.btnViewDetails))
        Wait.until("the track's figures") { viewing.findViewById<TextView>(R.id.tvTrackDistance).text.isNotEmpty() }
        for ((value, unit) in listOf(R.id.tvTrackDistance to R.id.tvUomDistance, R.id.tvAverageSpeed to R.id.tvAverageSpeedUom, R.id.tvTopSpeed to R.id.tvUomSpeed,
                R.id.tvElevationLowest to R.id.tvUomCurrentElevation, R.id.tvElevationGain to R.id.tvUomCurrentElevationGain, R.id.tvElevationHigh to R.id.tvUomElevationHigh)) {
            val (v, u) = bounds(viewing.findViewById(value)) to bounds(viewing.findViewById(unit))
            assertTrue("a unit beside its figure", v.height() > 0 && u.top == v.top && u.left >= v.right && u.left - v.right < 20 && u.bottom <= viewing.rootView.height)
        }
    }

    /** A track whose GeoJSON names it in quotes still shows its figures in the feed. */
    @Test
    fun aTrackPostWithQuotesInItsGeoJsonShowsItsFigures() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        peer.postTrack("Ridge loop", title = "The \"long\" ridge")
        val row = rowOnScreen(openJournal(main), peer.fullName)
        Wait.until("the track's distance") { row.findViewById<TextView>(R.id.tvDistanceValue).text.isNotEmpty() }
    }

    /** Add log in the journal's bar, then Place marker: the marker's details show over the journal and are filled in and saved. */
    @Test
    fun addLogFromTheJournalsBarShowsTheDetailsToFill() {
        val main = SocialApp.startLoggedIn()
        SocialApp.sync(main)
        openJournal(main)
        tap(main.findViewById(R.id.bottom_navigation_bar_journal_add_log))
        tap(shown<AddMarkerFragment>(main).requireView().findViewById(R.id.btnAddMarker))
        val detail = shown<MarkerDetailFragment>(main).requireView()
        pickHunting(main) // the chooser opens by itself
        SocialApp.idleFor(1_100)
        tap(detail.findViewById(R.id.txActivityChosen)) // the form's own activity field takes the tap
        pickHunting(main)
        detail.findViewById<EditText>(R.id.etObjectName).setText("Bar creek")
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        Wait.until("the post on the server") {
            SocialApp.sync(main)
            asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains("Bar creek")
        }
    }

    @Test
    fun codeOfConductMustBeAcceptedBeforeTheJournal() {
        val main = SocialApp.startLoggedIn(journalReady = false)
        main.dataModel.saveJournalSetupState(true)
        openJournal(main)
        val dialog = shown<CodeOfConductDialog>(main)
        dialog.requireView().findViewById<View>(R.id.btnIUnderstand).performClick()
        SocialApp.idle()
        assertTrue(main.dataModel.loadCodeOfConductAccepted())
    }

    @Test
    fun commentOnAPostReachesTheServer() {
        val (main, peer, post) = followingAPoster("Antler shed")
        peer.call("POST", "api/v1.0/ActivityLogComment/Create", """{"activityLogId":$post,"comment":"Found it by the creek"}""")
        tap(rowOnScreen(openJournal(main), "Antler shed").findViewById(R.id.ivComments))
        val comments = shown<LogCommentsFragment>(main)
        SocialApp.rowWith({ comments.view?.findViewById(R.id.rvLogComments) }, "Found it by the creek")

        val input = comments.requireView().findViewById<EditText>(R.id.etNewComment)
        comments.requireView().findViewById<View>(R.id.ibNewComment).performClick()
        assertTrue("an empty comment stays on the screen", comments.isAdded)
        input.setText("Nice find")
        comments.requireView().findViewById<View>(R.id.ibNewComment).performClick()
        SocialApp.sync(main)
        Wait.until("the comment on the server") {
            peer.call("GET", "api/v1.0/ActivityLogComment/Get?activityLogId=$post").toString().contains("Nice find")
        }
        SocialApp.sync(main)
        assertEquals("stored once", 1, Regex("Nice find").findAll(peer.call("GET", "api/v1.0/ActivityLogComment/Get?activityLogId=$post").toString()).count())

        // My comment edited from its options stays one comment with the new text; deleted, it leaves the list (no blank in its place) and the server.
        feedRow(shown<ActivityLogFragment>(main), "Antler shed").findViewById<View>(R.id.ivComments).performClick()
        val again = shown<LogCommentsFragment>(main)
        val list = { again.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvLogComments) }
        Wait.until("both comments in view") { texts(list()).run { any { "Found it by the creek" in it } && any { "Nice find" in it } } }
        SocialApp.rowWith(list, "Nice find").findViewById<View>(R.id.ivThreeDotOptionsComment).performClick()
        shown<PersonalLogOptionsFragment>(main).requireView().findViewById<View>(R.id.rlEdit).performClick()
        again.requireView().findViewById<EditText>(R.id.etNewComment).setText("Nicer find")
        again.requireView().findViewById<View>(R.id.ibNewComment).performClick()
        Wait.until("the edit stored") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.this_comment_has_been_updated) }
        Wait.until("the edit redrawn on the comments screen") { texts(list()).any { "Nicer find" in it } }
        SocialApp.sync(main)
        val edited = peer.call("GET", "api/v1.0/ActivityLogComment/Get?activityLogId=$post").toString()
        assertEquals("edited in place", listOf(1, 0), listOf(Regex("Nicer find").findAll(edited).count(), Regex("Nice find").findAll(edited).count()))
        SocialApp.rowWith(list, "Nicer find").findViewById<View>(R.id.ivThreeDotOptionsComment).performClick()
        shown<PersonalLogOptionsFragment>(main).requireView().findViewById<View>(R.id.rlDelete).performClick()
        shown<DeleteContentConfirmationDialog>(main).requireView().findViewById<View>(R.id.btnYes).performClick()
        Wait.until("the row gone") { (0 until list()!!.adapter!!.itemCount).none { texts(SocialApp.row(list()!!, it)).contains("Nicer find") } }
        Wait.idleFor(100)
        assertTrue("the deleted comment leaves no blank over the other", texts(list()).any { it.contains("Found it by the creek") })
        assertTrue(!peer.call("GET", "api/v1.0/ActivityLogComment/Get?activityLogId=$post").toString().contains("Nicer find"))
    }

    /** My comment not yet sent counts once on its post, however often the feed draws the post. */
    @Test
    fun myUnsentCommentCountsOnceEachTimeThePostIsDrawn() {
        val (main, _, _) = followingAPoster("Turkey roost")
        tap(rowOnScreen(openJournal(main), "Turkey roost").findViewById(R.id.ivComments))
        val comments = shown<LogCommentsFragment>(main)
        comments.requireView().findViewById<EditText>(R.id.etNewComment).setText("Gobbling at dawn")
        comments.requireView().findViewById<View>(R.id.ibNewComment).performClick()
        val count = { feedRow(shown<ActivityLogFragment>(main), "Turkey roost").findViewById<TextView>(R.id.tvCommentCount).text.toString() }
        assertEquals(listOf("1", "1"), listOf(count(), count()))
    }

    @Test
    fun likeAPostAndSeeWhoLikedMine() {
        val (main, peer, post) = followingAPoster("Bull moose")
        val row = rowOnScreen(openJournal(main), "Bull moose")
        tap(row.findViewById(R.id.ivThumbsUp))
        assertTrue("the liked thumb in its place", row.findViewById<View>(R.id.ivThumbsUpUserLiked).isShown && !row.findViewById<View>(R.id.ivThumbsUp).isShown)
        SocialApp.sync(main)
        Wait.until("the like on the server") {
            peer.call("GET", "api/v1.0/ActivityLogLike/Get?activityLogId=$post").toString().contains("\"userId\":${myId(main)}")
        }

        peer.call("POST", "api/v1.0/ActivityLogLike/Create?activityLogId=${myPost(main, "My stand")}")
        main.supportFragmentManager.popBackStackImmediate()
        tap(rowOnScreen(openJournal(main), "My stand").findViewById(R.id.ivThumbsUp))
        val likes = shown<LikedByFragment>(main)
        SocialApp.rowWith({ likes.view?.findViewById(R.id.rvLogLikes) }, peer.fullName)
    }

    /** My post edited from its options in the journal: after Save, and after Discard, the journal shows again, with the new name; its View on map shows its details on the map. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun myPostEditedFromTheJournalShowsThereAgain() {
        val main = SocialApp.startLoggedIn()
        myPost(main, "Cedar blind")
        SocialApp.sync(main)
        tap(rowOnScreen(openJournal(main), "Cedar blind").findViewById(R.id.ivThreeDotOptions))
        tap(shown<PersonalLogOptionsFragment>(main).requireView().findViewById(R.id.rlEdit))
        val detail = shown<MarkerDetailFragment>(main).requireView()
        detail.findViewById<EditText>(R.id.etObjectName).setText("Cedar blind east")
        SocialApp.idleFor(1_100)
        tap(detail.findViewById(R.id.txActivityChosen))
        pickHunting(main)
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        val feed = shown<ActivityLogFragment>(main)
        // the feed is the server's: it has the new name once the sync that the save started has run
        SocialApp.sync(main)
        tap(rowOnScreen(feed, "Cedar blind").findViewById(R.id.ivThreeDotOptions))
        tap(shown<PersonalLogOptionsFragment>(main).requireView().findViewById(R.id.rlEdit))
        shown<MarkerDetailFragment>(main)
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnCancel))
        tap(rowOnScreen(shown<ActivityLogFragment>(main), "Cedar blind east").findViewById(R.id.ivViewOnMap))
        nameOnScreen(main, shown<MarkerDetailFragment>(main).requireView(), "Cedar blind east")
    }

    /** [name] in the open details' name field on the screen, the journal closed for the map. */
    private fun nameOnScreen(main: MainActivity, detail: View, name: String) {
        val field = detail.findViewById<TextView>(R.id.etObjectName)
        val r = android.graphics.Rect()
        Wait.until("the details' name on the screen") { SocialApp.idleFor(50); field.text.toString() == name && field.getGlobalVisibleRect(r) && r.bottom <= field.rootView.height }
        assertTrue("the journal closed", SocialApp.fragments(main).none { it is ActivityLogContainerFragment })
    }

    /** My track post's Edit closes the journal for its details: chosen by touch, its activity is saved and the journal shows again; renamed from my profile over the journal; its View on map shows its details on the map. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun myTrackPostEditedFromTheJournalShowsThereAgain() {
        val main = SocialApp.startLoggedIn()
        Peer(myId(main), SocialApp.myToken(main), "", "").postTrack("Ridge walk")
        SocialApp.sync(main)
        tap(rowOnScreen(openJournal(main), "Ridge walk").findViewById(R.id.ivThreeDotOptions))
        tap(shown<PersonalLogOptionsFragment>(main).requireView().findViewById(R.id.rlEdit))
        SocialApp.idleFor(1_100)
        tap(shown<TrackDetailFragment>(main).requireView().findViewById(R.id.txActivityChosen))
        pickHunting(main)
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        editFromMyProfile(main, "Ridge walk", "Ridge walk north") { shown<TrackDetailFragment>(main).requireView() }
        tap(rowOnScreen(shown<ActivityLogFragment>(main), "Ridge walk north").findViewById(R.id.ivViewOnMap))
        nameOnScreen(main, shown<TrackDetailFragment>(main).requireView(), "Ridge walk north")
    }

    @Test
    fun hideAndReportAPostOfSomeoneElse() {
        val (main, peer, post) = followingAPoster("Trail cam")
        val feed = openJournal(main)
        tap(rowOnScreen(feed, "Trail cam").findViewById(R.id.ivThreeDotOptions))
        val options = shown<NonPersonalLogOptionsFragment>(main)
        options.requireView().findViewById<View>(R.id.rlReportThisLog).performClick()
        val report = shown<ReportThisLogFragment>(main)
        report.requireView().findViewById<View>(R.id.btnReport).performClick()
        SocialApp.idle()
        assertTrue("nothing is reported without a reason", reportsOf(post).isEmpty())
        SocialApp.idleFor(1_100)
        report.requireView().findViewById<View>(R.id.rlOffensive).performClick()
        report.requireView().findViewById<View>(R.id.btnReport).performClick()
        Wait.until("the report on the server") { reportsOf(post).isNotEmpty() }

        feedRow(feed, "Trail cam").findViewById<View>(R.id.ivThreeDotOptions).performClick()
        val again = shown<NonPersonalLogOptionsFragment>(main)
        again.requireView().findViewById<View>(R.id.rlHideShowThisPost).performClick()
        Wait.until("the post hidden from my feed") {
            !asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains("Trail cam")
        }
        Wait.until("the toast says the post is hidden") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.post_hidden) }
        assertTrue(peer.call("GET", "api/v1.0/ActivityLog/Get").toString().contains("Trail cam"))
    }

    private fun reportsOf(post: Long): List<String> =
        TestBackend.start().reports.filter { it.contains("\"activityLogId\":$post") }

    @Test
    fun blockTheAuthorOfAPost() {
        val (main, peer, _) = followingAPoster("Bugling bull")
        feedRow(openJournal(main), "Bugling bull").findViewById<View>(R.id.ivThreeDotOptions).performClick()
        val options = shown<NonPersonalLogOptionsFragment>(main)
        options.requireView().findViewById<View>(R.id.rlBlockUnblockThisUser).performClick()
        val confirm = shown<BlockDialog>(main)
        confirm.requireView().findViewById<View>(R.id.btnYes).performClick()
        Wait.until("the block on the server") {
            asMe(main, "GET", "api/v1.0/UserBlock/Get").toString().contains("\"blockedUserId\":${peer.id}")
        }
        assertTrue(!asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains("Bugling bull"))
    }

    /** A public marker post of the user under test, made on the server as the app's sync would. */
    private fun myPost(main: MainActivity, name: String): Long {
        val marker = asMe(main, "POST", "api/v1.0/Marker/Create", """{"name":"$name","latitude":44.0,"longitude":-110.0,"markerTypeId":1}""")
        return asMe(main, "POST", "api/v1.0/ActivityLog/Create",
            """{"visibilityId":3,"activityLogObject":[{"objectTypeId":2,"objectId":${marker.asJsonObject["id"].asLong}}]}""").asJsonObject["id"].asLong
    }

    /** Picks the camera in the open photo chooser; the camera writes its picture to the file the app asked for. */
    private fun takeAPicture(main: MainActivity) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        SocialApp.idle()
        val camera = shadowOf(main).nextStartedActivityForResult
        File(ImageUtils.getNewImagePath()).outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null)
    }

    /**
     * A photo post made on the device: the camera's picture, named, given an activity and saved; the
     * screen that follows says it is saved, prepares the watermarked image and shares it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoPostJustSavedIsSharedAsItsWatermarkedImage() {
        val main = SocialApp.startLoggedIn()
        SocialApp.sync(main)
        shadowOf(SocialApp.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.fragment_tools_menu_add_photo)!!.performClick()
        SocialApp.idle()
        takeAPicture(main)
        val form = shown<AddImageFragment>(main).requireView()
        form.findViewById<View>(R.id.btnAddMarker).performClick()
        form.findViewById<EditText>(R.id.etName).setText("Frosty morning")
        form.findViewById<View>(R.id.btnAddLog).performClick()
        val detail = shown<PhotoDetailsFragment>(main)
        SocialApp.idleFor(1_100)
        if (SocialApp.fragments(main).none { it is ActivityTypeSelectorListDialog }) detail.requireView().findViewById<View>(R.id.txActivityChosen).performClick()
        val activities = shown<ActivityTypeSelectorListDialog>(main)
        SocialApp.rowWith({ activities.view?.findViewById(R.id.rvActivitySelector) }, "Hunting").performClick()
        SocialApp.idleFor(1_100)
        main.findViewById<View>(R.id.btnEditLog).performClick()

        val share = shown<SaveAndShareFragment>(main)
        val shareIcon = share.requireView().findViewById<View>(R.id.ivShare)
        Wait.until("the image ready to share") { share.fileUri != null && shareIcon.visibility == View.VISIBLE }
        assertTrue(texts(share.view).contains(main.getString(R.string.log_saved_successfully)))
        shareIcon.performClick()
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Frosty morning\n"))
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.mobile.basemap.fileprovider", image.authority)
        val shared = main.contentResolver.openInputStream(image)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(400, shared.width)
        // the watermark's colour in its band near the top right (28 % wide, 3 % high, from 3 % down)
        assertTrue(Color.blue(shared.getPixel(330, 13)) > 0x80)

        share.requireView().findViewById<View>(R.id.btnContinue).performClick()
        Wait.until("back on the map") { SocialApp.fragments(main).none { it is SaveAndShareFragment || it is PhotoDetailsFragment } }
    }

    /** A photo post begun from the journal's add button: its details open with the journal closed, the camera's picture is attached, and after Save the post is on the server and the journal shows again; renamed from my profile over the journal. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aPhotoPostBegunFromTheJournalIsSavedAndUploaded() {
        val main = SocialApp.startLoggedIn()
        SocialApp.sync(main)
        shadowOf(SocialApp.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        openJournal(main)
        val add = shown<ActivityLogContainerFragment>(main).requireView().findViewById<PostToFeedCustomView>(R.id.fabAddToLogs)
        tap(add.findViewById(R.id.ivPostToFeed))
        tap(add.findViewById(R.id.rlPhotoLog))
        tap(shown<AddImageFragment>(main).requireView().findViewById(R.id.btnAddMarker))
        val detail = shown<PhotoDetailsFragment>(main).requireView()
        pickHunting(main) // the chooser opens by itself
        SocialApp.idleFor(1_100)
        tap(detail.findViewById(R.id.txActivityChosen))
        pickHunting(main)
        tap(detail.findViewById(R.id.etObjectName))
        detail.findViewById<EditText>(R.id.etObjectName).setText("Journal frost")
        tap(detail.findViewById(R.id.ivAddPhoto))
        takeAPicture(main)
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        val feed = shown<ActivityLogFragment>(main)
        Wait.until("the photo post on the server, with the camera's picture") {
            SocialApp.sync(main)
            TestBackend.start().getContent("Photo").any { it.get("name")?.asString == "Journal frost" }
        }
        rowOnScreen(feed, "Journal frost")
        editFromMyProfile(main, "Journal frost", "Journal frost east") { shown<PhotoDetailsFragment>(main).requireView() }
    }

    /** My post's Edit from the logs of my profile over the journal opens its details above both; Save renames it and the journal shows again, with the new name. */
    private fun editFromMyProfile(main: MainActivity, name: String, newName: String, details: () -> View) {
        tap(shown<ActivityLogContainerFragment>(main).requireView().findViewById(R.id.activity_log_profile))
        shown<ProfileFragmentContainer>(main)
        tap(rowOnScreen(shown<ActivityLogFragment>(main), name).findViewById(R.id.ivThreeDotOptions))
        tap(shown<PersonalLogOptionsFragment>(main).requireView().findViewById(R.id.rlEdit))
        val field = details().findViewById<EditText>(R.id.etObjectName)
        assertTrue("the journal and my profile closed, not drawn over the details", SocialApp.fragments(main).none { it is ActivityLogContainerFragment || it is ProfileFragmentContainer })
        tap(field)
        field.setText(newName)
        SocialApp.idleFor(1_100)
        tap(main.findViewById(R.id.btnEditLog))
        // the feed is the server's: the journal, opened again once the edit is uploaded, shows it
        Wait.until("the edit on the server") { SocialApp.sync(main); asMe(main, "GET", "api/v1.0/ActivityLog/Get").toString().contains(newName) }
        tap(shown<ActivityLogContainerFragment>(main).requireView().findViewById(R.id.ivBackArrow))
        rowOnScreen(openJournal(main), newName)
    }

    /**
     * Stands in for Google's Static Maps host (no network here): a static-map URL answers, through
     * Glide as the app loads it, with a dark 800x600 picture.
     */
    private class StaticMaps : ModelLoader<String, InputStream>, ModelLoaderFactory<String, InputStream> {
        override fun handles(model: String) = model.startsWith("https://maps.googleapis.com/maps/api/staticmap")
        override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
                    val jpeg = ByteArrayOutputStream()
                    Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
                    callback.onDataReady(ByteArrayInputStream(jpeg.toByteArray()))
                }
                override fun cleanup() {}
                override fun cancel() {}
                override fun getDataClass() = InputStream::class.java
                override fun getDataSource() = DataSource.REMOTE
            })
        override fun build(multiFactory: MultiModelLoaderFactory) = this
        override fun teardown() {}
    }

    /** A post in the feed is shared as its map picture with the pin and the watermark; closing that screen goes back to the feed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPostSharedFromTheFeedIsItsWatermarkedMapAndClosingKeepsTheFeed() {
        val (main, _, _) = followingAPoster("Glassing knob")
        Glide.get(main).registry.prepend(String::class.java, InputStream::class.java, StaticMaps())
        feedRow(openJournal(main), "Glassing knob").findViewById<View>(R.id.ivThreeDotOptions).performClick()
        shown<NonPersonalLogOptionsFragment>(main).requireView().findViewById<View>(R.id.rlShare).performClick()

        val share = shown<SaveAndShareFragment>(main)
        Wait.until("the image ready to share") { share.fileUri != null && share.requireView().findViewById<View>(R.id.ivShare).visibility == View.VISIBLE }
        val shared = main.contentResolver.openInputStream(share.fileUri!!)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(800, shared.width)
        // the watermark's colour in its band near the top right (14 % wide from x 677, 1.5 % high from y 10)
        assertTrue(Color.blue(shared.getPixel(730, 14)) > 0x80)

        share.requireView().findViewById<View>(R.id.tvCancel).performClick()
        Wait.until("the share screen closed") { SocialApp.fragments(main).none { it is SaveAndShareFragment } }
        SocialApp.idleFor(500)
        shown<ActivityLogContainerFragment>(main)
        assertTrue(SocialApp.fragments(main).any { it is ActivityLogFragment && it.isAdded })
    }

    @Test
    fun notificationsListShowsWhatHappenedAndClears() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Ada", "Notifier")
        val post = myPost(main, "Decoy spread")
        peer.call("POST", "api/v1.0/ActivityLogComment/Create", """{"activityLogId":$post,"comment":"Great spread"}""")
        peer.call("POST", "api/v1.0/ActivityLogLike/Create?activityLogId=$post")
        peer.follow(myId(main))
        main.findViewById<View>(R.id.bottom_navigation_bar_journal_notifications)!!.performClick()
        val alerts = shown<AlertsAndNotificationsFragment>(main)
        SocialApp.rowWith({ alerts.view?.findViewById(R.id.rvNotifications) }, "Great spread")
        SocialApp.rowWith({ alerts.view?.findViewById(R.id.rvNotifications) }, "Ada Notifier liked your post")
        SocialApp.rowWith({ alerts.view?.findViewById(R.id.rvNotifications) }, "Ada Notifier is following you")
        alerts.requireView().findViewById<View>(R.id.btnClearAll).performClick()
        Wait.until("the notifications cleared on the server") {
            !asMe(main, "GET", "api/v1.0/Notification/Get").toString().contains("Great spread")
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun journalLinkFollowsItsAuthorAndOpensTheJournal() {
        SocialApp.startLoggedIn()
        val peer = Peer.register("Jo", "Linked")
        peer.postMarker("Doe at the creek")
        val main = SocialApp.openLink(Uri.parse("https://app.mapjournal.example/journal?u=${peer.id}&d=637000000000000000"))
        // the journal's feed, not my own profile, with the followed author's post on the screen
        rowOnScreen(shown<ActivityLogFragment>(main), "Doe at the creek")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer) is ActivityLogContainerFragment)
        assertTrue(peer.user(myId(main)).get("followingMe").asBoolean)
    }

    /** A shared track post links to its date as ticks, the form the journal link reads. */
    @Test
    fun aSharedTrackPostLinksToItsDate() {
        val log = ActivityLog().apply { userId = "5"; displayDate = Date(1_700_000_000_000) }
        val text = SocialSharingManager.createTrackLogText(Track().apply { name = "Ridge loop" }, log)
        assertTrue(text, text.endsWith("&d=" + TimeUtil.getUTCTicks(log.displayDate)))
    }

    @Test
    fun journalLinkToAnUnknownUserOpensNothing() {
        SocialApp.startLoggedIn()
        val main = SocialApp.openLink(Uri.parse("https://app.mapjournal.example/journal?u=987654&d=1"))
        Wait.until("the error toast") { ShadowToast.getLatestToast() != null }
        assertTrue(SocialApp.fragments(main).none { it is ActivityLogContainerFragment })
    }

    @Test
    @Config(qualifiers = "w308dp-h668dp-xhdpi")
    fun myPostIsMadePrivateFromTheLogsOnMyProfile() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        peer.call("POST", "api/v3.0/UserFollowing/Follow?followUserId=${myId(main)}")
        myPost(main, "Blind corner")
        SocialApp.sync(main)
        assertTrue(peer.call("GET", "api/v1.0/ActivityLog/Get").toString().contains("Blind corner"))
        Wait.until("the drawer header") { main.findViewById<View>(R.id.headerImage)?.hasOnClickListeners() == true }
        main.findViewById<View>(R.id.headerImage)!!.performClick()
        // my post's options show its share, edit and delete rows on the dialog
        tap(rowOnScreen(shown<ActivityLogFragment>(main), "Blind corner").findViewById(R.id.ivThreeDotOptions))
        val options = shown<PersonalLogOptionsFragment>(main).requireView()
        SocialApp.idleFor(100)
        assertTrue("rows on screen", listOf(R.id.rlShare, R.id.rlEdit, R.id.rlDelete).all { options.findViewById<View>(it).height > 0 })
        options.findViewById<View>(R.id.ivCloseDialog).performClick()
        tap(rowOnScreen(shown<ActivityLogFragment>(main), "Blind corner").findViewById(R.id.ivLogPrivacy))
        val privacy = shown<PrivacySettingsFragment>(main).requireView()
        privacy.findViewById<View>(R.id.btnPrivate).performClick()
        privacy.findViewById<View>(R.id.btnSave).performClick()
        Wait.until("the post hidden from my follower") {
            SocialApp.sync(main)
            !peer.call("GET", "api/v1.0/ActivityLog/Get").toString().contains("Blind corner")
        }
    }
}
