/*
 * Runs the map's gear drop contest mode for the main activity: entering a live drop, counting down
 * to its end and then its winner period, showing standings and past drops, handling bonus markers
 * and syncing with the server on a timer. switchToGearDrop is the entry point; it sets up
 * MapController, the marker menu, standings and a countdown, or shows the coming-soon dialog.
 * Reaching endDate runs handleGearDropExpiration, which counts down to closeDate and then runs
 * handleGearDropClose. Countdowns, refreshes and streak loads share gearDropDisposables; layer
 * fetches and the sync timer use activity.disposables.
 */
package com.mobile.basemap.controllers

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.adapters.GearDropMarkerAdapter
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.dialogs.GearDropComingSoonDialog
import com.mobile.basemap.fragments.geardrop.GearDropPastDropsFragment
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.ui.GearDropMarkerMenuView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.CountDownTo
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.addTo
import com.mobile.basemap.formatGearDropTimeRemaining
import com.mobile.basemap.gone
import com.mobile.basemap.isGone
import com.mobile.basemap.isInWinnerPeriod
import com.mobile.basemap.show
import com.mobile.basemap.toPx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Date
import org.joda.time.DateTime
import retrofit2.HttpException

/**
 * GearDropController
 */

class GearDropController(mainActivity: MainActivity) {
    /**
     * Holds the countdown now running. setupGearDropCountdown sets it to count to endDate, and
     * setupWinnerPeriodCountdown replaces it with one counting to closeDate. Their subscriptions
     * live in gearDropDisposables, so hideCountdown stops them without clearing this field.
     */
    private var mCountdownTimer: CountDownTo? = null
    /**
     * Rebuilt by setGearDropMarkerAdapter each time a gear drop model arrives. syncGearDrop reads
     * its available marker count before and after a refresh to decide whether to trigger a sync.
     * It stays null until a non-null drop has been set.
     */
    private var mGearDropMarkerAdapter: GearDropMarkerAdapter? = null
    /**
     * Held weakly so this controller does not keep the activity alive. Every method starts with
     * activityRef.get() and returns silently once the activity has been collected.
     */
    private val activityRef = WeakReference(mainActivity)
    /**
     * Set only while the user is viewing a past drop: assigned in the past-drops onGearDropClick
     * callback and cleared by handleClosePastDrop, which does nothing while it is null.
     */
    var mPastGearDrop: GearDropModel? = null

    /**
     * With tryFromCache true the gearDrop argument is ignored and the cached drop from
     * gearDropCacheManager is used instead.
     */
    fun switchToGearDrop(gearDrop: GearDropModel?, tryFromCache: Boolean = false) {
        val activity = activityRef.get() ?: return
        // Returns early while the activity reports a gear drop load or landing in progress, so a
        // second entry cannot run before the first has finished.
        if (activity.mGearDropLoading || activity.mGearDropLanding) {
            return
        }

        // gd may be null, either because the caller passed null or because the cache is empty.
        // Both cases fall through to the coming-soon dialog.
        val gd = if (tryFromCache) activity.gearDropCacheManager.getGearDropCache() else gearDrop

        // Check that the gear drop we are switching to is active.
        if (gd != null
                && !DateTime(gd.startDate.time).isAfter(DateTime.now())
                && !DateTime(gd.closeDate.time).isBefore(DateTime.now())) {

            activity.findViewById<ConstraintLayout>(R.id.clGearDropLanding).gone()
            // The data model returns a drop id. The get-the-gear dialog opens only when that id
            // differs from the drop being entered, so it is not shown again for the same drop.
            if (activity.mDataModel.shouldShowGearDropDialog() != gd.gearDropId) {
                activity.launchGearDropGetTheGearDialog()
            }

            // Existing map content is removed before the gear drop mode is applied.
            // isFirstEntrance is true unless the activity has flagged a return to gear drop.
            MapController.removeContent()
            MapController.setGearDropMode(
                    hasPro = activity.dataModel.hasPro(),
                    gearDropLayerId = gd.layerId,
                    zoomToExtent = !activity.mReturnToGearDrop
            )
            MapController.removeMeasurementsFromMap()

            // Map data is reloaded only after MapController has switched into gear drop mode with
            // this drop's layer.
            activity.loadMapData()

            activity.setCanShowMainFab(true)

            // Sets latest gear drop layer ID on SessionManager.
            activity.sessionManager.latestGearDropLayerId = gd.layerId

            // Starts the first stage of the countdown chain: end of drop, then winner period, then
            // close.
            setupGearDropCountdown(gd)

            activity.setHeaderLogo(isGearDropMode = false)

            // The standings fragment opens after the marker menu and its adapter are ready.
            showGearDropFab()
            setGearDropMarkerAdapter(gd)

            showGearDropStandings()

            activity.findViewById<Button>(R.id.btnUpgrade).gone()

            // The banner is shown only when the drop has a banner image URL.
            if (gd.bannerImageUrl != null) {
                activity.showGearDropBanner(gd.bannerImageUrl)
            }

            // Both tab clicks go to the activity's own click handler, which is outside this class.
            activity.findViewById<View>(R.id.pastDropTab).setOnClickListener(activity)
            activity.findViewById<View>(R.id.currentDropTab).setOnClickListener(activity)
            // The header's info icon replays the welcome and tutorial; its hints icon lists the drop's hints.
            activity.findViewById<View>(R.id.ivDropInfo).setOnClickListener { activity.launchGearDropTutorial() }
            activity.findViewById<View>(R.id.ivDropHints).setOnClickListener { activity.launchGearDropHintsDialog() }

            activity.freeTrialController.setTrialBannerVisibility()
            activity.bottomNavigationController.setGearDropMode()
            // After setGearDropMode, whose hideCompass shows the search bar and weather launcher again.
            gearDropScreenSetup()
            // Started last. It compares the server streak with the cached one and updates the
            // bonus marker button.
            loadGearDropStreak()
        } else {
            // Reached for a null drop, for a drop that has not started, and for one already past
            // closeDate.
            showComingSoonDialog()
        }
    }

