/*
 * Runs the map screen's bottom navigation bar: the tab buttons, a compass button that switches
 * into a full compass mode, bearing and go-to guidance, a remote-marker mode fed by range
 * measurements, and a dashed on-screen distance scale. The host activity is held only through a
 * weak reference, and views are looked up by id on every call, so each entry point quietly returns
 * once the activity is gone. Shared flags (mCompassMode, mGearDropMode, mJournalMode,
 * mGoToInProgress, mCurrentMode) decide whether each entry point acts at all. setCompassMode and
 * returnFromCompassMode animate the compass holder and location button; their animator listener
 * objects receive the activity and this controller. Map callbacks (onCameraMove, onHeadingUpdated,
 * info-window and basemap changes) refresh the distance label, course arrows, bearing polyline and
 * scale, which updateScaleBar sizes and drawDashes builds from views that cleanup later removes.
 */
package com.mobile.basemap.controllers

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.DeviceData
import com.mobile.basemap.GoToManager
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.LocationUtil
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.activities.BaseMapCameraActivity
import com.mobile.basemap.activities.LayersActivity
import com.mobile.basemap.adjustAlpha
import com.mobile.basemap.asVisibility
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.OfflineLayerFragment
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.listeners.TrackingFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MapWrapperLayout
import com.mobile.basemap.round
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.setSafeOnClickListenerWithLessTime
import com.mobile.basemap.show
import com.mobile.basemap.toDp
import com.mobile.basemap.toLatLng
import com.mobile.basemap.toPx
import com.mobile.basemap.ui.BottomNavigationBackground
import com.mobile.basemap.ui.BottomScaleBarBackground
import com.mobile.basemap.ui.RangeFinderDetailsView
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.CompassUtil
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.IntersectionUtil
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.roundToInt

class BottomNavigationController(mainActivity: MainActivity) {

    /**
     * Weak reference so this controller does not keep a finished MainActivity alive; every method
     * re-reads it and returns early once it has been cleared.
     */
    private val activityRef = WeakReference(mainActivity)

    /**
     * Checked by onCompassPressed so that a compass tap while this flag is true does not start a
     * return from compass mode.
     */
    private var mCompassModeAnimating: Boolean = false

    /**
     * One of MAP_MODE, GO_TO_MODE or REMOTE_MARKER_MODE. REMOTE_MARKER_MODE makes
     * enterNavigationMode a no-op, blocks the compass-tap exit, suppresses the launch analytics
     * and changes the top reference height in updateScaleBar. returnFromCompassMode resets it to
     * MAP_MODE.
     */
    var mCurrentMode: Int = MAP_MODE

    /**
     * True from setCompassMode until returnFromCompassMode. It gates scale and polyline refreshes
     * in onCameraMove, all work in onHeadingUpdated and the info-window handlers, and makes
     * resetToMap return without changes.
     */
    var mCompassMode: Boolean = false

    /**
     * Set by setGearDropMode and cleared by exitGearDropMode; while it is true resetToMap leaves
     * the screen as it is.
     */
    private var mGearDropMode: Boolean = false

    /**
     * Latest device heading in degrees clockwise, as converted by onHeadingUpdated. It becomes the
     * target when the user taps "use current" and sets the direction in which the remote-marker
     * crosshair is placed.
     */
    var mCurrentBearing = 0.0

    /**
     * Whether a search result list is open. drawDashes dims the scale colour to 70% alpha while it
     * is true, and onHideFabMenu uses it to pick the tab bar elevation.
     */
    private var mSearching = false

    /**
     * Measurement shown in remote-marker mode; its range sets the zoom and crosshair position, it
     * is passed to the camera screen, and returnFromCompassMode clears it.
     */
    var deviceData: DeviceData? = null

    private var mJournalMode: Boolean = false

    /**
     * Zoom recorded at the end of the previous onCameraMove; comparing against it lets pure pans
     * skip the scale and polyline redraw. It starts null, so the first comparison always differs.
     */
    private var mZoomLevel: Float? = null

    /**
     * Screen point used as the lower end of the scale distance in updateScaleBar; its y also
     * enters the zoom calculation in updateRemoteMarkerCrosshair.
     */
    var mBottomPoint = Point(0, 0)

    /**
     * The single bearing line on the map. addPolyline creates it once and then only moves its
     * points; exitNavigationMode removes it from the map and nulls it.
     */
    private var mPolyline: Polyline? = null

    /**
     * Target bearing in degrees. While non-null, onHeadingUpdated shows course arrows instead of
     * the plain heading, and the polyline is drawn and updated along it.
     */
    private var mSelectedDirection: Double? = null

    /**
     * Dash views drawn by drawDashes into bottom_navigation_bar_frame, kept so cleanup can remove
     * exactly these. An empty list also tells onCameraMove that the scale has not been drawn yet.
     */
    private val mDashes = ArrayList<View>()

    /**
     * Distance labels added next to the major dashes; removed by cleanup together with mDashes.
     */
    private val mTextFields = ArrayList<TextView>()

    /**
     * Last margin given to updateScaleBar. Internal redraws pass it back in; it sets the lower
     * scale line's bottom margin and, subtracted from the frame height, gives the y where dashes
     * start.
     */
    var mBottomMargin = 0

    /**
     * True only after the user chooses "use current" bearing. The bearing-setting arrow and
     * on-course label are shown only when it is set, while the go-to arrow and label react
     * regardless.
     */
    private var mBearingSet: Boolean = false

    /**
     * When true, setCompassMode adds top padding to the map of half the bar frame height plus the
     * compass holder height less 10dp, then re-lays out the map holder.
     */
    private var mShouldUseOptimalizations: Boolean = false

    /**
     * Cleared when compass mode starts and set again in exitNavigationMode; public so other code
     * can read it.
     */
    var mShouldLastPositionRecord = true

    /**
     * Set while a marker info window is open in compass mode; updateScaleBar returns early so the
     * scale stays hidden underneath the window.
     */
    private var mInfoWindowActive = false

    /**
     * Set at the end of returnFromCompassMode and cleared by setCompassMode and centerLocation.
     * setCenterOnLocationButton checks it so losing the centre lock triggers a return only once
     * per centring.
     */
    private var mResetDone: Boolean = false

    /**
     * True between startGoTo and exitGoTo. It turns the bearing menu icon into a go-to exit, stops
     * enterNavigationMode from drawing the bearing polyline and stops onCameraMove from updating
     * it on zoom.
     */
    private var mGoToInProgress = false

    /** The marker a go-to leads to, from startGoTo until exitGoTo. */
    private var mGoToMarker: IBasemapObject? = null

    fun isInCompassMode(): Boolean {
        return mCompassMode
    }

