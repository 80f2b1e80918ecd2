package com.mobile.basemap.geardrop

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BasemapFirebaseMessagingService
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.drawn
import com.mobile.basemap.activities.YoutubePlayerActivity
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.dialogs.GearDropComingSoonDialog
import com.mobile.basemap.dialogs.GearDropGetTheGearDialog
import com.mobile.basemap.dialogs.GearDropHintsDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsFacebookDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsShareDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsViewLink
import com.mobile.basemap.dialogs.GearDropTutorialDialog
import com.mobile.basemap.dialogs.GearDropWelcomeDialog
import com.mobile.basemap.fragments.GearDropMarkerDetailFragment
import com.mobile.basemap.fragments.RelocateServerObjectFragment
import com.mobile.basemap.fragments.geardrop.GearDropFragment
import com.mobile.basemap.fragments.geardrop.GearDropLeaderboardDialog
import com.mobile.basemap.fragments.geardrop.GearDropPastDropsFragment
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment
import com.mobile.basemap.fragments.geardrop.GearDropStreakDialog
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.GearDropMarkerMenuView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Gear drop: entering, a guess, standings, past drops, unlocking, hints, the unlock push. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GearDropJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            App.start()
        }
    }

    /** The bottom bar's gear tab (or, [byMenu], the side menu's Gear Drop row), the landing screen, then the live drop with its dialogs left unread. */
    private fun enterGearDrop(main: MainActivity = App.mainScreen(), byMenu: Boolean = false, onEntry: (GearDropStandingsFragment) -> Unit = {}): MainActivity {
        if (byMenu) {
            // The side menu slides only as the screen is drawn.
            val drawer = main.findViewById<DrawerLayout>(R.id.navDrawer)
            val root = main.window.decorView
            fun slid(what: String, done: () -> Boolean) =
                Wait.until(what) { root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); Wait.idleFor(100); done() }
            tap(main.findViewById(R.id.ivBurger))
            slid("the side menu open") { drawer.isDrawerOpen(Gravity.START) }
            tap(main.findViewById(R.id.nav_gear_drop))
            slid("the side menu closed") { !drawer.isDrawerVisible(Gravity.START) }
            // A frame more, as the screen draws on, lifts the menu's shade, which would otherwise take the next touch.
            slid("the side menu's shade lifted") { true }
        } else tap(main.findViewById(R.id.bottom_navigation_bar_gear))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.clGearDropLanding).visibility)
        Wait.until("the drop from the server") { !main.mGearDropLoading }
        App.idle(2_000)
        Wait.until("gear drop mode") { main.isGearDropMode() && main.gearDropCacheManager.getGearDropCache() != null }
        // The standings open over the map; their header collapses them to reach the marker menu.
        val standings = main.supportFragmentManager.findFragmentByTag("GearDropStandingsFragment") as GearDropStandingsFragment
        assertEquals(View.GONE, main.findViewById<View>(R.id.fabGearDropMarkers).visibility)
        onEntry(standings)
        standings.mRootView.findViewById<View>(R.id.rlHeader).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabGearDropMarkers).visibility)
        return main
    }

    private fun drop(main: MainActivity): GearDropModel = main.gearDropCacheManager.getGearDropCache()!!

    private fun serverDrop(main: MainActivity): GearDropModel = main.mDataModel.gearDropModelObservable.blockingFirst()

    /** Taps the marker menu's row for [marker]. */
    private fun tapMarker(main: MainActivity, marker: GearDropContestMarkerModel) {
        val list = main.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers).findViewById<RecyclerView>(R.id.rvGearDropMarkers)
        val position = drop(main).availableMarkers.indexOfFirst { it.id == marker.id }
        App.row(list, position).findViewById<View>(R.id.ivMarkerIcon).performClick()
        App.settle()
    }

    private fun bounds(view: View) = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }

    /** The standings' expanded contents end at the tab bar's top; gives the contents. */
    private fun expandedEndAtTheTabBar(standings: GearDropStandingsFragment): View {
        val expanded = standings.mRootView.findViewById<View>(R.id.clExpandedView)
        assertEquals(bounds(standings.requireActivity().findViewById(R.id.bottomNavTabLayout)).top, IntArray(2).also { expanded.getLocationInWindow(it) }[1] + expanded.height)
        return expanded
    }

    /** Whether a finger on the tab bar's Tools reaches it; [consume] keeps the touch from switching to Tools. */
    private fun toolsTakesATouch(activity: android.app.Activity, consume: Boolean): Boolean {
        val tools = activity.findViewById<View>(R.id.bottom_navigation_bar_tools)
        var touched = false
        tools.setOnTouchListener { _, _ -> touched = true; consume }
        tap(tools)
        tools.setOnTouchListener(null)
        return touched
    }

    private fun firstMarker(main: MainActivity, lockType: Int) = drop(main).availableMarkers.first { it.gearDropLockTypeId == lockType }

    /** A free guess marker placed at the map's centre, as the placement screen does; waits for the server's answer. */
    private fun placeGuess(main: MainActivity, latitude: Double, longitude: Double): GearDropContestMarkerModel {
        val marker = drop(main).availableMarkers.first { it.gearDropLockTypeId == GearDropLockTypeId.UNUSED_PLACEHOLDER.id && it.locked == false }
        // A finger on the menu's button, above the tab bar, opens its list; then one on the marker's row.
        val menu = main.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers)
        val button = menu.findViewById<View>(R.id.ivMarkerButton)
        assertTrue(bounds(button).bottom <= bounds(main.findViewById(R.id.bottomNavTabLayout)).top)
        tap(button)
        App.idle(500)
        val list = menu.findViewById<RecyclerView>(R.id.rvGearDropMarkers)
        tap(list.findViewHolderForAdapterPosition(drop(main).availableMarkers.indexOf(marker))!!.itemView.findViewById(R.id.ivMarkerIcon))
        App.settle()
        val screen = main.supportFragmentManager.findFragmentByTag("GearDropFragment") as GearDropFragment
        val place = screen.requireView().findViewById<Button>(R.id.btnPlaceGearDrop)
        Wait.until("the placement screen") { place.isEnabled }
        App.idle(3_000)
        // The user pans the map until the crosshair (the camera's target) is over the guess.
        main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
        App.settle()
        assertEquals(latitude, MapController.getCameraLocation()!!.latitude, 1e-6)
        tap(place)
        Wait.until("the guess on the server and the standings") {
            main.supportFragmentManager.findFragmentByTag("GearDropFragment") == null &&
                main.findViewById<View>(R.id.clLoadingOverlay).visibility != View.VISIBLE
        }
        return marker
    }

    @Test
    fun sideMenuEntersTheLiveDropWithItsTabsAndOptionsRowThenGetTheGearWelcomeAndTutorial() {
        // As the drop begins, before any guess: its tabs, and its options row with the Back arrow, info, hints and countdown.
        val main = enterGearDrop(byMenu = true) { standings ->
            for (id in listOf(R.id.pastDropTab, R.id.currentDropTab, R.id.ivGearDropBackArrow, R.id.ivDropInfo, R.id.ivDropHints, R.id.tvGearDropCountdown))
                assertTrue(standings.resources.getResourceEntryName(id), standings.requireActivity().findViewById<View>(id).isShown)
            // A finger on the hints button, above the expanded standings, reaches it and lists the hints.
            tap(standings.requireActivity().findViewById(R.id.ivDropHints))
            App.shown(GearDropHintsDialog::class.java).findViewById<View>(R.id.btnGotIt).performClick()
        }
        val drop = drop(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.clGearDropLanding).visibility)
        assertEquals(drop.layerId, main.sessionManager.latestGearDropLayerId)

        val getTheGear = App.shown(GearDropGetTheGearDialog::class.java)
        assertEquals(drop.gearDropId, getTheGear.gearDrop.gearDropId)
        assertEquals(drop.gearDropId, main.mDataModel.shouldShowGearDropDialog())
        getTheGear.findViewById<View>(R.id.btnContinue).performClick()

        val welcome = App.shown(GearDropWelcomeDialog::class.java)
        welcome.findViewById<View>(R.id.tvMayberLater).performClick()
        val tutorial = App.shown(GearDropTutorialDialog::class.java)
        val content = tutorial.findViewById<View>(R.id.clContentView)
        content.performClick()
        assertEquals(main.getString(R.string.gear_drop_tutorial_text3), tutorial.findViewById<TextView>(R.id.tvGearDrop1).text.toString())
        content.performClick()
        App.settle()
        assertFalse(tutorial.isShowing)
        assertTrue(main.mDataModel.hasNewGearDropTutorialBeenSeen())
    }

    @Test
    fun aDropPastItsCloseDateShowsComingSoonAndStaysOnTheMap() {
        val main = App.mainScreen()
        val closed = main.mDataModel.getPastDrops(1, 0).blockingFirst().first()
        assertTrue(closed.closeDate.before(Date()))
        main.gearDropController.switchToGearDrop(closed)
        App.shown(GearDropComingSoonDialog::class.java)
        assertFalse(main.isGearDropMode())
    }

    @Test
    fun aDropThatClosesWhileOpenShowsComingSoonAndLeavesThePlainMap() {
        // The drop's countdowns tick on Rx's computation scheduler: on this clock its end and close come when the test moves it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val main = enterGearDrop()
            assertTrue(main.findViewById<View>(R.id.clGearDropTabs).isShown && main.findViewById<View>(R.id.clGearDropOptions).isShown)
            assertFalse(main.findViewById<View>(R.id.baseMapSearchView).isShown || main.findViewById<View>(R.id.weatherCenterLauncher).isShown)
            // The drop ends, then the winner period's countdown, to the close date the server gives, runs out.
            Wait.until("the drop's close") { clock.advanceTimeBy(8, TimeUnit.DAYS); !main.isGearDropMode() }
            App.shown(GearDropComingSoonDialog::class.java)
            assertFalse(main.findViewById<View>(R.id.clGearDropTabs).isShown || main.findViewById<View>(R.id.clGearDropOptions).isShown)
            // The map's bottom bar is back: Layers, Saved and Gear Drop, not gear drop's items.
            assertTrue(listOf(R.id.bottom_navigation_bar_layers, R.id.bottom_navigation_bar_saved, R.id.bottom_navigation_bar_gear).all { main.findViewById<View>(it).isShown })
            assertFalse(main.findViewById<View>(R.id.bottom_navigation_bar_gear_drop).isShown)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun theNextWeeksDropClearsTheStreakCachedForTheLastOne() {
        val main = enterGearDrop()
        Wait.until("the streak cached") { main.gearDropCacheManager.getGearDropStreak() != null }
        // The next week's drop from the server, cached as the side menu's Gear Drop row caches it.
        main.gearDropCacheManager.saveGearDropModel(serverDrop(main).apply { gearDropId += 1 })
        assertNull(main.gearDropCacheManager.getGearDropStreak())
    }

    @Test
    fun aGuessPlacedFromTheMarkerMenuReachesTheServerWhereTheMapPoints() {
        val main = enterGearDrop()
        val latitude = drop(main).latitude + 0.01
        val longitude = drop(main).longitude - 0.01
        val marker = placeGuess(main, latitude, longitude)

        val mine = serverDrop(main).usersMarkersForDrop
        assertEquals(1, mine.size)
        assertEquals(marker.id, mine[0].gearDropContestMarkerId)
        assertEquals(latitude, mine[0].latitude, 1e-6)
        assertEquals(longitude, mine[0].longitude, 1e-6)
        assertTrue(main.supportFragmentManager.findFragmentByTag("GearDropStandingsFragment") is GearDropStandingsFragment)
    }

    @Test
    fun aTappedGuessShowsItsDetailsAndItsMoveReachesTheServer() {
        val main = enterGearDrop()
        val latitude = drop(main).latitude + 0.01
        val longitude = drop(main).longitude - 0.01
        placeGuess(main, latitude, longitude)
        // A finger on the guess's pin, on the window: the collapsed standings leave the map above them to the map.
        val pin = main.mGoogleMap!!.projection.toScreenLocation(LatLng(latitude, longitude))
        val window = main.window.decorView
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) window.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, pin.x.toFloat(), pin.y.toFloat(), 0))
        App.idle(500)
        val details = main.supportFragmentManager.findFragmentByTag(GearDropMarkerDetailFragment.TAG) as GearDropMarkerDetailFragment
        assertEquals(latitude, details.getLocation()!!.latitude, 1e-6)
        assertTrue(details.requireView().isShown)

        details.requireView().findViewById<View>(R.id.btnMove).performClick()
        App.settle()
        val relocate = main.supportFragmentManager.findFragmentByTag(RelocateServerObjectFragment.TAG) as RelocateServerObjectFragment
        assertTrue(relocate.requireView().isShown)
        main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude + 0.005, longitude)))
        App.settle()
        relocate.requireView().findViewById<View>(R.id.btnSave).performClick()
        App.settle()
        App.sync()
        Wait.until("the moved guess on the server") { Math.abs(serverDrop(main).usersMarkersForDrop.single().latitude - latitude - 0.005) < 1e-6 }
    }

    @Test
    fun standingsShowRankStreakAndTheLockedLeaderboardAfterAGuess() {
        // Right on entering, before any touch on their header, the expanded standings end at the tab bar's top and Tools takes its touch.
        val main = enterGearDrop { standings ->
            expandedEndAtTheTabBar(standings)
            assertTrue(toolsTakesATouch(standings.requireActivity(), consume = true))
        }
        // The spot of this drop's gear, as the same drop's earlier run (a past drop) reveals it: the closest guess.
        val spot = main.mDataModel.getPastDrops(10, 0).blockingFirst().first { it.layerId == drop(main).layerId }
        placeGuess(main, spot.latitude, spot.longitude)
        val standings = main.supportFragmentManager.findFragmentByTag("GearDropStandingsFragment") as GearDropStandingsFragment
        // Collapsed, only the header strip shows, whole on the window just above the tab bar; a finger on it expands them.
        val header = standings.mRootView.findViewById<View>(R.id.rlHeader)
        assertEquals(bounds(main.findViewById(R.id.bottomNavTabLayout)).top, bounds(header).bottom)
        assertEquals(header.height, bounds(header).height())
        assertFalse(standings.mRootView.findViewById<View>(R.id.clExpandedView).isShown)
        tap(header)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fabGearDropMarkers).visibility)
        // Expanded, their contents lie whole on the window and end at the tab bar's top.
        val expanded = expandedEndAtTheTabBar(standings)
        assertEquals(expanded.height, bounds(expanded).height())
        Wait.until("my rank and streak") { main.gearDropCacheManager.getGearDropRank() != null && main.gearDropCacheManager.getGearDropStreak()?.lastGearDropId == drop(main).gearDropId }
        // While the drop runs, the rank is kept locked.
        assertEquals(main.getString(R.string.gear_drop_standings_rank_locked), standings.mRootView.findViewById<TextView>(R.id.tvStandingsBottom).text.toString())
        val streak = main.gearDropCacheManager.getGearDropStreak()!!
        assertEquals(drop(main).gearDropId, streak.lastGearDropId)

        // The streak's info button, by touch, says what a streak is and earns.
        tap(standings.mRootView.findViewById(R.id.ivInfoIcon))
        val streakInfo = App.shown(GearDropStreakDialog::class.java).findViewById<TextView>(R.id.tvInfo)
        assertEquals(main.getString(R.string.gear_drop_streak_info), streakInfo.text.toString())
        assertTrue(streakInfo.isShown && bounds(streakInfo).height() == streakInfo.height)
        tap(streakInfo.rootView.findViewById(R.id.btnOk))

        // The streak's count stands apart from its label; the two tabs say what they are, and each, by touch, shows its own panel.
        val count = standings.mRootView.findViewById<TextView>(R.id.tvStreakCount)
        assertTrue(count.text.isNotEmpty() && bounds(standings.mRootView.findViewById(R.id.tvStreak)).right < bounds(count).left)
        val me = standings.mRootView.findViewById<View>(R.id.viewMe)
        val field = standings.mRootView.findViewById<View>(R.id.viewField)
        assertEquals(listOf("Me", "Field"), listOf(me, field).map { (it as? TextView)?.takeIf { it.isShown }?.text.toString() })
        val mine = standings.mRootView.findViewById<View>(R.id.clStandingsMe)
        val fields = standings.mRootView.findViewById<View>(R.id.clStandingsField)
        tap(field)
        App.shown(GearDropLeaderboardDialog::class.java)
        assertTrue(fields.isShown && !mine.isShown)
        val board = standings.mRootView.findViewById<RecyclerView>(R.id.rvGearDropRank)
        Wait.until("the leaderboard") { (board.adapter?.itemCount ?: 0) > 0 }
        App.shown(GearDropLeaderboardDialog::class.java).dismiss()
        tap(me)
        assertTrue(mine.isShown && !fields.isShown)
        // The tab bar below the expanded standings still takes a finger's touch.
        assertTrue(toolsTakesATouch(main, consume = false))
    }

    @Test
    fun theMarkerMenuReachesTheBannerEachBonusRowTakesItsOwnTouchAndItsInfoButtonExplainsBonusMarkers() {
        val main = enterGearDrop()
        val menu = main.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers)
        tap(menu.findViewById(R.id.ivMarkerButton))
        App.idle(500)
        val list = menu.findViewById<RecyclerView>(R.id.rvGearDropMarkers)
        val info = menu.findViewById<View>(R.id.infoFab)
        // The open list lies on the window, from just below the drop's banner down to above the info button.
        val window = android.graphics.Rect(0, 0, main.window.decorView.width, main.window.decorView.height)
        assertTrue(window.contains(bounds(list)) && window.contains(bounds(info)))
        val banner = main.findViewById<View>(R.id.ivBanner)
        val bannerBottom = IntArray(2).also { banner.getLocationInWindow(it) }[1] + banner.height
        assertEquals(bannerBottom + 5, bounds(list).top)
        assertTrue(bounds(list).bottom <= bounds(info).top)
        // The bonus rows (referral, share, video) each open their own dialog, not the info button's.
        val dialogs = mapOf(GearDropLockTypeId.SHARE_WITH_FRIEND.id to GearDropImproveOddsShareDialog::class.java,
            GearDropLockTypeId.SHARE_TO_FACEBOOK.id to GearDropImproveOddsFacebookDialog::class.java,
            GearDropLockTypeId.VIEW_LINK.id to GearDropImproveOddsViewLink::class.java)
        for (position in 3..5) {
            list.scrollToPosition(position)
            App.settle()
            tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.ivMarkerIcon))
            App.shown(dialogs.getValue(drop(main).availableMarkers[position].gearDropLockTypeId)).dismiss()
            assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it is GearDropStreakDialog })
        }
        tap(info)
        App.shown(GearDropStreakDialog::class.java)
    }

    @Test
    fun pastDropsListOpensAPastDropAndClosingReturnsToTheCurrentOne() {
        val hub = App.mainScreen()
        val left = hub.mGoogleMap!!.cameraPosition
        val main = enterGearDrop(hub)
        // The current drop as it opened: its tile overlay on, the camera on its place.
        val overlays = { drawn<Any>(main.mGoogleMap!!, "tileOverlays") }
        val opened = overlays().size to main.mGoogleMap!!.cameraPosition
        /** A closed past drop gives back the current drop as it opened, its countdown shown, with no landing screen. */
        fun assertCurrentDropBack() {
            Wait.until("the current drop back") { Wait.idleFor(20); overlays().size to main.mGoogleMap!!.cameraPosition == opened }
            // Still on once the close's own work has had its server's answers.
            Thread.sleep(300)
            App.settle()
            assertEquals(opened.first, overlays().size)
            assertTrue(main.findViewById<View>(R.id.tvGearDropCountdown).isShown)
            assertEquals(View.GONE, main.findViewById<View>(R.id.clGearDropLanding).visibility)
        }
        // A guess placed pans the map off the drop's opening view, so closing a past drop must bring it back.
        placeGuess(main, drop(main).latitude + 0.01, drop(main).longitude - 0.01)
        // Each tab shows its word, readable on its fill: the current drop's look, then swapped once Past drops is pressed.
        fun assertTabs(green: Int, gray: Int) = listOf(green to R.color.basemapGreen, gray to R.color.gear_drop_gray).forEach { (id, color) ->
            val tab = main.findViewById<TextView>(id)
            assertTrue(tab.isShown && (tab.background as ColorDrawable).color == main.getColor(color) && ColorUtils.calculateContrast(tab.currentTextColor, main.getColor(color)) >= 4.5)
        }
        assertEquals(listOf("Past drops", "Current"), listOf(R.id.pastDropTab, R.id.currentDropTab).map { main.findViewById<TextView>(it).text.toString() })
        assertTabs(green = R.id.currentDropTab, gray = R.id.pastDropTab)
        tap(main.findViewById(R.id.pastDropTab))
        App.settle()
        assertEquals(MainActivity.GearDropMode.PAST_DROP, main.mGearDropMode)
        assertTabs(green = R.id.pastDropTab, gray = R.id.currentDropTab)
        val past = main.supportFragmentManager.findFragmentByTag("GearDropPastDropsFragment") as GearDropPastDropsFragment
        val list = past.requireView().findViewById<RecyclerView>(R.id.rvPastDrops)
        Wait.until("past drops") { (list.adapter?.itemCount ?: 0) > 0 }
        // Each past drop, scrolled to, shows its picture in place of its spinner.
        var position = 0
        while (position < list.adapter!!.itemCount) {
            Wait.until("past drop ${position}'s picture") {
                Wait.idleFor(20)
                val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: return@until false.also { list.scrollToPosition(position) }
                row.findViewById<ImageView>(R.id.ivGearDrop).let { it.isShown && it.drawable != null } && row.findViewById<View>(R.id.imageProgress).visibility == View.GONE
            }
            position++
        }
        // Something opened over the list (a tapped push's post), then Back: the list starts again at its first page.
        main.showFullScreenFragment(androidx.fragment.app.Fragment(), "over")
        App.settle()
        main.supportFragmentManager.popBackStack()
        App.settle()
        val back = past.requireView().findViewById<RecyclerView>(R.id.rvPastDrops)
        Wait.until("past drops again") { (back.adapter?.itemCount ?: 0) > 0 }
        App.row(back, 0).performClick()
        App.settle()
        // The past drop shows in place of the current one: one drop's layer on the map.
        Wait.until("the current drop's layer off") { overlays().size == opened.first }

        val shown = main.gearDropController.mPastGearDrop!!
        assertEquals("the newest past drop, last week's, heads the list", drop(main).gearDropId - 1, shown.gearDropId)
        assertEquals(shown.name, main.findViewById<TextView>(R.id.tvGearDropName).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvGearDropEnded).visibility)

        tap(main.findViewById(R.id.ivExitPastDrop))
        App.settle()
        assertEquals(null, main.gearDropController.mPastGearDrop)
        assertEquals(MainActivity.GearDropMode.CURRENT_DROP, main.mGearDropMode)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlGearDropName).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvGearDropCountdown).visibility)
        assertCurrentDropBack()
        // Current touched while no past drop shows changes nothing: the map stays where the user panned it.
        fun pan() = LatLng(drop(main).latitude, drop(main).longitude).also { main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(it)); App.settle() }
        val panned = pan()
        tap(main.findViewById(R.id.currentDropTab))
        Thread.sleep(300)
        App.idle(1_000)
        assertEquals(panned, main.mGoogleMap!!.cameraPosition.target)
        assertEquals(View.GONE, main.findViewById<View>(R.id.clGearDropLanding).visibility)
        assertEquals(MainActivity.GearDropMode.CURRENT_DROP, main.mGearDropMode)
        // Another past drop, panned about, then Current: the current drop is back.
        tap(main.findViewById(R.id.pastDropTab))
        App.settle()
        val again = (main.supportFragmentManager.findFragmentByTag("GearDropPastDropsFragment") as GearDropPastDropsFragment).requireView().findViewById<RecyclerView>(R.id.rvPastDrops)
        Wait.until("past drops") { (again.adapter?.itemCount ?: 0) > 1 }
        App.row(again, 1).performClick()
        App.idle(1_000)
        assertEquals(drop(main).gearDropId - 2, main.gearDropController.mPastGearDrop!!.gearDropId)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvGearDropEnded).visibility)
        pan()
        tap(main.findViewById(R.id.currentDropTab))
        assertCurrentDropBack()

        // Leaving gear drop by the Back arrow takes its tabs and options row off the map.
        tap(main.findViewById(R.id.ivGearDropBackArrow))
        App.settle()
        assertFalse(main.isGearDropMode())
        assertTrue(main.findViewById<View>(R.id.baseMapSearchView).isShown)
        assertFalse(main.findViewById<View>(R.id.clGearDropTabs).isShown || main.findViewById<View>(R.id.clGearDropOptions).isShown)
        // The map goes back to where the user was before gear drop, not to the closed past drop's view.
        Wait.until("the map where the user left it") { Wait.idleFor(20); main.mGoogleMap!!.cameraPosition == left }
        // The map's bottom bar is back: Layers, Saved and Gear Drop, not gear drop's items.
        assertTrue(listOf(R.id.bottom_navigation_bar_layers, R.id.bottom_navigation_bar_saved, R.id.bottom_navigation_bar_gear).all { main.findViewById<View>(it).isShown })
        assertFalse(main.findViewById<View>(R.id.bottom_navigation_bar_gear_drop).isShown)
        // Its Gear Drop enters again with the tabs, the options row and the countdown shown at once.
        enterGearDrop(main)
        assertTrue(listOf(R.id.clGearDropTabs, R.id.clGearDropOptions, R.id.tvGearDropCountdown).all { main.findViewById<View>(it).isShown })
    }

    /** A past drop opened, then closed: the current drop's options row has its notifications button again. */
    @Test
    fun closingAPastDropShowsTheNotificationsButtonAgain() {
        val main = enterGearDrop()
        tap(main.findViewById(R.id.pastDropTab))
        App.settle()
        val list = (main.supportFragmentManager.findFragmentByTag("GearDropPastDropsFragment") as GearDropPastDropsFragment).requireView().findViewById<RecyclerView>(R.id.rvPastDrops)
        Wait.until("past drops") { (list.adapter?.itemCount ?: 0) > 0 }
        App.row(list, 0).performClick()
        App.settle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivDropNotifications).visibility)
        tap(main.findViewById(R.id.ivExitPastDrop))
        App.settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivDropNotifications).visibility)
    }

    /** The server drops the session as Past drops opens: the list's first request fails, and its spinner stops. */
    @Test
    fun pastDropsSpinnerStopsWhenTheFirstRequestFails() {
        val main = enterGearDrop()
        TestBackend.start().expireAllTokens()
        tap(main.findViewById(R.id.pastDropTab))
        App.settle()
        val past = (main.supportFragmentManager.findFragmentByTag("GearDropPastDropsFragment") as GearDropPastDropsFragment).requireView()
        Wait.until("the spinner stopped", 10_000) { past.findViewById<View>(R.id.loadingProgress).visibility == View.GONE }
        assertNull(past.findViewById<RecyclerView>(R.id.rvPastDrops).adapter)
    }

    @Test
    fun sharingWithAFriendUnlocksTheMarkerOnTheServerAndOffersToPlaceIt() {
        val main = enterGearDrop()
        val marker = firstMarker(main, GearDropLockTypeId.SHARE_WITH_FRIEND.id)
        assertEquals(true, marker.locked)
        tapMarker(main, marker)
        val dialog = App.shown(GearDropImproveOddsShareDialog::class.java)

        // A share target exists; the chooser's callback names the one the user picked.
        val target = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "Compose" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), target)
        dialog.share("https://invite.example/gear")
        val chooser = App.started(main) { it.action == Intent.ACTION_CHOOSER }
        // The chooser's callback (its key since Android 15), sent with the component the user picked.
        val callback = chooser.getParcelableExtra<android.content.IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
        callback.sendIntent(main, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.mail", "Compose")), null, null)
        Wait.until("the unlock on the server") { serverDrop(main).contestMarkers.first { it.id == marker.id }.locked == false }

        assertEquals(false, drop(main).contestMarkers.first { it.id == marker.id }.locked)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivMarkerUnlocked).visibility)
        main.findViewById<View>(R.id.clLoadingOverlay).performClick()
        App.settle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("GearDropFragment"))
        assertTrue(main.mDataModel.hasUnlockedAGearDropMarker())
    }

    @Test
    fun aVideoMarkerPlaysTheVideoAndUnlocksOnlyWhenItWasWatchedToTheEnd() {
        val main = enterGearDrop()
        val marker = firstMarker(main, GearDropLockTypeId.VIEW_LINK.id)
        tapMarker(main, marker)
        App.shown(GearDropImproveOddsViewLink::class.java).findViewById<View>(R.id.btnShareNow).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(YoutubePlayerActivity::class.java.name, started.intent.component!!.className)
        assertEquals(marker.youtubeVideoID, started.intent.getStringExtra(YoutubePlayerActivity.EXTRA_VIDEO_ID))

        // Closed early: nothing is unlocked.
        shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null)
        Thread.sleep(300)
        assertEquals(true, serverDrop(main).contestMarkers.first { it.id == marker.id }.locked)

        val ended = Intent().putExtra(YoutubePlayerActivity.EXTRA_CONTEST_MARKER, marker)
        shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK, ended)
        Wait.until("the unlock on the server") { serverDrop(main).contestMarkers.first { it.id == marker.id }.locked == false }
    }

    @Test
    fun hintsIconListsTheHintsThatAreNotLocked() {
        val main = enterGearDrop()
        placeGuess(main, drop(main).latitude + 0.01, drop(main).longitude - 0.01)
        tap(main.findViewById(R.id.ivDropHints))
        val dialog = App.shown(GearDropHintsDialog::class.java)
        val hints = drop(main).hints
        assertTrue("the drop has a locked hint", hints.any { it.isLocked() })
        val list = dialog.findViewById<RecyclerView>(R.id.rvHintsContainer)
        assertEquals(hints.count { !it.isLocked() }, list.adapter!!.itemCount)
        dialog.findViewById<View>(R.id.btnGotIt).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anUnlockPushForThisUserUnlocksTheMatchingMarkerAndAnotherUsersPushDoesNot() {
        val main = enterGearDrop()
        val marker = firstMarker(main, GearDropLockTypeId.SHARE_TO_FACEBOOK.id)
        // The messaging service as created, less the FCM token fetch its onCreate starts (Google services only).
        val service = Robolectric.buildService(BasemapFirebaseMessagingService::class.java).get()
        (RuntimeEnvironment.getApplication() as BaseMap).netComponent.inject(service)
        fun push(toUserId: String) = RemoteMessage(android.os.Bundle().apply {
            putString("from", "geardrop@fcm.example")
            putString("MessageTypeId", "13")
            putString("FromUserId", "0")
            putString("GearDropUnlockType", marker.gearDropLockTypeId.toString())
            putString("ToUserId", toUserId)
        })

        service.onMessageReceived(push("999999"))
        App.settle()
        assertEquals(true, drop(main).contestMarkers.first { it.id == marker.id }.locked)

        service.onMessageReceived(push(main.mDataModel.profile.id.toString()))
        Wait.until("the marker unlocked") { drop(main).contestMarkers.first { it.id == marker.id }.locked == false }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvMarkerUnlocked).visibility)
        main.findViewById<View>(R.id.clLoadingOverlay).performClick()
        App.settle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("GearDropFragment"))
        assertEquals(MapController.Mode.GEARDROP, MapController.mode)
    }
}