    /**
     * Public so that refreshGearDrop and syncGearDrop can push a newer model into the marker menu.
     * A null drop leaves the existing adapter in place.
     */
    fun setGearDropMarkerAdapter(gearDrop: GearDropModel?) {
        val activity = activityRef.get() ?: return
        // Set up the gear drop adapter, listener and load data.
        if (gearDrop != null) {
            mGearDropMarkerAdapter = GearDropMarkerAdapter(gearDrop, activity)
            val markerMenu = activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers)
            markerMenu.setGearDropMarkerAdapter(mGearDropMarkerAdapter)
            // The info button explains bonus markers (the streak information); the open list reaches up to the drop's banner.
            markerMenu.setGearDropMarkerMenuListener(object : GearDropMarkerMenuView.GearDropMarkerMenuListener {
                override fun onBonusInfoButtonPressed() { activityRef.get()?.onStreakInfoPressed() }
                override fun getBanner(): View? = activityRef.get()?.findViewById<View>(R.id.ivBanner)?.takeIf { it.isShown }
            })
            mGearDropMarkerAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * addedMarker and isCloser are passed to the new fragment before it is committed. When
     * addedMarker is false, the offline cache bar is also hidden.
     */
    fun showGearDropStandings(addedMarker: Boolean = false, isCloser: Boolean = false) {
        val activity = activityRef.get() ?: return
        // Fragment transactions are skipped once the activity's state is saved or it is finishing,
        // because Android rejects commit() after onSaveInstanceState.
        if (!activity.mSavedState && !activity.isFinishing) {
            // The tag lookup keeps a second standings fragment from being stacked on top of one
            // already shown.
            if (activity.fragmentManager?.findFragmentByTag("GearDropStandingsFragment")
                    is GearDropStandingsFragment) {
              return  // Already showing gear drop standings fragment
          }
            val fragment = GearDropStandingsFragment.newInstance()
            fragment.setListener(activity)

            if (addedMarker) fragment.onMarkerAdded(isCloser)

            // The transaction is added to the back stack under the same tag, so
            // hideGearDropStandings can remove it with popBackStack.
            activity.fragmentManager?.let { fragmentManager ->
                fragmentManager.beginTransaction()
                        .replace(R.id.flBottomSheetFragmentContainer, fragment,
                                "GearDropStandingsFragment")
                        .addToBackStack("GearDropStandingsFragment")
                        .commit()

                if (!addedMarker) {
                    activity.findViewById<RelativeLayout>(R.id.bottomOfflineCacheContainer).gone()
                }
            }
        }
    }

    /**
     * Pops the standings fragment if it is showing, then re-anchors the main FABs to the top of
     * the bottom-sheet container.
     */
    fun hideGearDropStandings() {
        val activity = activityRef.get() ?: return
        // Remove the gear drop standings fragment
        if (activity.fragmentManager?.findFragmentByTag("GearDropStandingsFragment")
                is GearDropStandingsFragment) {
            activity.fragmentManager?.popBackStack()
        }

        // Value in dp, converted with toPx. Screens shorter than 1800 pixels use 30 instead of 10.
        // For example, at a height of 1600 px, 30.toPx() is taken off the main FAB margin and
        // 40.toPx() off the marker menu margin.
        var bottomMarginForButtons = 10
        if (activity.resources.displayMetrics.heightPixels < 1800) {
            bottomMarginForButtons = 30

            val marginLayoutParams = activity.findViewById<GearDropMarkerMenuView>(R.id
                    .fabGearDropMarkers).layoutParams as CoordinatorLayout.LayoutParams
            // Subtracts from the current margin instead of setting a fixed value, so the result
            // depends on the margin the menu had before this call.
            marginLayoutParams.bottomMargin -= 40.toPx()
            activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers).layoutParams =
                    marginLayoutParams
        }

        // Anchor the main fabs to the bottom sheet container and adjust their bottom margin
        val lp = activity.findViewById<RelativeLayout>(R.id.rlMainFabs).layoutParams as
                CoordinatorLayout.LayoutParams
        // With the anchor set to the bottom-sheet container and gravity TOP, CoordinatorLayout
        // places the FAB group against that container.
        lp.gravity = Gravity.TOP
        lp.anchorId = activity.findViewById<FrameLayout>(R.id.flBottomSheetFragmentContainer).id
        lp.bottomMargin -= bottomMarginForButtons.toPx()
        activity.findViewById<RelativeLayout>(R.id.rlMainFabs).layoutParams = lp
    }