    /**
     * Shows every compass, scale and elevation element that hideCompass hides. Each lookup is
     * null-safe, so layouts without a given view are tolerated.
     */
    fun showCompass() {
        val activity = activityRef.get()
        activity ?: return

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let{
            it.show()
        }
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let{
            it.show()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.let{
            it.show()
        }
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button)?.let{
            it.show()
        }
        activity.findViewById<LinearLayout>(R.id.llElevation)?.let{
            it.show()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar)?.let{
            it.show()
        }
        activity.findViewById<BottomScaleBarBackground>(R.id.bottom_scale_bar_background)?.let{
            it.show()
        }

        // a collapsed location button means the compass mode was left half way, finish leaving it
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let{
            val locationButton = activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)
            val layout = locationButton?.layoutParams as? ConstraintLayout.LayoutParams
            // Only ConstraintLayout params are checked; another params type or a nonzero height
            // leaves the mode untouched.
            if (layout != null && layout.height == 0){
                returnFromCompassMode()
            }
        }
    }

    /**
     * Ends bearing navigation first, then tries returnFromCompassMode, which does nothing unless
     * the compass holder's translationY is 0. It then hides the same views showCompass shows, plus
     * the tutorial overlay and hand, which are looked up without a null check and so must exist.
     */
    fun hideCompass(){
        val activity = activityRef.get()
        activity ?: return

        exitNavigationMode()
        returnFromCompassMode()
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let{
            it.gone()
        }
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let{
            it.gone()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.let{
            it.gone()
        }
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button)?.let{
            it.gone()
        }
        activity.findViewById<LinearLayout>(R.id.llElevation)?.let{
            it.gone()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar)?.let{
            it.gone()
        }
        activity.findViewById<BottomScaleBarBackground>(R.id.bottom_scale_bar_background)?.let{
            it.gone()
        }
        activity.findViewById<View>(R.id.tutorialView).gone()
        activity.findViewById<ImageView>(R.id.ivHand).gone()
    }

    /**
     * Ignored during gear drop. Otherwise it pops any open fragment and returns to the plain map
     * via resetToMap before opening the FAB menu, so the menu opens over the default map state.
     * Finally it lowers the tab bar elevation to 10dp.
     */
    private fun onToolsPressed() {
        val activity = activityRef.get()
        activity ?: return

        if (activity.isGearDropMode()) return
        activity.popFragmentIfNecessary()
        resetToMap()
        activity.hideBottomOfflineMapsContainer()
        activity.invalidateTrackingUI()
        activity.showFabMenu()
        activityRef.get()?.findViewById<View>(R.id.bottomNavTabLayout)?.elevation = 10.toPx().toFloat()
    }

    /**
     * Marks the saved-content tab as selected in the data model, removes the gear drop layer and
     * pops the back stack before showing the saved-content holder. The tab bar is made INVISIBLE
     * rather than GONE, so it keeps its space. The GlobalDataFragment, if one is found by tag, is
     * asked to restore its view last, after its holder is visible.
     */
    fun onSavedPressed(){
        val activity = activityRef.get()
        activity ?: return

        activity.dataModel.setShowOfflineCacheTabSelectedSavedContent(true)
        activity.gearDropController.removeGearDropLayer()
        activity.popBackStackFragment()
        activity.findViewById<View>(R.id.bottomNavTabLayout).invisible()
        activity.findViewById<FrameLayout>(R.id.flSavedContentHolder).visibility = View.VISIBLE
        val fragment = activity.fragmentManager?.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment
        activity.findViewById<ImageView>(R.id.ivHeaderLogo).gone()
        fragment?.restoreView()
        if (fragment == null) activity.fragmentManager?.beginTransaction()?.add(R.id.flSavedContentHolder, GlobalDataFragment.newInstance(), GlobalDataFragment.TAG)?.commit()
    }

    /**
     * With cached offline maps the in-screen offline layer picker is used; without them the
     * separate layers screen is opened.
     */
    private fun onLayersPressed() {
        val activity = activityRef.get()
        activity ?: return

        if (activity.mCachedMaps != null) {
            setOfflineLayerFragment()
        } else {
            LayersActivity.newActivity(activity)
        }
    }

    /**
     * Gathers candidate offline layers, lets the activity choose a default basemap option from
     * them and opens OfflineLayerFragment in the full-screen container.
     */
    private fun setOfflineLayerFragment() {
        val activity = activityRef.get()
        activity ?: return

        // collect the type 5 layers of cached maps that intersect the visible area
        val offlineLayers = ArrayList<Layer>()
        activity.mCachedMaps?.let { cachedMaps ->
            val centerBounds = activity.getCenterLatLongBounds() ?: return@let
            for (cachedMap in cachedMaps) {
                val layers = cachedMap.layers
                // Maps with a null or empty layer list are skipped before the bounds test.
                if (layers != null && layers.isNotEmpty()) {
                    if (IntersectionUtil.hasIntersection(cachedMap.visibleRegion.latLngBounds, centerBounds)) {
                        for (layer in layers) {
                            if (layer.type == 5) {
                                offlineLayers.add(layer)
                            }
                        }
                    }
                }
            }
        }

        // The default option is saved as the current basemap type before the fragment is built, so
        // newInstance receives the updated id. A null result keeps the existing type.
        val defaultOption = activity.getDefaultMapOptionForOfflineCache(
            activity.mDataModel.getCurrentBasemapTypeId(),
            offlineLayers
        )
        if (defaultOption != null) {
            activity.mDataModel.saveCurrentBaseMapOptionTypeID(defaultOption.toInt())
        }

        activity.fragmentManager?.let { fragmentManager ->
            val fragment = OfflineLayerFragment.newInstance(
                activity.mCachedMaps,
                activity.mDataModel.getCurrentBasemapTypeId(),
                offlineLayers.toTypedArray()
            )
            // Replaces whatever fills the full-screen container and adds the change to the back
            // stack, so Back returns to the map.
            fragmentManager.beginTransaction()
                .replace(R.id.flFullScreenFragmentContainer, fragment, "OfflineLayerFragment")
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * No-op in compass or gear drop mode so those screens are not torn down. Otherwise it restores
     * the header logo and toolbar, hides the journal and gear drop bars, shows the left items,
     * shows the first compass tutorial hint if it is due, reveals the compass and leaves journal
     * mode.
     */
    fun resetToMap() {
        if (mCompassMode) {
            return
        }
        if (mGearDropMode) {
            return
        }
        val activity = activityRef.get()
        activity ?: return

        activity.setHeaderLogo(true)
        activity.showToolBar(true)
        activity.gearDropController.hideGearDropScreenChanges()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_journal)?.let{
            it.gone()
        }
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_gear_drop)?.let{
            it.gone()
        }
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_left_items)?.let{
            it.show()
        }
        showTutorial(TUT_STEP.TO_CENTER)
        showCompass()
        mJournalMode = false
    }

    fun setJournalMode() {
        val activity = activityRef.get()
        activity ?: return
        // Set before the compass is hidden, so returnFromCompassMode, reached through hideCompass,
        // keeps the location button hidden.
        mJournalMode = true
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_journal)?.let{
            it.show()
        }
        // Any go-to is ended and the compass hidden, which also ends compass and bearing
        // navigation.
        exitGoTo()
        hideCompass()
    }

    fun setGearDropMode() {
        // Set before the activity check, so the flag holds even when the activity is already gone.
        mGearDropMode = true
        val activity = activityRef.get()
        activity ?: return
        hideCompass()

        activity.findViewById<LinearLayout>(R.id.lytFabTracking)?.let{
            it.gone()
        }

        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_left_items)?.let{
            it.gone()
        }

        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_gear_drop)?.let{
            it.show()
        }
    }

    /**
     * Changes only the flag, with no view updates; resetToMap reads it.
     */
    fun setGearDropMode(set: Boolean) {
        mGearDropMode = set
    }

    /**
     * Leaves gear drop: the flag is cleared first, then the drop's markers, fab, countdown,
     * standings, banner, end date and layer are removed, the default marker type and world view
     * are restored, the tab listeners are dropped and resetToMap brings back the map's bottom bar.
     */
    fun exitGearDropMode() {
        mGearDropMode = false
        val activity = activityRef.get()
        activity ?: return
        MapController.removeWinningGearDropLocation()
        activity.hideGearDropFab()
        activity.onDoneClick()
        activity.gearDropController.hideCountdown()
        activity.gearDropController.hideGearDropStandings()
        activity.showGearDropBanner(null)
        activity.gearDropController.setupGearDropEndDate(null)
        activity.gearDropController.removeGearDropLayer()
        activity.restoreDefaultMarkerType()
        activity.setUpgradeButtonVisibility()
        MapController.resetWorldView()
        // Marks the map as centred on the user again, the same static flag centerLocation sets.
        MainActivity.CENTERED_STATUS = true
        activity.findViewById<View>(R.id.pastDropTab).setOnClickListener(null)
        activity.findViewById<View>(R.id.currentDropTab).setOnClickListener(null)
        activity.mGearDropMode = MainActivity.GearDropMode.CURRENT_DROP
        activity.gearDropController.handleClosePastDrop()
        showTutorial(TUT_STEP.TO_CENTER)
        // Returns the map to online mode, passing the user's pro status.
        activity.setMapMode(MapController.Mode.ONLINE, activity.dataModel.hasPro(), -1)

        // Content is removed before loadMapData so the map reloads from an empty state rather than
        // on top of gear drop data.
        MapController.removeContent()

        activity.loadMapData()
        activity.freeTrialController.setTrialBannerVisibility()
        // A go-to that was running before gear drop gets its UI shown again.
        if (MapController.goToInProgress()) {
            activity.hideShowGoTo(true)
        }

        activity.findViewById<RelativeLayout>(R.id.rlMainFabs).show()
        activity.setUpgradeButtonVisibility()
        activity.setHeaderLogo(true)
        activity.gearDropController.hideGearDropScreenChanges()
        // With the flag cleared, resetToMap swaps the bottom bar back to Layers, Saved and Gear Drop.
        resetToMap()
    }

    /**
     * Measures the ground distance between two on-screen views by projecting their screen
     * positions to LatLng and taking the spherical distance in meters. It returns 0.0 when the
     * activity is gone or either point cannot be projected; callers treat 0 as "no distance".
     */
    private fun getDistanceMeters(): Double {
        val startLoc = IntArray(2)
        val endLoc = IntArray(2)
        val activity = activityRef.get()
        activity ?: return 0.0
        activity.findViewById<View>(R.id.vDistanceStart).getLocationOnScreen(startLoc)
        activity.findViewById<View>(R.id.vDistanceEnd).getLocationOnScreen(endLoc)

        val startPoint =
            MapController.latLngFromScreenLocation(Point(startLoc[0], startLoc[1])) ?: return 0.0
        val endPoint =
            MapController.latLngFromScreenLocation(Point(endLoc[0], endLoc[1])) ?: return 0.0
        return SphericalUtil.computeDistanceBetween(startPoint, endPoint)
    }

    fun initialize() {
        val activity = activityRef.get()
        activity ?: return
        val distance = getDistanceMeters()

        if (distance > 0) {
            val uomText = UomManager.getInstance().getDistanceWithMultipleUnits(distance)
            // getDistanceWithMultipleUnits returns text; the label is written only when that text
            // parses as a number, rounded to a whole value, e.g. "12.6" becomes "13" followed by a
            // space and the unit text. Non-numeric text leaves the label as it was.
            uomText.toDoubleOrNull()?.let { uomText ->
                activity.findViewById<TextView>(R.id.bottom_navigation_bar_distance_tv).text =
                    "${uomText.roundToInt()}${UomManager.getInstance().uomText}"
            }
        } else {
            // A zero or unavailable distance shows the fixed text "0mi".
            activity.findViewById<TextView>(R.id.bottom_navigation_bar_distance_tv).text = "0mi"
        }
        showTutorial(TUT_STEP.TO_CENTER)
    }

    /**
     * Shows the orientation hint once, until the user dismisses it. The texts come from index
     * TO_EXIT_NAV.id + 1 = 3, so both string arrays need at least four entries.
     */
    fun startRotationTutorial() {
        val activity = activityRef.get()
        activity ?: return
        if (!activity.sessionManager.getOrientationTutorialDone()) {
            val body = activity.resources.getStringArray(R.array.compass_body_step)
            val title = activity.resources.getStringArray(R.array.compass_title_step)

            activity.findViewById<TextView>(R.id.tvTutorialTitle).text =
                title[TUT_STEP.TO_EXIT_NAV.id + 1]
            activity.findViewById<TextView>(R.id.tvTutorialBody).text =
                body[TUT_STEP.TO_EXIT_NAV.id + 1]
            activity.findViewById<View>(R.id.tutorialView).show()
            activity.findViewById<ImageView>(R.id.ivHand).show()
            // This replaces the action button listener; the next showTutorial call rebinds it to
            // onTutActionPressed.
            activity.findViewById<TextView>(R.id.tvTutorialAction).setOnClickListener {
                activity.sessionManager.setOrientationTutorialDone()
                activity.findViewById<View>(R.id.tutorialView).gone()
                activity.findViewById<ImageView>(R.id.ivHand).gone()
            }

            val hand =
                activity.findViewById<ImageView>(R.id.ivHand).layoutParams as ViewGroup.MarginLayoutParams
            // Margins are in raw pixels here, unlike the dp conversion used in
            // returnFromCompassMode.
            hand.setMargins(0, 0, 20, 210)
        }
    }

    /**
     * The action button is rebound to onTutActionPressed on every call, even when nothing is
     * shown. A step is shown only when the stored step equals the requested one and is not past
     * TO_EXIT_NAV: stored 1 with TO_NAV shows title[1] and body[1]; stored 1 with TO_CENTER or
     * stored 3 shows nothing.
     */
    private fun showTutorial(tutStep: TUT_STEP) {
        val activity = activityRef.get()
        activity ?: return

        activity.findViewById<TextView>(R.id.tvTutorialAction).setOnClickListener {
            onTutActionPressed()
        }

        val step = activity.sessionManager.getCompassTutorialStep()
        if (step <= TUT_STEP.TO_EXIT_NAV.id && tutStep.id == step) {
            val body = activity.resources.getStringArray(R.array.compass_body_step)
            val title = activity.resources.getStringArray(R.array.compass_title_step)
            activity.findViewById<TextView>(R.id.tvTutorialTitle).text = title[step]
            activity.findViewById<TextView>(R.id.tvTutorialBody).text = body[step]
            activity.findViewById<View>(R.id.tutorialView).show()
            activity.findViewById<ImageView>(R.id.ivHand).show()
        }
    }

    /**
     * Advances the stored step only if the given step is the current one, so stale calls do
     * nothing: stored 0 with incTutStep(0) becomes 1 and hides the overlay, while incTutStep(1)
     * with stored 0 changes nothing.
     */
    private fun incTutStep(tutStep: Int) {
        val activity = activityRef.get()
        activity ?: return

        val step = activity.sessionManager.getCompassTutorialStep()
        if (step == tutStep) {
            activity.sessionManager.incCompassTutorialStep()
            activity.findViewById<View>(R.id.tutorialView).gone()
            activity.findViewById<ImageView>(R.id.ivHand).gone()
        } else if (step == 3) {
            activity.findViewById<View>(R.id.tutorialView).gone()
            activity.findViewById<ImageView>(R.id.ivHand).gone()
        }
    }

    /**
     * Toggles the bearing settings panel: fade in when it is INVISIBLE, fade out in any other
     * state, including GONE. The listener receives the activity and this controller.
     */
    private fun onBearingMenuPressed() {
        val activity = activityRef.get()
        activity ?: return

        val animRes =
            if (activity.findViewById<View>(R.id.bearingSettings).visibility == View.INVISIBLE)
                R.anim.fade_in
            else
                R.anim.fade_out

        val animShow: Animation = AnimationUtils.loadAnimation(
            activity.applicationContext, animRes
        )

        animShow.setAnimationListener(BearingMenuAnimationListener(activity, this))
        activity.findViewById<View>(R.id.bearingSettings).startAnimation(animShow)
    }

    /**
     * Fades the go-to panel in or out; the listener is told which direction was requested.
     */
    private fun animateGoToLayout(toShow: Boolean) {
        val activity = activityRef.get()
        activity ?: return

        val animRes = if (toShow) R.anim.fade_in else R.anim.fade_out
        val animShow: Animation = AnimationUtils.loadAnimation(
            activity.applicationContext, animRes
        )
        animShow.setAnimationListener(GoToLayoutAnimationListener(activity, toShow))
        activity.findViewById<View>(R.id.goto_layout).startAnimation(animShow)
    }

    /**
     * Asks the tracking fragment's listener to centre on the user, marks the map as centred and
     * clears mResetDone so a later loss of the lock can end compass mode again. An analytics event
     * with an empty bundle is recorded.
     */
    private fun centerLocation() {
        val activity = activityRef.get()
        activity ?: return

        activity.getFragmentListener(
            "TrackingFragment",
            TrackingFragmentListener::class.java
        )
            .onCenterOnMyLocationClick()

        MainActivity.CENTERED_STATUS = true
        mResetDone = false

        val bundle = Bundle()
        BaseMapAnalytics.recordFirebaseEvent(bundle, "LocationLock")
    }

    /**
     * Hides the overlay and advances from the step currently stored, so the same hint is not shown
     * again.
     */
    private fun onTutActionPressed() {
        val activity = activityRef.get()
        activity ?: return
        activity.findViewById<View>(R.id.tutorialView).gone()
        activity.findViewById<ImageView>(R.id.ivHand).gone()
        incTutStep(activity.sessionManager.getCompassTutorialStep())
    }

    /**
     * Binds every bottom bar control; calling it again replaces the listeners. Most controls use
     * the debounced setSafeOnClickListener and are looked up null-safely.
     */
    fun setClickListeners() {
        val activity = activityRef.get()
        activity ?: return

        activity.findViewById<ImageView>(R.id.ivBearingMenu)?.let{
            it.setOnClickListener {
                // While a go-to runs, the bearing menu icon acts as its exit button instead of
                // opening the menu.
                if (mGoToInProgress) {
                    exitGoTo()
                } else {
                    onBearingMenuPressed()
                }
            }
        }

        // This first binding also opens the calibration dialog; showTutorial later rebinds the
        // button so it only advances the tutorial.
        activity.findViewById<TextView>(R.id.tvTutorialAction).setOnClickListener {
            onTutActionPressed()
            activity.openCompassCalibrationDialog()
        }

        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_tools)?.let{
            it.setSafeOnClickListener {
                onToolsPressed()
            }
        }

        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_layers)?.let{
            it.setSafeOnClickListener {
                onLayersPressed()
            }
        }

        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_saved)?.let{
            it.setSafeOnClickListener {
                onSavedPressed()
            }
        }

        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_gear)?.let{
            it.setSafeOnClickListener(GearClickListener(activity))
        }

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_journal_activities)?.let{
            it.setSafeOnClickListener(JournalActivitiesClickListener(activity))
        }

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_journal_notifications)?.let{
            it.setSafeOnClickListener(JournalNotificationsClickListener(activity))
        }

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_journal_add_log)?.let{
            it.setSafeOnClickListener(JournalAddLogClickListener(activity))
        }

        activity.findViewById<Button>(R.id.bottom_navigation_bar_standings_button)?.let{
            it.setSafeOnClickListener(StandingsClickListener(activity))
        }

        activity.findViewById<ImageView>(R.id.ivGearDropBackArrow)?.let{
            it.setSafeOnClickListener {
                exitGearDropMode()
            }
        }

        // Looked up without a null check, so this view must exist; it uses the variant with the
        // shorter debounce.
        val btn = activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center)
        btn.setSafeOnClickListenerWithLessTime {
            onClickNavigationBarCompassButton()
        }

        // Freezes the current heading as the target. mBearingSet is set after enterNavigationMode
        // because that method resets it to false.
        activity.findViewById<TextView>(R.id.bearing_button_use_current)?.let{
            it.setSafeOnClickListener {
                mSelectedDirection = mCurrentBearing
                enterNavigationMode()
                mBearingSet = true
            }
        }

        activity.findViewById<ImageView>(R.id.goto_exit)?.let{
            it.setSafeOnClickListener {
                exitGoTo()
            }
        }

        activity.findViewById<Button>(R.id.bottom_navigation_bar_cancel_button)?.let{
            it.setSafeOnClickListener {
                returnFromCompassMode()
            }
        }

        activity.findViewById<Button>(R.id.button_set_azimuth_got_it)?.let{
            it.setSafeOnClickListener(AzimuthGotItClickListener(activity))
        }

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_back_arrow)?.let{
            it.setSafeOnClickListener {
                returnFromCompassMode()
            }
        }

        // The camera screen opens only with a compass sensor and a camera feature present. It
        // receives the current measurement, which may be null, as a Parcelable extra, and compass
        // mode is then left.
        activity.findViewById<ImageView>(R.id.ivCameraMode)?.let{
            it.setSafeOnClickListener {
                activityRef.get()?.let { currentActivity ->
                    if (currentActivity.mHasCompassSensor) {
                        if (currentActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                            val intent = Intent(currentActivity.applicationContext, BaseMapCameraActivity::class.java)
                            intent.putExtra("extra_device_data", deviceData as Parcelable?)
                            currentActivity.startActivityForResult(intent, BaseMapCameraActivity.REQUEST_CODE)
                            returnFromCompassMode()
                        }
                    }
                }
            }
        }

        activity.findViewById<Button>(R.id.bottom_navigation_bar_pro_cancel)?.let{
            it.setSafeOnClickListener(ProCancelClickListener(activity))
        }

        activity.findViewById<Button>(R.id.bottom_navigation_bar_pro_upgrade)?.let{
            it.setSafeOnClickListener(ProUpgradeClickListener(activity, this))
        }
    }

    /**
     * Two-stage compass button: when the map already locks the camera on the user it enters
     * compass mode; otherwise it advances the tutorial past TO_CENTER, shows the TO_NAV hint and
     * centres. So from an uncentred map the first tap centres and a second enters compass mode.
     */
    private fun onClickNavigationBarCompassButton() {
        val activity = activityRef.get()
        activity ?: return

        if (MapController.shouldLockCameraPositionOnMyLocation()) {
            setCompassMode()
        } else {
            incTutStep(TUT_STEP.TO_CENTER.id)
            showTutorial(TUT_STEP.TO_NAV)

            centerLocation()
        }
    }

    /**
     * Leaves compass mode only when in it, outside remote-marker mode and not animating, advancing
     * the TO_EXIT_NAV tutorial step. A running go-to is ended independently of that check.
     */
    fun onCompassPressed() {
        if (mCompassMode && mCurrentMode != REMOTE_MARKER_MODE && !mCompassModeAnimating) {
            incTutStep(TUT_STEP.TO_EXIT_NAV.id)
            returnFromCompassMode()
        }
        if (mGoToInProgress) {
            exitGoTo()
        }
    }

    /**
     * Records the centre-lock state in the location button's tag, which setCompassMode reads as a
     * Boolean, and swaps its icon.
     */
    fun setCenterOnLocationButton(state: Boolean) {
        val activity = activityRef.get()
        activity ?: return

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button).tag = state
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.setImageDrawable(
            activity.getDrawable(if (state) R.drawable.location_button_selected else R.drawable.location_button)
        )

        // Losing the lock outside gear drop, with compass mode off and no reset done since the
        // last centring, runs returnFromCompassMode once; that run sets mResetDone, so repeated
        // false calls do nothing more.
        if (!state && !activity.isGearDropMode() && !mCompassMode && !mResetDone) {
            returnFromCompassMode()
        }

        val fragment =
            activity.fragmentManager?.findFragmentByTag("OfflineMapCreationFragment") as? OfflineMapCreationFragment
        // The offline map creation fragment, when present, mirrors the same state.
        fragment?.setCenterOnLocationButton(state)
    }

    /**
     * Enters compass mode: sets the flags, hides the logo and location button, raises the compass
     * holder, then animates the holder's bottom margin to 10dp over 400ms. It returns early
     * without changes if no GoogleMap exists or either bar view is missing.
     */
    fun setCompassMode() {
        val activity = activityRef.get()
        activity ?: return

        if (MapController.getMap()?.map == null) {
            return
        }

        if (mShouldUseOptimalizations) {
            MapController.getMap()?.map?.setPadding(
                0,
                (activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight / 2) + (activity.findViewById<RelativeLayout>(
                    R.id.bottom_navigation_bar_compass_holder
                ).measuredHeight - 10.toPx()),
                0,
                0
            )
            activity.findViewById<MapWrapperLayout>(R.id.flMapHolder).requestLayout()
        }

        // Both views are needed by the animation below; if either is missing the method stops
        // before any state changes.
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame) ?: return
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder) ?: return

        MapController.setCompassMode(true)
        mCompassMode = true
        mResetDone = false

        // Cleared here and restored by exitNavigationMode.
        mShouldLastPositionRecord = false

        // Completes the TO_NAV tutorial step and shows the hint for leaving navigation.
        incTutStep(TUT_STEP.TO_NAV.id)
        showTutorial(TUT_STEP.TO_EXIT_NAV)

        activity.findViewById<ImageView>(R.id.ivHeaderLogo)?.gone()
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.gone()

        // Elevations of 14dp on the holder and 15dp on the sleeve lift them above the other bar
        // content while the bottom holder is hidden.
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.elevation =
            14.toPx().toFloat()

        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.translationY =
            0.0f
        activity.findViewById<BottomScaleBarBackground>(R.id.bottom_scale_bar_background)
            ?.bottomMargin = 5.toPx().toFloat()
        activity.findViewById<BottomScaleBarBackground>(R.id.bottom_scale_bar_background)
            ?.requestLayout()

        activity.findViewById<BottomNavigationBackground>(R.id.bottom_navigation_bar_background)?.visibility =
            true.asVisibility()
        activity.findViewById<ConstraintLayout>(R.id.bottomHolder)?.visibility = View.INVISIBLE
        activity.findViewById<View>(R.id.lytBlackSleeve)?.elevation = 15.toPx().toFloat()

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let { compassView ->
            compassView.setImageDrawable(activity.getDrawable(R.drawable.ic_compass_complete))
            compassView.translationY = 0.0f

            // The hand pointer is re-anchored above the compass centre, with pixel margins.
            activity.findViewById<ImageView>(R.id.ivHand).let{
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.bottomToTop =
                    activity.findViewById<View>(R.id.complete_compass_center).id
                it.layoutParams = constraintParams
                val p = it.layoutParams as ViewGroup.MarginLayoutParams
                p.setMargins(0, 0, 20, 120)
            }

            val layout =
                activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)
            val params = layout?.layoutParams as? ConstraintLayout.LayoutParams

            if (params != null) {
                // Animates from the holder's current margin to 10dp, re-laying out each frame; the
                // listener receives the activity and this controller.
                val animator = ValueAnimator.ofInt(params.bottomMargin, 10.toPx())
                animator.addUpdateListener { valueAnimator ->
                    params.bottomMargin = valueAnimator.animatedValue as Int
                    compassView.requestLayout()
                }
                animator.addListener(
                    CompassModeAnimatorListener(
                        compassView,
                        activity,
                        this
                    )
                )

                // When the map is already centred, all three compass controls are disabled before
                // the animation starts, so repeated taps cannot restart the transition.
                activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let { location ->
                    val locationSet = location.tag as Boolean
                    if (locationSet) {
                        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button).isEnabled =
                            false
                        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center).isEnabled =
                            false
                        compassView.isEnabled = false
                    }
                }

                animator.duration = 400
                animator.start()
            }
        }


        // Logs a launch event except in remote-marker mode: "GoToMarker" when the activity reports
        // an active go-to, otherwise "XDRLaunched".
        if (mCurrentMode != REMOTE_MARKER_MODE) {
            if (activity.isGoToActive()) {
                FacebookEventsUtil.logEvent(
                    activity.applicationContext,
                    "GoToMarker"
                )
            } else {
                FacebookEventsUtil.logEvent(
                    activity.applicationContext,
                    "XDRLaunched"
                )
            }
        }
    }

    /**
     * Leaves compass mode: restores the regular bar views, animates the location button and holder
     * back, clears navigation and scale dashes, and replaces the bearing provider.
     */
    fun returnFromCompassMode() {
        val activity = activityRef.get()
        activity ?: return

        // Proceeds only while the holder's translationY is exactly 0; any other value, or a
        // missing holder whose null compares unequal to 0, leaves everything as it is.
        if (activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.translationY != 0.0f) {
            return
        }

        activity.findViewById<ImageView>(R.id.ivHeaderLogo)?.show()
        activity.findViewById<ImageView>(R.id.ivBearingMenu)?.gone()
        activity.findViewById<ImageView>(R.id.ivCameraMode)?.gone()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_left_items)?.show()
        activity.findViewById<ConstraintLayout>(R.id.rightBottom)?.show()
        activity.findViewById<View>(R.id.remote_marker_crosshair)?.gone()
        activity.findViewById<RangeFinderDetailsView>(R.id.bottom_navigation_bar_rf_details_view)?.gone()
        activity.findViewById<AppBarLayout>(R.id.bottom_navigation_bar_appbar)?.gone()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_remote_marker_right)?.gone()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_remote_marker_left)?.gone()
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.gone()
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.setOnTouchListener(null)
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_top)?.gone()
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)?.gone()

        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar_line_direction)?.gone()
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo)?.gone()
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.setImageDrawable(activity.getDrawable(R.drawable.ic_compass))
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.rotation =
            0.0f
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.elevation = 0.0f
        activity.findViewById<ConstraintLayout>(R.id.bottomHolder)?.visibility = View.VISIBLE
        activity.findViewById<View>(R.id.lytBlackSleeve)?.elevation = 0f

        // The mode and measurement are reset here, so remote-marker views do not return on the
        // next compass entry.
        mCurrentMode = MAP_MODE
        deviceData = null
        activity.findViewById<TextView>(R.id.tvLayerSwitch).show()
        activity.showSearchBarView(true, true)
        activity.showWeatherCenterLauncherIcon()

        // The hand pointer goes back above the compass button, with 20dp and 5dp margins converted
        // to pixels through display metrics.
        activity.findViewById<ImageView>(R.id.ivHand).let{
            val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
            constraintParams.bottomToTop =
                activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button).id
            it.layoutParams = constraintParams
            val p = it.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(
                0,
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20.0f,
                    activity.resources.displayMetrics
                ).roundToInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.0f,
                    activity.resources.displayMetrics
                ).roundToInt()
            )
        }

        // In journal mode the location button stays hidden.
        if (!mJournalMode) {
            activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.show()
        }

        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.layoutParams?.let{
            val params = it as? ConstraintLayout.LayoutParams
            params ?: return@let
            // Halves the location button's bottom margin over 350ms, e.g. 40px animates to 20px.
            val animator = ValueAnimator.ofInt(params.bottomMargin, params.bottomMargin / 2)
            animator.addUpdateListener { valueAnimator ->
                params.bottomMargin = valueAnimator.animatedValue as Int
                activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.requestLayout()
            }
            animator.duration = 350
            animator.start()
        }

        val layout =
            activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)
        val params = layout?.layoutParams as? ConstraintLayout.LayoutParams

        if (params != null) {
            // Animates the holder margin back to 0 over 200ms; the listener receives the activity
            // and this controller.
            val animator = ValueAnimator.ofInt(params.bottomMargin, 0)
            animator.addUpdateListener { valueAnimator ->
                params.bottomMargin = valueAnimator.animatedValue as Int
                activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.requestLayout()
            }

            animator.addListener(ReturnFromCompassModeAnimatorListener(activity, this))

            // mCompassMode is still true at this point because it is cleared only below, so the
            // compass buttons are disabled before the return animation starts.
            if (mCompassMode) {
                activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button).isEnabled = false
                activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center).isEnabled =
                    false
            }

            animator.duration = 200
            animator.start()
        }
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let { img ->
            img.requestLayout()
        }
        // The flag is cleared before exitNavigationMode and cleanup so later callbacks see compass
        // mode as off.
        mCompassMode = false
        MapController.setCompassMode(false)
        exitNavigationMode()
        cleanup()
        // The old bearing provider is stopped and a fresh non-camera CompassUtil takes its place
        // with the activity as listener; it is started only when the device has a compass sensor.
        activity.mBearingProvider?.stop()
        val windowManager = activity.windowManager
        val context = activity.applicationContext
        activity.mBearingProvider = CompassUtil(windowManager, context)
        activity.mBearingProvider?.listener = activity
        if (activity.mHasCompassSensor) {
            activity.mBearingProvider?.start()
        }
        mResetDone = true
    }

    /**
     * Second stage of entering compass mode. The work is posted to the location button so measured
     * sizes are available, then the button is resized and the holder and backgrounds are shaped
     * around the compass width.
     */
    internal fun firstAnimDone(activity: MainActivity, controller: BottomNavigationController) {
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let { img ->
            img.requestLayout()
        }
        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let { it ->
            it.post {
                activity.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)?.let { img ->
                    //fill out open space
                    val params =
                        it.layoutParams as? ConstraintLayout.LayoutParams
                    params?.let {
                        // The location button becomes a square of 70% of the compass width, e.g.
                        // 200px gives 140px.
                        it.height = (img.measuredWidth * 0.7).toInt()
                        it.width = (img.measuredWidth * 0.7).toInt()
                        //move up
                        val animator = ValueAnimator.ofFloat(
                            0.0f, (img.measuredWidth / 2 - it.height / 2).toFloat()
                        )

                        animator.addUpdateListener { valueAnimator ->
                            activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_compass_holder)?.translationY =
                                valueAnimator.animatedValue as Float
                        }


                        animator.addListener(
                            FirstAnimDoneAnimatorListener(
                                activity,
                                controller
                            )
                        )
                        animator.duration = 200
                        animator.start()

                        //set button over compass
                        activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)?.let{
                            val p =
                                it.layoutParams as? ConstraintLayout.LayoutParams

                            // The location button's bottom margin animates to 5dp over the same
                            // 200ms.
                            p?.let { params ->
                                val locationAnimator = ValueAnimator.ofInt(
                                    params.bottomMargin, 5.toPx()
                                )
                                locationAnimator.addUpdateListener { valueAnimator ->
                                    params.bottomMargin = valueAnimator.animatedValue as Int
                                    activity.findViewById<ImageView>(R.id.bottom_navigation_bar_location_button)
                                        ?.requestLayout()
                                }

                                locationAnimator.duration = 200
                                locationAnimator.start()
                            }
                        }



                        // Both backgrounds get a corner radius of half the compass width, e.g.
                        // 100px. The scale background's bottom margin becomes the negative of the
                        // holder offset, e.g. -30px.
                        activity.findViewById<BottomNavigationBackground>(R.id.bottom_navigation_bar_background)
                            ?.let { bg ->
                                bg.radius = img.measuredWidth / 2.0f
                                bg.requestLayout()
                            }
                        activity.findViewById<BottomScaleBarBackground>(R.id.bottom_scale_bar_background)
                            ?.let { bg ->
                                bg.radius = img.measuredWidth / 2.0f
                                bg.bottomMargin = -(img.measuredWidth / 2.0f - it.height / 2.0f)
                                bg.requestLayout()
                            }

                    }

                }
            }
        }

    }

    fun getCompassView() : View? {
        val activity = activityRef.get()
        return activity?.findViewById<ImageView>(R.id.bottom_navigation_bar_compass)
    }

    /**
     * Refreshes the distance label on every camera move and, in compass mode, redraws the scale
     * and moves the crosshair and polyline. Here the number and unit are joined without a space,
     * and a zero distance clears the label.
     */
    fun onCameraMove() {
        val activity = activityRef.get()
        activity ?: return
        getDistanceMeters().let { distance ->
            if (distance > 0) {
                val uomText =
                    UomManager.getInstance().getDistanceWithMultipleUnits(distance)
                uomText.toDoubleOrNull()?.let { uomText ->
                    activity.findViewById<TextView>(R.id.bottom_navigation_bar_distance_tv).text =
                        "${uomText.roundToInt()}${UomManager.getInstance().uomText}"
                }
            } else {
                activity.findViewById<TextView>(R.id.bottom_navigation_bar_distance_tv).text = ""
            }
        }

        if (mCompassMode) {
            // If nothing has been drawn yet, draw the scale with the last known margin.
            if (mDashes.isEmpty()) {
                updateScaleBar(mBottomMargin)
            }

            // The live camera zoom is used when the map is available, otherwise the controller's
            // stored zoom.
            val zoom: Float =
                MapController.getMap()?.map?.cameraPosition?.zoom
                    ?: MapController.getCurrentZoomLevel()

            // The scale and crosshair depend on zoom only, so they are redrawn only when the zoom
            // changed since the last move.
            if (mDashes.isNotEmpty() && zoom != mZoomLevel) {
                updateScaleBar(mBottomMargin)
                updateRemoteMarkerCrosshair()
            }

            if (mPolyline != null) {
                updatePolyline()
            }

        }
        // Outside compass mode too, a bearing line follows zoom changes, except during a go-to.
        if (mSelectedDirection != null && MapController.getCurrentZoomLevel() != mZoomLevel && !mGoToInProgress) {
            updatePolyline()
        }
        // Saves the zoom that the next call compares against.
        mZoomLevel = MapController.getCurrentZoomLevel()
    }

    /**
     * Receives raw azimuth updates; ignored outside compass mode.
     */
    fun onHeadingUpdated(actualAzimuth: Float) {
        if (!mCompassMode) {
            return
        }

        // Turns the counter-clockwise value into clockwise degrees: 90 becomes 270, and 370 gives
        // -10, which is shifted to 350. Results between -180 and 0 are moved into 0..360.
        var newActualAzimuth = (360.0f - actualAzimuth) % 360.0f
        if (newActualAzimuth < 0.0f && newActualAzimuth > -180.0f) {
            newActualAzimuth += 360.0f
        }
        // NaN readings are dropped before mCurrentBearing is touched.
        if (newActualAzimuth.isNaN()) {
            return
        }

        mCurrentBearing = newActualAzimuth.toDouble()
        val shownBearing = mCurrentBearing
        val activity = activityRef.get()

        activity ?: return

        // Without a target the panel shows rounded degrees and a cardinal direction; with a target
        // and a map, the course result picks the arrows.
        if (mSelectedDirection == null) {
            activity.findViewById<TextView>(R.id.bearing_setting_current_direction)?.text =
                "${newActualAzimuth.roundToInt()}° ${LocationUtil.getCardinalValue(shownBearing)}"
        } else if (MapController.getMap()?.map != null) {
            when (calculateCourse(mCurrentBearing.toFloat(), mSelectedDirection!!.toFloat())) {
                0 -> {
                    if (mBearingSet) {
                        activity.findViewById<TextView>(R.id.bearing_setting_on_course)?.show()
                    }
                    activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.gone()

                    activity.findViewById<ImageView>(R.id.goto_arrow)?.gone()
                    activity.findViewById<TextView>(R.id.goto_on_course)?.show()
                }
                1 -> {
                    activity.findViewById<TextView>(R.id.bearing_setting_on_course)?.gone()
                    activity.findViewById<ImageView>(R.id.goto_arrow)?.show()
                    activity.findViewById<TextView>(R.id.goto_on_course)?.gone()
                    if (mBearingSet) {
                        activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.show()
                    }
                    activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.rotation = 0f
                    activity.findViewById<ImageView>(R.id.goto_arrow)?.rotation = 0f
                }
                2 -> {
                    activity.findViewById<TextView>(R.id.bearing_setting_on_course)?.gone()
                    activity.findViewById<ImageView>(R.id.goto_arrow)?.show()
                    activity.findViewById<TextView>(R.id.goto_on_course)?.gone()
                    if (mBearingSet) {
                        activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.show()
                    }
                    activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.rotation = 180f
                    activity.findViewById<ImageView>(R.id.goto_arrow)?.rotation = 180f
                }
            }

        }
        // The label on the direction line always shows the heading as positive whole degrees.
        activity.findViewById<TextView>(R.id.bottom_navigation_bar_scale_bar_line_direction_label)?.text =
            "${abs(newActualAzimuth.roundToInt())}°"
    }

    //return 0 - on course
    //return 1 - destination lies counter-clockwise
    //return 2 - destination lies clockwise
    private fun calculateCourse(currentBearing: Float, destinationBearing: Float): Int {
        // Wraps the difference into -180..180 so the shorter turn wins: current 350 and target 10
        // give -340, wrapped to +20, so 2 (clockwise). Current 10 and target 12 give 2, under the
        // 5-degree window, so 0.
        var diff = destinationBearing - currentBearing
        if (abs(diff) > 180.0f) {
            if (diff > 0.0f) {
                diff -= 2.0f * 180.0f
            } else {
                diff += 2.0f * 180.0f
            }
        }

        if (abs(diff) < 5.0f) {
            return 0
        }

        return if (diff > 0) 2 else 1
    }

    /**
     * Starts a go-to: MapController returns the bearing to the marker, the user is centred and the
     * compass button handler runs. The flag is set first so enterNavigationMode skips the bearing
     * polyline. The mode becomes GO_TO_MODE only at the end, after setCompassMode may have read
     * the previous mode.
     */
    fun startGoTo(markerModel: IBasemapObject) {
        mGoToInProgress = true
        mGoToMarker = markerModel
        mSelectedDirection = MapController.startGoTo(markerModel)
        centerLocation()
        val activity = activityRef.get()
        activity ?: return

        onClickNavigationBarCompassButton()
        activity.findViewById<TextView>(R.id.goto_marker_name_label)?.let{
            it.text = markerModel.name
        }
        updateGoToDistance(MapController.getCurrentLocation())
        enterNavigationMode()
        animateGoToLayout(true)
        mCurrentMode = GO_TO_MODE
    }

    /** Each fix during a go-to: the panel shows how far and which way the marker lies. */
    fun updateGoToDistance(location: Location?) {
        val activity = activityRef.get() ?: return
        val marker = mGoToMarker ?: return
        GoToManager.updateDistanceDisplay(location, marker, activity.findViewById(R.id.goto_distance),
            activity.findViewById(R.id.goto_marker_name_label), activity.findViewById(R.id.goto_heading))
    }

    /**
     * State is cleared before the activity check, so the go-to ends even when the activity is
     * gone; the panel fades out and the activity is told last.
     */
    fun exitGoTo() {
        mGoToInProgress = false
        mGoToMarker = null
        mSelectedDirection = null
        animateGoToLayout(false)
        exitNavigationMode()
        val activity = activityRef.get()
        activity ?: return
        activity.onGoToDoneClick()
    }

    /**
     * Enters remote-marker mode for a range measurement. The mode is set before the compass button
     * handler so that setCompassMode skips the launch event and enterNavigationMode stays
     * inactive.
     */
    fun enterRemoteMarkerMode(measurement: DeviceData) {
        centerLocation()
        val activity = activityRef.get()
        activity ?: return
        mCurrentMode = REMOTE_MARKER_MODE
        deviceData = measurement
        onClickNavigationBarCompassButton()
        // The camera icon appears only with a compass sensor and a camera feature.
        if (activity.mHasCompassSensor) {
            val packageManager = activity.packageManager
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                activity.findViewById<ImageView>(R.id.ivCameraMode)?.show()
            }
        }
        // The details view is reset, shown and then filled, so values from an earlier measurement
        // do not remain.
        activity.findViewById<RangeFinderDetailsView>(R.id.bottom_navigation_bar_rf_details_view)
            ?.reset()
        activity.findViewById<RangeFinderDetailsView>(R.id.bottom_navigation_bar_rf_details_view)
            ?.show()
        activity.findViewById<RangeFinderDetailsView>(R.id.bottom_navigation_bar_rf_details_view)
            ?.setupValues(measurement)
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_remote_marker_right)?.show()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_remote_marker_left)?.show()
        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_left_items)?.gone()
        activity.findViewById<ConstraintLayout>(R.id.rightBottom)?.gone()

        activity.findViewById<View>(R.id.remote_marker_crosshair)?.show()

        // The set-azimuth overlay appears only while the data model says that tutorial is still
        // due.
        if (activity.dataModel.shouldShowSetAzimuthTutorial()) {
            activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_set_azimuth_overlay)?.let{
                it.show()
            }
        }

        activity.findViewById<AppBarLayout>(R.id.bottom_navigation_bar_appbar)?.show()
        activity.findViewById<TextView>(R.id.tvLayerSwitch).gone()
        activity.showSearchBarView(false, false)
        activity.hideWeatherCenterLauncherIcon()
        activity.findViewById<Button>(R.id.bottom_navigation_bar_set_button)?.let{
            // A new listener carrying this measurement is bound on every entry.
            it.setSafeOnClickListener(RemoteMarkerSetClickListener(activity, measurement, this@BottomNavigationController))
        }
    }

    /**
     * Replaces the measurement, refreshes the details view and moves the crosshair for the new
     * range.
     */
    fun updateDeviceData(deviceData: DeviceData) {
        this.deviceData = deviceData
        val activity = activityRef.get()
        activity ?: return
        activity.findViewById<RangeFinderDetailsView>(R.id.bottom_navigation_bar_rf_details_view)
            ?.setupValues(deviceData)
        updateRemoteMarkerCrosshair()
    }

    /**
     * Adds the remote marker at the aimed point, where the crosshair stands: the user's location
     * offset by the range (yards, in meters) at the reading's bearing. The marker form places it
     * at the camera centre, so the camera moves there first and stops following the user.
     */
    fun addRemoteMarker(deviceData: DeviceData) {
        MapController.lockOnMyLocation(false)
        MapController.getCurrentLocation()?.let {
            MapController.centerCameraOnLocationCurrentZoom(SphericalUtil.computeOffset(it.toLatLng(),
                DistanceUtil.yardsToMeters(deviceData.range ?: 0.0), deviceData.azimuth ?: 0.0), false)
        }
        activityRef.get()?.addMarker(deviceData)
    }

    /**
     * Fits the zoom to the measured range and places the crosshair at the ranged point.
     */
    private fun updateRemoteMarkerCrosshair() {
        val activity = activityRef.get()
        activity ?: return
        deviceData?.range?.let { range ->
            MapController.getCurrentLocation()?.let {

                //for zoom, we are using latitude from current location instead of result location
                val meters =
                    abs(mBottomPoint.y - 70.toPx())
                // Twice the range in meters over that dp distance, e.g. 100 yds (about 91.4 m)
                // over 300dp gives about 0.61; with the current latitude, BaseMapUtils.zoom turns
                // it into a zoom level.
                val radius = DistanceUtil.yardsToMeters(range) * 2 / meters.toDp()
                val zoom = BaseMapUtils.zoom(it.toLatLng().latitude, radius).toFloat()

                // The camera jumps to the new zoom around its current target at once.
                MapController.getMap()?.map?.let {
                    val update =
                        CameraUpdateFactory.newLatLngZoom(
                            it.cameraPosition.target,
                            zoom
                        )
                    it.moveCamera(update)
                }
                // If the map's own zoom still differs by more than 0.001, an animated 200ms zoom
                // follows.
                MapController.getMap()?.getZoom()?.let { mapZoom ->
                    if (abs(zoom - mapZoom) > 0.001) {
                        MapController.setZoom(zoom, true, 200)
                    }
                }

                // The crosshair point is the user's location offset by the range in meters along
                // the current heading.
                if (mCurrentMode == REMOTE_MARKER_MODE) {
                    val crosshairPos = SphericalUtil.computeOffset(
                        it.toLatLng(),
                        DistanceUtil.yardsToMeters(range),
                        mCurrentBearing
                    )
                    MapController.getPointForLocation(
                        crosshairPos.latitude,
                        crosshairPos.longitude
                    )?.let { point ->
                        (activity.findViewById<View>(R.id.remote_marker_crosshair).layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                            params.bottomMargin =
                                activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).height - point.y - activity.findViewById<View>(
                                    R.id.remote_marker_crosshair
                                ).measuredHeight / 2
                        }
                    }


                }
            }
        }
    }

    /**
     * Switches the bearing panel to "navigating" and draws the bearing line; in remote-marker mode
     * it does nothing. mBearingSet is reset here, so callers set it afterwards.
     */
    fun enterNavigationMode() {
        if (mCurrentMode == REMOTE_MARKER_MODE) {
            return
        }

        mBearingSet = false

        val activity = activityRef.get()
        activity ?: return

        activity.findViewById<TextView>(R.id.bearing_setting_title)?.let{
            it.text =
                activity.getString(R.string.bearing_setting_bearing)
        }

        activity.findViewById<TextView>(R.id.bearing_setting_current_title)?.invisible()
        activity.findViewById<TextView>(R.id.bearing_button_use_current)?.gone()
        activity.findViewById<ImageView>(R.id.bearing_setting_arrow)?.gone()
        activity.findViewById<TextView>(R.id.bearing_setting_on_course)?.gone()
        if (!mGoToInProgress) {
            drawPolyline()
        }
    }

    /**
     * Draws a line from the current location to a point bearingPolylineDistance meters away along
     * the target bearing. Nothing is drawn without a location or a target.
     */
    private fun drawPolyline() {
        val activity = activityRef.get()
        activity ?: return
        val lastLocation = MapController.getCurrentLocation()
        if (lastLocation != null && mSelectedDirection != null) {
            val destination = SphericalUtil.computeOffset(
                lastLocation.toLatLng(),
                bearingPolylineDistance.toDouble(),
                mSelectedDirection!!
            )
            val map = MapController.getMap()
            if (map != null) {
                map.map?.let {
                    addPolyline(
                        LatLng(
                            lastLocation.latitude,
                            lastLocation.longitude
                        ), destination, activity, it
                    )
                }

            }
        }
    }

    /**
     * Moves only the start point to the current location, keeping the far end where it was first
     * placed.
     */
    private fun updatePolyline() {
        if (mPolyline == null) {
            return
        }
        MapController.getCurrentLocation()?.let { lastLocation ->
            mSelectedDirection?.let {
                val latLongList = mPolyline!!.points
                mPolyline?.points = listOf(
                    LatLng(
                        lastLocation.latitude,
                        lastLocation.longitude
                    ), latLongList.last()
                )
            }

        }
    }

    /**
     * Reuses the existing line by replacing its points; otherwise creates one, green, 10px wide,
     * at z-index 100, and asks MapController to re-cluster.
     */
    private fun addPolyline(source: LatLng, destination: LatLng, context: Context, map: GoogleMap) {
        if (mPolyline != null) {
            mPolyline?.points = listOf(source, destination)
            return
        }
        val options = PolylineOptions()
            .zIndex(100f)
            .color(ContextCompat.getColor(context, R.color.basemapGreen))
            .width(10f)
        options.add(source)
        options.add(destination)
        mPolyline = map.addPolyline(options)
        MapController.cluster()
    }

    /**
     * Ends bearing navigation: state is reset before the activity check, the line is removed from
     * the map, and the panel goes back to its "set bearing" layout with the "use current" button.
     */
    internal fun exitNavigationMode() {
        mBearingSet = false
        mSelectedDirection = null
        mShouldLastPositionRecord = true

        val activity = activityRef.get()
        activity ?: return
        mPolyline?.let {
            it.remove()
        }
        mPolyline = null

        activity.findViewById<TextView>(R.id.bearing_setting_current_title)?.show()
        activity.findViewById<TextView>(R.id.bearing_button_use_current)?.show()
        activity.findViewById<TextView>(R.id.bearing_setting_on_course).gone()
        activity.findViewById<ImageView>(R.id.bearing_setting_arrow).gone()
        activity.findViewById<TextView>(R.id.bearing_setting_title).text =
            activity.getString(R.string.bearing_setting_set_bearing)
        activity.findViewById<View>(R.id.bearingSettings)?.let{
            // shut off the options when turned off
            if (it.visibility == View.VISIBLE) {
                onBearingMenuPressed()
            }
        }
    }

    /**
     * The flag stored here is also read by onHideFabMenu and drawDashes.
     */
    fun onSearch(searchInProgress: Boolean) {
        mSearching = searchInProgress // set lines color on map based on current searching status
        val activity = activityRef.get()
        activity ?: return

        if (searchInProgress) { // decrease bottom panel elevation so it does not cover list of found items
            activity.findViewById<View>(R.id.bottomNavTabLayout)?.elevation = 10.toPx().toFloat()
        } else { // restore elevation
            activity.findViewById<View>(R.id.bottomNavTabLayout)?.elevation = 16.toPx().toFloat()
        }

        if (mCompassMode) { // re-draw dashed lines on scalebar
            updateScaleBar(mBottomMargin)
        }
    }

    /**
     * Applies the same elevation rule as onSearch, undoing the 10dp that onToolsPressed sets when
     * no search is open.
     */
    fun onHideFabMenu() {
        val activity = activityRef.get()
        activity ?: return
        if (mSearching) { // decrease bottom panel elevation so it does not cover list of found items
            activity.let { it.findViewById<View>(R.id.bottomNavTabLayout)?.elevation = 10.toPx().toFloat() }
        } else { // restore elevation
            activity.let { it.findViewById<View>(R.id.bottomNavTabLayout)?.elevation = 16.toPx().toFloat() }
        }
    }

    /**
     * Rebuilds the scale marks. size is the rounded total distance, zoom is the step between marks
     * in display units, toYds chooses yards over miles, and multiplied means mile values were
     * scaled by 1000.
     */
    private fun drawDashes(size: Int, zoom: Double, toYds: Boolean, multiplied: Boolean) {
        val activity = activityRef.get()
        activity ?: return
        // Old marks are removed first so redraws do not stack.
        cleanup()

        val label =
            activity.dataModel.getLayerSwitchConfiguration()?.getCurrent(activity.dataModel.getCurrentBasemapTypeId())?.label
        // Basemaps whose label contains "topo", ignoring case, get black lines; all others get
        // white, dimmed to 70% alpha while searching.
        val topo = label?.contains("topo", true) ?: false

        val foreground =
            if (topo) ContextCompat.getColor(activity, R.color.Black)
            else
                ContextCompat.getColor(activity, R.color.White)


        val lineColor = if (mSearching) foreground.adjustAlpha(0.7f) else foreground

        // set line color
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_top)
            ?.setBackgroundColor(lineColor)

        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)
            ?.setBackgroundColor(lineColor)

        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_direction_second)
            ?.setBackgroundColor(lineColor)

        activity.findViewById<TextView>(R.id.bottom_navigation_bar_scale_bar_line_direction_label)
            ?.setTextColor(lineColor)

        MapController.getCurrentLocation()?.let {
            // The step is rounded to a whole value, then 400 becomes 500 and 800 becomes 1000.
            var roundedZoom = roundToWhole(zoom)
            when (roundedZoom) {
                400 -> roundedZoom = 500
                800 -> roundedZoom = 1000
            }
            // Scaled mile steps over 1000 go to a multiple of 500: 1300 has remainder 300, not
            // over 500, so it becomes 1500; 1700 has remainder 700 and becomes 2000.
            if (roundedZoom > 1000 && multiplied) {
                roundedZoom = if (roundedZoom - 1000 * (roundedZoom / 1000) > 500) {
                    (roundedZoom / 1000 + 1) * 1000
                } else {
                    ((roundedZoom / 1000) * 1000) + 500
                }
            }
            // Number of whole steps in the total, with the divisor kept at least 1: a size of 300
            // and a step of 50 give 6.
            val count = size / Math.max(roundedZoom, 1)

            // Six or more steps make the step one notch coarser, e.g. 50 becomes 100 or 1200
            // becomes 1500.
            if (count >= 6) {
                when (roundedZoom) {
                    10 -> roundedZoom = 20
                    20 -> roundedZoom = 50
                    50 -> roundedZoom = 100
                    100 -> roundedZoom = 200
                    200, 400 -> roundedZoom = 500
                    800 -> roundedZoom = 1000
                    1200 -> roundedZoom = 1500
                }
            }
            val constraintLayout =
                activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
            val finalWidth = constraintLayout.measuredWidth

            // Imperial units show yds or mi; metric shows km from 1000 up, otherwise m.
            val dashHorizontalSize = if (UomManager.getInstance().isImperial) {
                if (toYds) " yds" else " mi"
            } else {
                if (size >= 1000) " km" else " m"
            }
            // Totals up to 500 get two decimals, larger ones one.
            val decimalPlace = if (size <= 500) 2 else 1
            // Metric totals of 1000 or more are multiplied by 0.001 so labels read in kilometres.
            val multiplier = if (UomManager.getInstance().isImperial) {
                1.0
            } else {
                if (size >= 1000) 0.001 else 1.0
            }

            // Screen y where the scale begins: the frame's bottom less the bar margin.
            var lastBottom =
                activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame).measuredHeight - mBottomMargin

            // Runs count + 1 marks, so one mark lies past the measured total.
            for (i in 1..count + 1) {
                var dashDistanceInUnits = (i * roundedZoom).toDouble()
                // Converts the label value to meters: 200 yds gives about 182.9 m, and a scaled
                // mile value of 500 gives 0.5 mi, about 804.7 m.
                var dashDistance = if (toYds) {
                    dashDistanceInUnits / 1.0936133
                } else {
                    dashDistanceInUnits
                }

                if (UomManager.getInstance().isImperial) {
                    if (!toYds) {
                        if (multiplied) {
                            dashDistance /= 1000.0
                        }
                        dashDistance /= 0.00062137
                    }
                }

                val left = (finalWidth) / 2
                val currentLatLng = it.toLatLng()
                // Offsetting along the map's bearing puts each mark straight above the user on
                // screen.
                val heading = MapController.getMapBearing()
                val markLatLng: LatLng =
                    SphericalUtil.computeOffset(currentLatLng, dashDistance, heading!!.toDouble())
                val markPoint = MapController.getMap()!!.map!!.projection.toScreenLocation(markLatLng)

                // True when the mark's y falls outside the direction-line view, where a long dash
                // does not overlap it.
                val outsideBounds = !isWithinBounds(activity, markPoint.y)

                // Marks above the top of the screen, with negative y, are skipped.
                if (markPoint.y >= 0) {
                    // Three short dashes split the gap to the previous mark into quarters:
                    // previous 1000 and current 600 give dashes at 700, 800 and 900.
                    if (lastBottom != 0) {
                        val areaInBetween = markPoint.y - lastBottom
                        for (k in 1..3) {
                            val y = markPoint.y - (areaInBetween / 4) * k
                            // Dashes that would reach the basemap logo, within 10dp of its bottom,
                            // are left out.
                            if (y < activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo).y + activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo).measuredHeight + (
                                    10
                                ).toPx()
                            ) {
                                continue
                            }

                            val dashParams =
                                ConstraintLayout.LayoutParams(
                                    11.toPx(),
                                    2.toPx()
                                )

                            dashParams.leftMargin = left - 5.toPx()
                            dashParams.topMargin = y
                            dashParams.topToTop = 0
                            dashParams.startToStart = 0
                            val dash = View(activity)
                            dash.setBackgroundColor(lineColor)
                            dash.isClickable = false
                            activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                                .addView(dash, dashParams)
                            mDashes.add(dash)
                        }

                    }

                    // Updated before the logo check, so the next quarter dashes measure from this
                    // mark even when it is not drawn.
                    lastBottom = markPoint.y


                    if (markPoint.y < activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo).y + activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo).measuredHeight + (
                            10
                        ).toPx()
                    ) {
                        continue
                    }
                    val horizontalDashParams =
                        ConstraintLayout.LayoutParams(17.toPx(), 2.toPx())
                    horizontalDashParams.leftMargin = left - 8.toPx()
                    horizontalDashParams.topMargin = markPoint.y
                    horizontalDashParams.topToTop = 0
                    horizontalDashParams.startToStart = 0

                    // no dash where it would overlap the direction line
                    if (outsideBounds) {
                        val horizontalDash = View(activity)
                        horizontalDash.setBackgroundColor(lineColor)
                        horizontalDash.isClickable = false
                        activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                            .addView(horizontalDash, horizontalDashParams)
                        mDashes.add(horizontalDash)
                    }

                    // Scaled mile values return to miles for the label, e.g. 500 becomes 0.5.
                    if (multiplied) {
                        dashDistanceInUnits /= 1000.0
                    }
                    val unit =
                        dashDistanceInUnits.round(decimalPlace)

                    val textField = TextView(activity)
                    textField.textSize = 15f
                    textField.setTextColor(lineColor)
                    textField.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                    // A metric total of 2000 with step 500 gives 1500 × 0.001 = 1.5 at the third
                    // mark, shown as "1.5 km".
                    textField.text = (unit.round(decimalPlace) * multiplier).updateValueFormat() + dashHorizontalSize

                    textField.textAlignment = View.TEXT_ALIGNMENT_TEXT_START


                    val layoutParams =
                        ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    layoutParams.leftMargin = left + 30.toPx()
                    // The label sits 30dp right of centre and 8dp above its mark.
                    layoutParams.topMargin = markPoint.y - 8.toPx()
                    layoutParams.topToTop = 0
                    layoutParams.startToStart = 0
                    activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                        .addView(textField, layoutParams)
                    mTextFields.add(textField)
                }
            }
        }
    }

    /**
     * True when y lies within the direction line's vertical extent: with a top of 400 and a height
     * of 300, 500 is inside, while 350 is clamped to 400 and so reported as outside.
     */
    private fun isWithinBounds(activity: MainActivity, y: Int): Boolean {
        val directionLine = activity.findViewById<RelativeLayout>(
            R.id.bottom_navigation_bar_scale_bar_line_direction
        )


        val yPos = y.coerceIn(directionLine.y.toInt(), directionLine.y.toInt() + directionLine.measuredHeight)
        return yPos == y
    }

    /**
     * Drops a zero fraction: 3.0 becomes "3", while 2.5 stays "2.5".
     */
    private fun Double.updateValueFormat(): String {
        val i = this.toInt()
        return if (this - i == 0.0) i.toString() else this.toString()
    }

    /**
     * Returns the distance rounded to a multiple of a step together with that step, growing the
     * divider tenfold until the distance is at most 10.5 steps. Metric 300: dividers 50, 500 and
     * 5000 scale to 0.05, 0.5 and 5.0, too fine; 50000 gives 50.0 and 300 / 50 = 6, so the result
     * is (300, 50.0).
     */
    private fun round(distance: Double, divider: Double = 50.0, toYds: Boolean = false): Pair<Int, Double> {
        val factor = if (UomManager.getInstance().isImperial) {
            if (toYds) {
                1000.0
            } else {
                // For miles the factor is 1000 × 0.000621371, about 0.621, so the scaled divider
                // is in the same scaled-mile units.
                1000.0 * getFactor("mi")
            }
        } else {
            1000.0 * getFactor("m")
        }

        val scaledDivider = divider / factor

        val scaled = distance / scaledDivider
        if (scaled > 10.5) {
            return round(distance, divider * 10, toYds)
        }
        val whole = (scaled.roundToInt() * scaledDivider.roundToInt())
        return Pair(roundToWhole(whole.toDouble()), scaledDivider)
    }

    /**
     * Per-meter conversion factors; an unknown unit name gives 1.0.
     */
    private fun getFactor(units: String): Double {
        return when (units) {
            "m" -> 1.0
            "km" -> 0.001
            "cm" -> 100.0
            "inch" -> 39.3700787
            "foot" -> 3.28084
            "mi" -> 0.000621371
            "yds" -> 1.0936133
            else -> 1.0
        }
    }

    /**
     * Truncates 11–99.9 and 101–999.9 to tens (347 becomes 340) and 1001–9999.9 to hundreds (2370
     * becomes 2300). Anything else, such as 100.5, 10.9 or 12345, is only truncated to an integer.
     */
    private fun roundToWhole(distance: Double): Int {
        return if (11.0 <= distance && distance <= 99.9 || 101.0 <= distance && distance <= 999.9) {
            (distance / 10.0).toInt() * 10
        } else if (1001.0 <= distance && distance <= 9999.9) {
            (distance / 100.0).toInt() * 100
        } else {
            distance.toInt()
        }
    }

    /**
     * Removes only the views this controller added, then empties both lists so onCameraMove will
     * redraw.
     */
    private fun cleanup() {
        val activity = activityRef.get()
        activity ?: return
        for (view in mDashes) {
            activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                ?.removeView(view)
        }
        mDashes.clear()

        for (view in mTextFields) {
            activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                ?.removeView(view)
        }
        mTextFields.clear()
    }

    /**
     * While a marker info window is open in compass mode, the scale is removed and its lines
     * hidden, and the flag keeps updateScaleBar from drawing it back.
     */
    fun onInfoWindowOpen() {
        if (!mCompassMode) {
            return
        }
        mInfoWindowActive = true

        cleanup()
        val activity = activityRef.get()
        activity ?: return
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_top)?.let{
            it.gone()
        }
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)?.let{
            it.gone()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar_line_direction)?.let{
            it.gone()
        }
    }

    fun onInfoWindowClose() {
        if (!mCompassMode) {
            return
        }
        // Cleared before updateScaleBar, which would otherwise return early.
        mInfoWindowActive = false
        updateScaleBar(mBottomMargin)
        val activity = activityRef.get()
        activity ?: return
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_top)?.let{
            it.show()
        }
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)?.let{
            it.show()
        }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar_line_direction)?.let{
            it.show()
        }

    }

    /**
     * Works out the ground distance spanned by the scale, picks a rounded total and step, and
     * hands them to drawDashes.
     */
    internal fun updateScaleBar(barBottomMargin: Int) {
        val activity = activityRef.get()
        activity ?: return
        // Stored before the early returns, so later redraws use the newest margin.
        mBottomMargin = barBottomMargin

        val frame =
            activity.findViewById<ConstraintLayout>(R.id.bottom_navigation_bar_frame)
                ?: return

        // Skipped while the camera animates; the next camera move redraws.
        if (MapController.getMap()?.isCameraIsAnimating == true) {
            return
        }

        if (mInfoWindowActive) {
            return
        }

        // Top reference height: the toolbar height, or 50dp without a toolbar; outside
        // remote-marker mode it is 70dp and the logo is shown.
        var lastHeight = activity.findViewById<Toolbar>(R.id.navigation_bar_toolbar)?.measuredHeight ?: 50.toPx()
        if (mCurrentMode != REMOTE_MARKER_MODE) {
            activity.findViewById<ImageView>(R.id.bottom_navigation_bar_basemap_logo)?.show()
            lastHeight = 70.toPx()
        }

        // Distance in meters from mBottomPoint to the point at the frame's horizontal centre and
        // that height; 0 if either cannot be projected.
        val latLongDot = MapController.latLngFromScreenLocation(mBottomPoint)

        val latLongOneInchAboveBottom = MapController.latLngFromScreenLocation(
            Point(
                frame.width / 2, lastHeight
            )
        )


        val dtm = if (latLongDot != null && latLongOneInchAboveBottom != null) {
            SphericalUtil.computeDistanceBetween(latLongOneInchAboveBottom, latLongDot)
        } else {
            0.0
        }

        // Imperial spans under half a mile are measured in yards.
        var toYds = false
        if (UomManager.getInstance().isImperial) {
            if (DistanceUtil.calculateMetersToMiles(dtm) < 0.5) {
                toYds = true
            }
        }
        val unit = UomManager.getInstance()
        // Base divider by span: imperial over 1 mi gives 50, 0.5–1 mi gives 20 and 0.2–0.5 mi
        // gives 10; metric over 1000 m gives 50, 500–1000 m gives 20 and 200–500 m gives 10;
        // anything else gives 1.
        val limit = when {
            DistanceUtil.calculateMetersToMiles(dtm) > 1 && unit.isImperial -> {
                50.0
            }
            DistanceUtil.calculateMetersToMiles(dtm) < 1 && DistanceUtil.calculateMetersToMiles(
                dtm
            ) > 0.5 && unit.isImperial -> {
                20.0
            }
            DistanceUtil.calculateMetersToMiles(dtm) < 0.5 && DistanceUtil.calculateMetersToMiles(
                dtm
            ) > 0.2 && unit.isImperial -> {
                10.0
            }
            else -> {
                if (dtm > 1000.0 && !unit.isImperial) {
                    50.0
                } else if (dtm < 1000.0 && dtm > 500.0 && !unit.isImperial) {
                    20.0
                } else if (dtm < 500.0 && dtm > 200.0 && !unit.isImperial) {
                    10.0
                } else {
                    1.0
                }
            }
        }


        // Converts to display units: yards, or miles scaled by 1000 when under 100, e.g. 1200 m is
        // 0.7456 mi, used as 745.6 with multiplied set.
        var d = dtm
        var multiplied = false
        if (UomManager.getInstance().isImperial) {
            if (toYds) {
                d *= 1.0936133
            } else {
                d *= 0.00062137

                if (d < 100.0) {
                    d *= 1000.0
                    multiplied = true
                }
            }
        }

        var roundPair = round(abs(d).round(0), limit, toYds)

        // The ratio of total to step decides a finer pass: 1 uses a quarter of the divider, 2 uses
        // half, and 0 uses 10.
        when ((roundPair.first / roundPair.second).toInt()) {
            1 -> {
                roundPair = round(abs(d).round(0), limit / 4, toYds)
            }
            2 -> {
                roundPair = round(abs(d).round(0), limit / 2, toYds)
            }
            0 -> {
                roundPair = round(abs(d).round(0), 10.0, toYds)
            }
        }

        val step = roundPair.second
        // Snaps the step: between 20 and 50 becomes 50, between 60 and 100 becomes 100; between
        // 100 and 200 it becomes 50, 100 or 200 by total (under 200, 201–399, otherwise, including
        // exactly 200). Other steps pass through unchanged.
        val dashStep = if (step > 20.0 && step < 50.0) {
            50.0
        } else if (step > 60.0 && step < 100.0) {
            100.0
        } else if (step > 100.0 && step < 200.0) {
            if (roundPair.first < 200) {
                50.0
            } else if (roundPair.first in 201..399) {
                100.0
            } else {
                200.0
            }
        } else {
            step
        }
        drawDashes(roundPair.first, dashStep, toYds, multiplied)

        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_top)?.let{
            it.show()
        }

        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)
            ?.let { line ->
                line.show()
                // The lower line's margin is applied in a posted task and then re-laid out.
                line.post {
                    (line.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                        params.bottomMargin = mBottomMargin
                    }
                    line.requestLayout()
                }
            }
        activity.findViewById<RelativeLayout>(R.id.bottom_navigation_bar_scale_bar_line_direction)?.let{
            it.show()
        }
    }

    /**
     * Redraws in compass mode so the scale colour follows the new basemap's topo or non-topo
     * label.
     */
    fun onBaseMapChanged() {
        if (!mCompassMode) {
            return
        }
        updateScaleBar(mBottomMargin)
    }

    /**
     * The ids are the stored compass tutorial step values and also index the tutorial title and
     * body arrays.
     */
    enum class TUT_STEP(val id: Int) {
        TO_CENTER(0),
        TO_NAV(1),
        TO_EXIT_NAV(2),
    }

    companion object {
        const val MAP_MODE = 0
        const val GO_TO_MODE = 1
        const val REMOTE_MARKER_MODE = 2
        /**
         * Length in meters of the bearing line that drawPolyline computes with computeOffset.
         */
        const val bearingPolylineDistance = 1594000
    }
}