    /**
     * A non-null date switches the header to the "ended" state: the countdown and drop icons are
     * hidden and the formatted end date is shown. Null restores the live countdown header.
     * handleClosePastDrop passes null; the past-drop click passes the drop's endDate.
     */
    fun setupGearDropEndDate(endDate: Date?) {
        val activity = activityRef.get() ?: return
        if (endDate != null) {
            activity.findViewById<TextView>(R.id.tvGearDropCountdown).gone()
            activity.findViewById<ImageView>(R.id.ivDropNotifications).gone()
            activity.findViewById<ImageView>(R.id.ivDropInfo).gone()
            activity.findViewById<ImageView>(R.id.ivDropHints).gone()
            activity.findViewById<ImageView>(R.id.ivDropIcon).gone()
            activity.findViewById<TextView>(R.id.tvGearDropEnded).text = activity.getString(R.string.gear_drop_ended, TimeUtil.formattedGearDropEnd(endDate))
            activity.findViewById<TextView>(R.id.tvGearDropEnded).show()
        } else {
            activity.findViewById<TextView>(R.id.tvGearDropCountdown).show()
            activity.findViewById<ImageView>(R.id.ivDropNotifications).show()
            activity.findViewById<ImageView>(R.id.ivDropInfo).show()
            activity.findViewById<ImageView>(R.id.ivDropHints).show()
            activity.findViewById<ImageView>(R.id.ivDropIcon).show()
            activity.findViewById<TextView>(R.id.tvGearDropEnded).gone()
        }
    }

    /**
     * Undoes what the past-drops onGearDropClick set up: it clears the map's winning and gear drop
     * content, turns off the past drop's layer, restores the main FABs and tabs, and tells
     * standings to show the current drop.
     */
    fun handleClosePastDrop() {
        val activity = activityRef.get() ?: return
        if (mPastGearDrop != null) {
            MapController.removeWinningGearDropLocation()
            MapController.removeGearDropContent()
            // The !! is covered by the null check above. The layer id is read before mPastGearDrop
            // is cleared on the next line. A layer the current drop shares stays on, as the past
            // drop's click left it (the current drop comes back on it).
            if (mPastGearDrop!!.layerId != activity.sessionManager.latestGearDropLayerId) removeGearDropLayer(layerId = mPastGearDrop!!.layerId)
            mPastGearDrop = null
            activity.findViewById<RelativeLayout>(R.id.rlGearDropName).gone()
            activity.findViewById<ImageView>(R.id.ivExitPastDrop).gone()
            activity.findViewById<RelativeLayout>(R.id.rlMainFabs).show()
            activity.mGearDropMode = MainActivity.GearDropMode.CURRENT_DROP

            // Passing null brings back the countdown and drop icons that were hidden while the
            // past drop was shown.
            setupGearDropEndDate(null)

            activity.findViewById<View>(R.id.currentDropTab).setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.basemapGreen))
            activity.findViewById<View>(R.id.pastDropTab).setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.gear_drop_gray))

            // The safe cast yields null when no standings fragment is attached, and the reset is
            // then skipped.
            val standingsFragment = activity.fragmentManager
                    ?.findFragmentByTag("GearDropStandingsFragment") as? GearDropStandingsFragment
            standingsFragment?.resetToCurrentDrop()
        }
    }

    /**
     * Counts down to the drop's endDate. Each tick writes the remaining time into the header on
     * the main thread. Completion moves the flow on to the winner period.
     */
    private fun setupGearDropCountdown(gearDrop: GearDropModel) {
        val activity = activityRef.get() ?: return
        mCountdownTimer = CountDownTo(gearDrop.endDate.time)

        // Added to gearDropDisposables, so hideCountdown cancels this tick stream before it
        // completes. handleGearDropExpiration then never runs.
        activity.gearDropDisposables.add(
                mCountdownTimer!!.tickTime
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            handleGearDropExpiration()
                        }
                        .subscribe(
                                {
                                    activity.findViewById<TextView>(R.id.tvGearDropCountdown).text =
                                            String.format(activity.getString(
                                                    R.string.gear_drop_ends),
                                                    it.formatGearDropTimeRemaining())
                                },
                                {
                                    // A tick error is only logged. The header keeps the last text
                                    // it was given.
                                    LogUtil.d("Unable to set countdown time remaining.")
                                }
                        )
        )
    }

    /**
     * Same as setGearDropMarkerAdapter, with a non-null model. The overload without arguments
     * fetches the model first.
     */
    fun refreshGearDrop(gearDrop: GearDropModel) {
        setGearDropMarkerAdapter(gearDrop)
    }

    /**
     * Runs when the end-of-drop countdown completes. It fetches the current drop model off the
     * main thread, then starts the countdown to closeDate, puts the winning marker on the map and
     * hides the marker menu.
     */
    fun handleGearDropExpiration() {
        val activity = activityRef.get() ?: return
        activity.gearDropDisposables.add(
                activity.mDataModel.gearDropModelObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    setupWinnerPeriodCountdown(it)
                                    addWinningMarkerToMap(it)
                                    activity.hideGearDropFab()
                                },
                                {
                                    // On failure only a log line is written, so neither the winner
                                    // countdown nor the close step starts.
                                    LogUtil.d(it.message)
                                }
                        )
        )
    }

    /**
     * Second stage of the countdown chain. It replaces mCountdownTimer with a countdown to
     * closeDate, shows "new in" text on each tick and calls handleGearDropClose when the count
     * finishes.
     */
    fun setupWinnerPeriodCountdown(gearDrop: GearDropModel) {
        val activity = activityRef.get() ?: return
        mCountdownTimer = CountDownTo(gearDrop.closeDate.time)
        activity.gearDropDisposables.add(
                mCountdownTimer!!.tickTime
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            handleGearDropClose()
                        }
                        .subscribe(
                                {
                                    activity.findViewById<TextView>(R.id.tvGearDropCountdown).text =
                                            String.format(
                                                    activity.getString(R.string.gear_drop_new_in),
                                                    it.formatGearDropTimeRemaining()
                                            )
                                },
                                {
                                    LogUtil.d("Unable to set countdown time remaining.")
                                }
                        )
        )
    }

    /**
     * Final stage of the chain. It turns off the latest stored gear drop layer, shows the
     * coming-soon dialog, restores the normal header views, hides the marker menu and resets
     * bottom navigation to the map.
     */
    fun handleGearDropClose() {
        val activity = activityRef.get() ?: return
        removeGearDropLayer()

        showComingSoonDialog()
        hideGearDropScreenChanges()
        activity.hideGearDropFab()

        activity.bottomNavigationController.resetToMap()
    }

    /**
     * Fetches the layer from the API, caches it in the data model and turns it off on the map.
     * With no layerId it uses the last layer id stored in the session manager. Failures are only
     * logged.
     */
    fun removeGearDropLayer(layerId: Int? = null) {
        val activity = activityRef.get() ?: return
        if (layerId == null) {
            val latestGearDropLayerId = activity.sessionManager.latestGearDropLayerId
            // -1 means no gear drop layer has been stored.
            if (latestGearDropLayerId != -1) {
                activity.disposables.add(
                        activity.basemapAPI.getLayerNew(latestGearDropLayerId.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        {
                                            // Writes back the same id that was read before the
                                            // request.
                                            activity.sessionManager.latestGearDropLayerId =
                                                    latestGearDropLayerId
                                            activity.mDataModel.addLayerByToCache(it)
                                            MapController.turnOffLayer(it)
                                        },
                                        {
                                            LogUtil.d(it.message)
                                        }
                                )
                )
            }
        } else {
            activity.disposables.add(
                    activity.basemapAPI.getLayerNew(layerId.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        activity.mDataModel.addLayerByToCache(it)
                                        MapController.turnOffLayer(it)
                                    },
                                    {
                                        LogUtil.d(it.message)
                                    }
                            )
            )
        }
    }

    /**
     * Clears every subscription in gearDropDisposables: both countdowns, model refreshes,
     * expiration handling, streak loads and sync requests. The timer subscription in
     * activity.disposables keeps running.
     */
    fun hideCountdown() {
        val activity = activityRef.get() ?: return
        activity.gearDropDisposables.clear()
    }

    /**
     * The treasure-chest drawable is resized through the activity to 70 by 100 before it is handed
     * to MapController.
     */
    private fun addWinningMarkerToMap(gearDrop: GearDropModel) {
        val activity = activityRef.get() ?: return
        MapController.addWinningLocationMarker(
                gearDropModel = gearDrop,
                image = activity.resizeBitmap(
                        resId =  R.drawable.winning_marker_tressure_chest,
                        dstWidth = 70,
                        dstHeight = 100
                )
        )
    }

    /**
     * Fetches the latest drop model and rebuilds the marker adapter from it. The subscription goes
     * into gearDropDisposables, so hideCountdown cancels it.
     */
    fun refreshGearDrop() {
        val activity = activityRef.get() ?: return
        activity.gearDropDisposables.add(
                activity.mDataModel.gearDropModelObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    setGearDropMarkerAdapter(it)
                                },
                                {
                                    LogUtil.d(it.message)
                                }
                        )
        )
    }

    /**
     * Fetches the user's streak from the API. A new streak is saved and the bonus marker button
     * updated only when nothing is cached yet or when any of the four compared fields differs. For
     * example, if earnedMarkerCount goes from 2 to 3, the streak is saved again and the button
     * reevaluated.
     */
    private fun loadGearDropStreak() {
        val activity = activityRef.get() ?: return

        activity.basemapAPI.gearDropStreak
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Read on the main thread after the response arrives, so the cache is
                            // compared with its state at that moment.
                            val savedGearDropStreak = activity.gearDropCacheManager.getGearDropStreak()
                            if (savedGearDropStreak == null) {
                                activity.gearDropCacheManager.saveGearDropStreak(it)
                                updateBonusMarkers()
                            } else {
                                val same =
                                    savedGearDropStreak.firstGearDropId == it.firstGearDropId &&
                                    savedGearDropStreak.lastGearDropId == it.lastGearDropId &&
                                    savedGearDropStreak.earnedMarkerCount == it.earnedMarkerCount &&
                                    savedGearDropStreak.usedMarkerCount == it.usedMarkerCount

                                if (!same) {
                                    activity.gearDropCacheManager.saveGearDropStreak(it)
                                    updateBonusMarkers()
                                    activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers)
                                            .refreshAvailableMarkers()
                                }
                            }
                            // Runs on every successful response, whether or not the streak
                            // changed.
                            activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers)
                                    .refreshAvailableMarkers()
                        },
                        {
                            // A failed request leaves the cached streak and the bonus marker
                            // button untouched.
                            LogUtil.e(it.message)
                        }
                )
                .addTo(activity.gearDropDisposables)
    }

    /**
     * Uses the cached drop rather than a parameter. With no cached drop, or during the winner
     * period, the menu is left as it is.
     */
    fun showGearDropFab() {
        val activity = activityRef.get() ?: return
        // Don't show gear drop marker menu if within the winner time period
        val gearDrop = activity.gearDropCacheManager.getGearDropCache()
        if (gearDrop != null && !gearDrop.isInWinnerPeriod()) {
            updateBonusMarkers()
            activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers).show()
        }
    }

    /**
     * The bonus marker button is dimmed to half opacity with no click handler when no streak is
     * cached or the activity reports zero or fewer available bonus markers. Otherwise it is fully
     * opaque and tapping it places a bonus marker.
     */
    private fun updateBonusMarkers() {
        val activity = activityRef.get() ?: return
        if (activity.gearDropCacheManager.getGearDropStreak() == null) {
            activity.findViewById<ImageView>(R.id.ivBonusMarker).alpha = .5f
            activity.findViewById<ImageView>(R.id.ivBonusMarker).setOnClickListener(null)
        } else {
            if (activity.availableBonusMarkers > 0) {
                activity.findViewById<ImageView>(R.id.ivBonusMarker).alpha = 1f
                activity.findViewById<ImageView>(R.id.ivBonusMarker).setOnClickListener { placeGearDropBonusMarker() }
            } else {
                activity.findViewById<ImageView>(R.id.ivBonusMarker).alpha = .5f
                activity.findViewById<ImageView>(R.id.ivBonusMarker).setOnClickListener(null)
            }
        }
    }

    /**
     * Checks the cached drop and the available count again at tap time, because either may have
     * changed since updateBonusMarkers attached the listener. The bonus marker is tied to the
     * cached drop's id.
     */
    private fun placeGearDropBonusMarker() {
        val activity = activityRef.get() ?: return
        val cachedGearDrop = activity.gearDropCacheManager.getGearDropCache()
        if (cachedGearDrop != null) {
            if (activity.availableBonusMarkers > 0) {
                val marker = GearDropContestMarkerModel
                        .createBonusMarker(cachedGearDrop.gearDropId)
                activity.launchGearDropFragment(marker)
            }
        }
    }

    /**
     * ComingSoonDialog
     */
    fun showComingSoonDialog() {
        // Builds a new dialog on each call. Dismissing it hides the landing layout, and taps
        // outside it do not cancel it.
        val activity = activityRef.get() ?: return
        val dialog = GearDropComingSoonDialog(activity)
        dialog.setOnDismissListener {
            activity.findViewById<ConstraintLayout>(R.id.clGearDropLanding).gone()
        }
        dialog.setCanceledOnTouchOutside(false)
        // The dialog is skipped once the activity's state is saved. The bottom-navigation changes
        // below still run in that case.
        if (!activity.mSavedState) {
            activity.safeShowDialog(dialog)
        }
        activity.bottomNavigationController.setGearDropMode(set = false)
        // In gear drop map mode the bottom navigation leaves that mode. In any other mode it just
        // resets to the map.
        if (MapController.mode.equals(MapController.Mode.GEARDROP)) {
            activity.bottomNavigationController.exitGearDropMode()
        } else {
            activity.bottomNavigationController.resetToMap()
        }

        // A go-to action still in progress gets its UI shown again, because the dialog and
        // navigation reset run over it.
        if (MapController.goToInProgress()) {
            activity.hideShowGoTo(status = true)
        }
    }

    /**
     * Shows the drop's tabs and options row, hides the search bar (INVISIBLE keeps its space in
     * the layout) and the burger menu, shows the offline-mode icon and hides the weather center
     * launcher. hideGearDropScreenChanges undoes these changes.
     */
    fun gearDropScreenSetup() {
        val activity = activityRef.get() ?: return
        activity.findViewById<ConstraintLayout>(R.id.clGearDropTabs).show()
        activity.findViewById<ConstraintLayout>(R.id.clGearDropOptions).show()
        activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.ivOfflineMode).show()
        activity.findViewById<ImageView>(R.id.ivBurger).gone()

        if (activity.weatherCenterIconLauncherVisibility)
            activity.hideWeatherCenterLauncherIcon()
    }

    fun hideGearDropScreenChanges() {
        val activity = activityRef.get() ?: return
        activity.findViewById<ConstraintLayout>(R.id.clGearDropTabs).gone()
        activity.findViewById<ConstraintLayout>(R.id.clGearDropOptions).gone()
        // Since && binds tighter than ||, the search bar is shown again when it is GONE, or when
        // it is INVISIBLE and the data model is not offline. The offline-mode icon is hidden in
        // the same step.
        if (activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).visibility == View.GONE
                || activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).visibility == View.INVISIBLE
                && !activity.mDataModel.isOffline()) {
            activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).show()
            activity.findViewById<ImageView>(R.id.ivOfflineMode).gone()
        }

        if (activity.findViewById<TextView>(R.id.tvLayerSwitch).isGone()) {
            activity.findViewById<TextView>(R.id.tvLayerSwitch).show()
        }

        activity.findViewById<ImageView>(R.id.ivBurger).show()

        activity.showWeatherCenterLauncherIcon()

        // The tracking FAB row comes back only while a route is being tracked. The safe call
        // covers a missing view.
        if (TrackingController.isTrackingRoute) {
            activity.findViewById<LinearLayout>(R.id.lytFabTracking)?.show()
        }

    }

    /**
     * Tapping the tab again while in PAST_DROP mode does nothing. Otherwise the mode is set first,
     * the past-drop tab is highlighted, and a full-screen past drops list opens on the back stack.
     */
    fun gearDropPastDropPressed() {
        val activity = activityRef.get() ?: return
        if (activity.mGearDropMode == MainActivity.GearDropMode.PAST_DROP) {
            return
        }

        activity.mGearDropMode = MainActivity.GearDropMode.PAST_DROP

        activity.findViewById<View>(R.id.pastDropTab).setBackgroundColor(
                ContextCompat.getColor(activity, R.color.basemapGreen))
        activity.findViewById<View>(R.id.currentDropTab).setBackgroundColor(
                ContextCompat.getColor(activity, R.color.gear_drop_gray))

        val fragment = GearDropPastDropsFragment.newInstance()
        fragment.setListener(object : GearDropPastDropsFragment.Listener {
            // When the fragment closes with reset set to true, the mode and tab colours go back to
            // the current drop. A drop click passes false through setResetTabs, so that path keeps
            // PAST_DROP.
            override fun onTearDownFragment(reset: Boolean) {
                if (reset) {
                    activity.mGearDropMode = MainActivity.GearDropMode.CURRENT_DROP
                    activity.findViewById<View>(R.id.currentDropTab).setBackgroundColor(
                            ContextCompat.getColor(activity, R.color.basemapGreen))
                    activity.findViewById<View>(R.id.pastDropTab).setBackgroundColor(
                            ContextCompat.getColor(activity, R.color.gear_drop_gray))
                }
            }

            override fun onSetupFragment() { }

            // Closes the list, records the drop in mPastGearDrop and swaps the map over to it. The
            // live countdown and every other gearDropDisposables subscription are cancelled, and
            // the header shows the ended date.
            override fun onGearDropClick(gearDrop: GearDropModel) {
                fragment.apply {
                    resetTabs = false
                    closePastDrops()
                }

                mPastGearDrop = gearDrop

                MapController.removeWinningGearDropLocation()
                MapController.removeGearDropContent()
                addWinningMarkerToMap(gearDrop)
                hideCountdown()

                activity.showGearDropBanner(gearDrop.bannerImageUrl)

                // Turn off the latest gear drop layer if it isn't the selected drop's layer
                if (activity.sessionManager.latestGearDropLayerId != gearDrop.layerId) {
                    // Called without a layer id, so it turns off the layer stored in the session
                    // manager.
                    removeGearDropLayer()
                }

                MapController.resetWorldView()
                activity.findViewById<GearDropMarkerMenuView>(R.id.fabGearDropMarkers).gone()
                setupGearDropEndDate(endDate = gearDrop.endDate)
                activity.findViewById<RelativeLayout>(R.id.rlGearDropName).show()
                activity.findViewById<TextView>(R.id.tvGearDropName).text = gearDrop.name
                activity.findViewById<ImageView>(R.id.ivExitPastDrop).show()
                activity.findViewById<RelativeLayout>(R.id.rlMainFabs).gone()

                // Get layer and then change MapController into past gear drop mode
                val pastDropLayer = activity.mDataModel.getLayerById(gearDrop.layerId.toString())
                if (pastDropLayer == null) {
                    activity.disposables.add(
                            activity.basemapAPI.getLayerNew(gearDrop.layerId.toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            {
                                                activity.mDataModel.addLayerByToCache(it)
                                                MapController.continueToSetGearDropMode(
                                                        layer = it,
                                                        zoomToExtent = true
                                                )
                                            },
                                            {
                                                LogUtil.d(it.message)
                                            }
                                    )
                    )
                } else {
                    MapController.continueToSetGearDropMode(pastDropLayer, zoomToExtent = true)
                }

                // Runs without waiting for the layer fetch above, so the user's guess markers can
                // be added before past-drop mode has been applied.
                MapController.addPastDropGuessMarkers(gearDrop.usersMarkersForDrop)

                // Show the selected past drop in the standings
                val standingsFragment = activity.fragmentManager
                        ?.findFragmentByTag("GearDropStandingsFragment") as? GearDropStandingsFragment
                standingsFragment?.onPastDropSelected(gearDrop)
            }
        })

        activity.fragmentManager
                ?.beginTransaction()
                ?.replace(R.id.flFullScreenFragmentContainer, fragment, "GearDropPastDropsFragment")
                ?.addToBackStack("GearDropPastDropsFragment")
                ?.commit()
    }


    //region Sync Methods

    /**
     * Called periodically from gearDropSyncTimer().
     */
    private fun syncGearDrop() {
        // Skips the sync when the activity is not in gear drop mode. The check is repeated inside
        // the callback because the mode can change while the request is in flight.
        val activity = activityRef.get() ?: return
        if (!activity.isGearDropMode()) { return }
        activity.gearDropDisposables.add(
                activity.mDataModel.gearDropModelObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe (
                                {
                                    if (!activity.isGearDropMode()) { return@subscribe }
                                    // The activity is sent back to the gear drop tab, which
                                    // re-enters the mode, when the server has no drop, the drop is
                                    // not live, the winner-period state differs from what the
                                    // activity shows, or the cached drop id differs. For example,
                                    // cached id 7 against server id 8 leads to goToGearDropTab and
                                    // returns.
                                    if (it == null
                                            || DateTime(it.startDate.time).isAfter(DateTime.now())
                                            || DateTime(it.closeDate.time).isBefore(DateTime.now())) {
                                        activity.goToGearDropTab()
                                    } else {
                                        if (it.isInWinnerPeriod() != activity.gearDropShowingWinner) {
                                            activity.goToGearDropTab()
                                        } else {
                                            val savedGearDrop = activity.gearDropCacheManager.getGearDropCache()
                                            if (savedGearDrop != null && savedGearDrop.gearDropId != it.gearDropId) {
                                                activity.goToGearDropTab()
                                                return@subscribe
                                            }
                                        }

                                        // Counts are read before and after refreshGearDrop
                                        // rebuilds the adapter. A change in available markers,
                                        // with both counts non-null, triggers a sync.
                                        val markersCount = mGearDropMarkerAdapter?.getAvailableMarkersCount()
                                        loadGearDropStreak()
                                        refreshGearDrop(it)
                                        val newMarkersCount = mGearDropMarkerAdapter?.getAvailableMarkersCount()
                                        if (markersCount != null && newMarkersCount != null && markersCount != newMarkersCount) {
                                            activity.triggerSync()
                                        }
                                    }
                                },
                                {
                                    // A 404 response resets navigation and shows the coming-soon
                                    // dialog. Any other HTTP error is only logged.
                                    if (it is HttpException) {
                                        if (it.code() == 404) {
                                            activity.bottomNavigationController.resetToMap()
                                            showComingSoonDialog()
                                        }
                                    } else {
                                        // For non-HTTP errors the message depends on connectivity.
                                        // A network without airplane mode gets "unavailable at
                                        // this time"; otherwise it gets the no-connection message.
                                        // Navigation resets to the map either way.
                                        if (NetworkUtil.getInstance().isNetworkAvailable(activity.applicationContext)
                                            && !MainActivity.isAirplaneModeOn(activity.applicationContext)
                                        ) {
                                            BaseMapToast.makeText(
                                                activity.applicationContext,
                                                activity.getString(R.string.gear_drop_unavailable_at_this_time),
                                                Toast.LENGTH_SHORT
                                            )
                                        } else {
                                            BaseMapToast.makeText(
                                                activity.applicationContext,
                                                activity.getString(R.string.gear_drop_unavailable_no_connection),
                                                Toast.LENGTH_SHORT
                                            )
                                        }
                                        activity.bottomNavigationController.resetToMap()
                                    }
                                    LogUtil.e(it.message)
                                }
                        )
        )
    }

    /**
     * Runs one sync immediately and then one per emission of the activity's periodic observable,
     * while gear drop mode is on. The timer is held in activity.disposables, so hideCountdown does
     * not stop it.
     */
    fun gearDropSyncTimer() {
        val activity = activityRef.get() ?: return
        activity.disposables.add(
                activity.observableGearDropPeriodic.subscribe(
                    {
                        LogUtil.d("Timer GearDrop success")
                        if (activity.isGearDropMode()) syncGearDrop()
                    },
                    { LogUtil.e("Timer GearDrop error:" + it.message) }
                )
        )
        syncGearDrop()
    }

    //endregion
}
