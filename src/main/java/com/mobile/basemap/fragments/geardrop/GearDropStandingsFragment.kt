/*
 * Shows gear drop standings in a drawer that switches between a collapsed strip and a full-screen
 * panel by moving a ConstraintLayout guideline. It has two tabs: "Me" shows the user's rank
 * percentage, indicator pointer and streak, and "Field" shows a leaderboard of up to 100 rows.
 * Data comes from Rx calls on mDataModel, and every subscription goes into one CompositeDisposable
 * so results can be dropped when the drop changes or the fragment detaches. Results are written to
 * gearDropCacheManager and read back from it. The host Listener supplies layout heights, an
 * optional past drop and the placed-marker count. setListener and onMarkerAdded must be called
 * before onCreateView, which reads their state, and every other public method needs the root view
 * that onCreateView assigns.
 */
package com.mobile.basemap.fragments.geardrop

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.asPercent
import com.mobile.basemap.gone
import com.mobile.basemap.isGone
import com.mobile.basemap.isInWinnerPeriod
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.toPx
import com.mobile.basemap.adapters.viewHolders.GearDropRankViewHolder
import com.mobile.basemap.common.GearDropCacheManager
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.GearDropRank
import com.mobile.basemap.datamodel.GearDropStreak
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.ui.CustomGestureListener
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.StyleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_gear_drop_standings.view.*
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlin.jvm.internal.Ref

class GearDropStandingsFragment : Fragment() {

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    @Inject
    internal lateinit var sessionManager: SessionManager

    @Inject
    internal lateinit var gearDropCacheManager: GearDropCacheManager

    /**
     * True while a past drop is viewed. setupRankScreen() then uses mCurrentRank instead of the
     * cached rank, setupScreen hides the streak and lock views, and the leaderboard is never
     * marked locked.
     */
    private var mIsPastDropMode: Boolean = false
    /**
     * Pixel size of the display, read in onCreateView. The guideline math divides by the height,
     * and the indicator line width is derived from the width.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Host callbacks. Every use is null-safe and falls back to a constant or to doing nothing.
     */
    internal var mListener: Listener? = null
    /**
     * Drop that the rank, leaderboard and percentage requests are made for. While it is null, both
     * sync methods and pullCurrentRank do nothing.
     */
    var gearDropId: Int? = null
    /**
     * Holds every live request. It is cleared rather than disposed, so it keeps accepting new
     * subscriptions after a drop switch or a reattach.
     */
    private val compositeDisposables = CompositeDisposable()
    private var mDrawerState: DrawerState = DrawerState.FullScreen
    /**
     * Drawer state that onCreateView applies when no rank animation is pending. Its declared value
     * is FullScreen.
     */
    private var bottomDrawerState: DrawerState = DrawerState.FullScreen
    /**
     * While true, setupScreen returns at once and syncGearDropRankPercentage neither shows its
     * spinner nor applies its result, leaving the rank views to the calculating animation. It is
     * cleared only by the animationCycle callback in setupRankScreen.
     */
    private var mIsCalculating: Boolean = false
    /**
     * Set by onMarkerAdded and passed once to GearDropRankDialog, which then resets it to false.
     */
    private var mIsRankBetter: Boolean = false
    /**
     * True when the Field tab is active. It decides whether a refresh fetches the leaderboard or
     * the percentage and streak.
     */
    private var mFieldSelected: Boolean = false
    /**
     * Last streak read back from the cache by refreshStreakUI.
     */
    private var mStreak: GearDropStreak? = null

    /**
     * Root view inflated in onCreateView. Because it is lateinit, any method here that touches
     * views throws if called before then.
     */
    internal lateinit var mRootView: View
    /**
     * Set by onMarkerAdded. It makes onCreateView run the delayed rank pull, and stops a
     * FullScreen change from drawing the cached rank.
     */
    internal var mShowRankAnimation: Boolean = false
    /**
     * Last non-zero percentage fetched. setupRankScreen() reads it in past mode, and
     * resetToCurrentDrop clears it.
     */
    internal var mCurrentRank: Int? = null

    private var mGestureDetector: GestureDetector? = null

    /**
     * Injects the three lateinit dependencies through the application component. If the cast or
     * netComponent yields null, injection is skipped and the first access to any of them throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    /**
     * Builds the view, wires the tab, header and icon handlers, and chooses the drop. It then
     * either schedules the animated rank pull or draws the cached rank, and finally starts the
     * sync for the active tab.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_gear_drop_standings, container, false)
        // Takes the full display size in pixels, which is the denominator of the full-screen
        // guideline and the screen the collapsed one is placed on in changeDrawerState.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        // A tap on the header toggles the drawer between its two states.
        mRootView.rlHeader.setOnClickListener {
            when (mDrawerState) {
                DrawerState.Collapsed -> changeDrawerState(DrawerState.FullScreen)
                DrawerState.FullScreen -> changeDrawerState(DrawerState.Collapsed)
            }
        }

        mGestureDetector = GestureDetector(
            activity,
            object : CustomGestureListener() {
                // A swipe down only collapses a full-screen drawer, and a swipe up only expands a
                // collapsed one; any other combination is ignored.
                override fun onSwipeDown(): Boolean {
                    when (mDrawerState) {
                        DrawerState.FullScreen -> changeDrawerState(DrawerState.Collapsed)
                        else -> {}
                    }
                    return false
                }

                override fun onSwipeUp(): Boolean {
                    when (mDrawerState) {
                        DrawerState.Collapsed -> changeDrawerState(DrawerState.FullScreen)
                        else -> {}
                    }
                    return false
                }

                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                    return false
                }

                // A touch reported by the custom listener toggles the drawer just like a header
                // click.
                override fun onTouch(): Boolean {
                    when (mDrawerState) {
                        DrawerState.FullScreen -> changeDrawerState(DrawerState.Collapsed)
                        DrawerState.Collapsed -> changeDrawerState(DrawerState.FullScreen)
                    }
                    return false
                }
            }
        )


        // The result of onTouchEvent is inverted. When the detector does not consume an event, the
        // listener returns true, which stops the header's own touch handling, so its click
        // listener only sees events the detector reported as handled.
        mRootView.rlHeader.setOnTouchListener { _, event ->
            !mGestureDetector!!.onTouchEvent(event)
        }
        mRootView.rlHeader.gestureDetector = mGestureDetector

        loadProfileImage()
        mRootView.clStandingsMe.show()
        // Switching to Me only acts when Field is active. It refetches the percentage and streak
        // before swapping which panel is visible and which tab is highlighted.
        mRootView.viewMe.setSafeOnClickListener {
            if (mFieldSelected) {
                syncGearDropRankPercentage()
                mFieldSelected = false
                mRootView.clStandingsField.gone()
                mRootView.clStandingsMe.show()
                context?.let {
                    mRootView.viewMe.setBackgroundColor(ContextCompat.getColor(it, R.color.gear_drop_light_gray2))
                    mRootView.viewField.setBackgroundColor(ContextCompat.getColor(it, R.color.gear_drop_gray2))
                }
            }
        }

        // Switching to Field reloads the leaderboard and may show the locked-leaderboard dialog,
        // which only appears while the drawer is full screen.
        mRootView.viewField.setSafeOnClickListener {
            if (!mFieldSelected) {
                syncGearDropRanks()
                mFieldSelected = true
                mRootView.clStandingsMe.gone()
                mRootView.clStandingsField.show()
                context?.let {
                    mRootView.viewField.setBackgroundColor(ContextCompat.getColor(it, R.color.gear_drop_light_gray2))
                    mRootView.viewMe.setBackgroundColor(ContextCompat.getColor(it, R.color.gear_drop_gray2))
                }
                setLeaderBoardLockedDialog()
            }
        }

        // The empty listener makes the expanded panel clickable, so taps on it are consumed there.
        mRootView.clExpandedView.setOnClickListener { }

        mRootView.ivFireIcon.setSafeOnClickListener {
            openStreakDialog()
        }
        mRootView.ivInfoIcon.setSafeOnClickListener {
            openStreakDialog()
        }
        mRootView.streakSupportView.setSafeOnClickListener {
            openStreakDialog()
        }
        mRootView.ivRankInfoIcon.setSafeOnClickListener {
            activity?.let {
                launchRankInfoDialog(it)
            }
        }

        // A past drop supplied by the host overrides the drop id and turns on past mode before the
        // adapter's lock flag is computed.
        mListener?.getPastGearDrop()?.let {
            gearDropId = it.gearDropId
            mRootView.tvCurrentRank.text = getString(R.string.gear_drop_rank)
            mIsPastDropMode = true
        }

        // With no past drop, the current drop id comes from the cache. It stays null if nothing is
        // cached.
        if (gearDropId == null) {
            gearDropId = gearDropCacheManager.getGearDropCache()?.gearDropId
        }

        context?.let { context ->
            mRootView.rvGearDropRank.layoutManager = LinearLayoutManager(context)
            // The list starts empty. It is locked only when a cached drop exists, that drop is not
            // in its winner period, and past mode is off; a null cache gives null == false, which
            // is false, so the list is unlocked.
            mRootView.rvGearDropRank.adapter = GearDropRankAdapter(
                mutableListOf(),
                mDataModel.profile,
                gearDropCacheManager.getGearDropCache()?.isInWinnerPeriod() == false && !mIsPastDropMode
            )
        }


        // The animated path sets mIsCalculating first, so the percentage sync at the end of this
        // method does not draw over the "calculating" state.
        if (mShowRankAnimation) {
            mIsCalculating = true
            // Give the drawer a moment before pulling the new rank with the animation
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        changeDrawerState(DrawerState.FullScreen)
                        mRootView.tvCalculating.show()
                        pullCurrentRank()
                    }
                }
            }, 500)
        } else {
            // Without an animation, the drawer takes bottomDrawerState once its sheet has laid out the
            // root (whose top and height place it); the cached rank is drawn now, or the text hidden.
            mRootView.doOnPreDraw { changeDrawerState(bottomDrawerState) }
            gearDropCacheManager.getGearDropRank()?.let {
                setupRankScreen(it, false)
            } ?: run {
                mRootView.tvStandingsBottom.gone()
            }
        }

        // Starts the initial fetch for whichever tab is active. In the animated path the streak
        // still loads, but the percentage result is ignored while mIsCalculating is set.
        if (mFieldSelected) {
            syncGearDropRanks()
        } else {
            syncGearDropRankPercentage()
        }

        return mRootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops pending callbacks so that no result touches this fragment's views after detach.
        compositeDisposables.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the fragment is recreated from saved state, it pops the back stack instead of
        // staying on screen.
        savedInstanceState?.let {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * Switches to a past drop. Clearing first discards in-flight results for the previous drop.
     * mIsPastDropMode is set after the syncs start, but their callbacks read it only when results
     * arrive on the main thread, so they see true.
     */
    fun onPastDropSelected(gearDropModel: GearDropModel) {
        gearDropId = gearDropModel.gearDropId
        compositeDisposables.clear()
        syncGearDropRanks()
        syncGearDropRankPercentage()
        mIsPastDropMode = true
        mRootView.tvCurrentRank.text = getString(R.string.gear_drop_rank)
    }

    /**
     * Only records flags. The rank animation happens the next time onCreateView runs.
     */
    fun onMarkerAdded(isCloser: Boolean) {
        mShowRankAnimation = true
        mIsPastDropMode = false
        mIsRankBetter = isCloser
    }

    /**
     * Returns to the current drop. It collapses the drawer, empties the list, forgets the past
     * rank, cancels pending requests and refetches both tabs' data for the cached drop id.
     */
    fun resetToCurrentDrop() {
        changeDrawerState(DrawerState.Collapsed)
        (mRootView.rvGearDropRank.adapter as? GearDropRankAdapter)?.reset()
        mIsPastDropMode = false
        mCurrentRank = null
        gearDropId = gearDropCacheManager.getGearDropCache()?.gearDropId
        compositeDisposables.clear()
        syncGearDropRanks()
        syncGearDropRankPercentage()
        mRootView.tvCurrentRank.text = getString(R.string.gear_drop_current_rank)
    }

    /**
     * Tells the host first, then positions the guideline as a fraction of the root.
     * mDrawerState is updated only after the branch work, so the host callback and the syncs run
     * while it still holds the old state.
     */
    fun changeDrawerState(state: DrawerState) {
        mListener?.onGearDropStandingsChangeState(state)
        // The root starts where its sheet lies on screen and runs past the bottom tab.
        val rootTop = IntArray(2).also { mRootView.getLocationOnScreen(it) }[1]
        val tabTop = screenHeight - (mListener?.getBottomTabHeight() ?: DEFAULT_BOTTOM_NAV_BAR_HEIGHT.toPx())
        when (state) {
            DrawerState.FullScreen -> {
                // The full-screen guideline sits at header height over screen height; for example,
                // 180 px on a 1920 px screen gives 0.09375. The panel's bottom margin ends it at
                // the bottom tab's top, so its contents neither run off the window nor cover the tab.
                mRootView.gear_drop_standings_guideline.setGuidelinePercent((mListener?.getGearDropHeaderHeight() ?: GEAR_DROP_HEADER_HEIGHT.toPx()).toFloat() / screenHeight)
                (mRootView.rlHeader.parent as View).updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = rootTop + mRootView.height - tabTop }

                mRootView.ivPullIcon.show()
                mRootView.ivPushIcon.gone()
                mRootView.clExpandedView.show()

                // The cached rank is redrawn on expansion unless an animation is pending, because
                // the animated pull draws the rank itself.
                if (mShowRankAnimation.not()) {
                    setupRankScreen()
                }

                if (mFieldSelected) {
                    syncGearDropRanks()
                } else {
                    syncGearDropRankPercentage()
                }
            }
            DrawerState.Collapsed -> {
                // The collapsed guideline puts the standings header just above the bottom tab. The
                // root starts where its sheet lies on screen, so the header's screen top is taken
                // less the root's top, as a share of the root's height: with a 1920 px screen, a
                // 216 px tab, a 135 px header and the root at 500 px and 1228 px high, it is
                // (1920 - 351 - 500)/1228, about 0.871. Only the header shows; the panel below it
                // is hidden so that it covers neither the tab nor the map.
                mRootView.gear_drop_standings_guideline.setGuidelinePercent((tabTop - STANDINGS_HEADER_HEIGHT.toPx() - rootTop).toFloat() / mRootView.height)

                mRootView.ivPullIcon.gone()
                mRootView.ivPushIcon.show()
                mRootView.clExpandedView.gone()
            }
        }
        mDrawerState = state
        // The locked-leaderboard dialog is rechecked on every state change while Field is active,
        // so expanding onto that tab can show it again.
        if (mFieldSelected) {
            setLeaderBoardLockedDialog()
        }
    }

    /**
     * Picks the cached rank for the current drop or mCurrentRank for a past drop. When neither
     * exists, it hides the bottom text instead of drawing.
     */
    private fun setupRankScreen() {
        val rank = when (!mIsPastDropMode) {
            true -> gearDropCacheManager.getGearDropRank()
            false -> mCurrentRank
        }
        rank?.let {
            setupRankScreen(it, false)
        } ?: run {
            mRootView.tvStandingsBottom.gone()
        }
    }

    /**
     * Loads the avatar only when a profile exists. The progress view is hidden on both success and
     * failure. Returning false from the listener lets Glide still set the image or placeholder on
     * the target. The pro badge follows hasPro.
     */
    private fun loadProfileImage() {
        context?.let { context ->
            if (mDataModel.profile != null) {
                Glide.with(context).load(mDataModel.profile?.imageProfileUrl).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        LogUtil.d(e?.message)
                        mRootView.imageProgress.gone()
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        mRootView.imageProgress.gone()
                        return false
                    }
                }).apply(
                    RequestOptions()
                        .override(1200)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_profile_default)
                ).into(mRootView.ivProfile)
                if (mDataModel.hasPro()) {
                    mRootView.ivProBadge.show()
                } else {
                    mRootView.ivProBadge.gone()
                }
            }
        }
    }

    private fun openStreakDialog() {
        mListener?.onStreakInfoPressed()
    }

    /**
     * Empties the list before fetching so rows from another drop never show while loading. It
     * requests up to 100 rows. The lock flag is computed when the result arrives, and on error the
     * spinner is hidden and the list stays empty.
     */
    private fun syncGearDropRanks() {
        gearDropId?.let { gearDropId ->
            (mRootView.rvGearDropRank.adapter as? GearDropRankAdapter)?.reset()
            mRootView.pbFieldLoading.show()
            compositeDisposables.add(
                mDataModel.getGearDropRank(gearDropId, 100).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    (mRootView.rvGearDropRank.adapter as? GearDropRankAdapter)?.setItems(
                        it,
                        gearDropCacheManager.getGearDropCache()?.isInWinnerPeriod() == false && !mIsPastDropMode
                    )
                    mRootView.pbFieldLoading.gone()
                }, {
                    LogUtil.e(it.message)
                    mRootView.pbFieldLoading.gone()
                })
            )
        }
    }

    /**
     * Slides the indicator pointer back to x = 0 over 500 ms and runs callback from
     * onAnimationEnd.
     */
    internal fun animateToStart(callback: () -> Unit) {
        mRootView.ivIndicatorPointer.animate().translationX(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                callback()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        }).duration = 500
    }

    /**
     * Slides the pointer to the right end of the line. The line is the screen width minus 50 dp of
     * margin on each side; at 1080 px wide and 3x density, that is 1080 - 300 = 780, and the
     * pointer ends at 774.
     */
    private fun animateToEnd(callback: () -> Unit) {
        context?.let {
            val lineWidth = screenWidth - (StyleUtils.dpToPx(50, it) * 2)
            mRootView.ivIndicatorPointer.animate().translationX((lineWidth - StyleUtils.dpToPx(2, it)).toFloat()).setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    callback()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            }).duration = 500
        }
    }

    /**
     * Starts two independent requests for the Me tab, the percentage and the streak, each with its
     * own spinner. Neither runs while gearDropId is null.
     */
    private fun syncGearDropRankPercentage() {
        gearDropId?.let { gearDropId ->
            if (mIsCalculating.not()) {
                mRootView.pbRankLoading.show()
                mRootView.tvRankPercent.alpha = 0f
            }
            compositeDisposables.add(
                mDataModel.getGearDropRankPercentage(gearDropId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The percentage arrives untyped and is accepted as a Double, truncated toward
                    // zero (37.9 becomes 37), or as an Int. While mIsCalculating is set, the
                    // result is ignored and the spinner is left to the animation path.
                    if (mIsCalculating.not()) {
                        (it as? Double)?.toInt()?.let {
                            setupRank(it)
                            return@subscribe
                        }
                        (it as? Int)?.let {
                            setupRank(it)
                            return@subscribe
                        }
                    }
                }, {
                    LogUtil.e(it.message)
                    mRootView.pbRankLoading.gone()
                    mRootView.tvRankPercent.alpha = 1f
                })
            )

            mRootView.tvStreakCount.alpha = 0f
            mRootView.pbStreakLoading.show()
            compositeDisposables.add(
                mDataModel.getGearDropStreak().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The fetched streak is saved when nothing is cached or when any of its four
                    // fields differs. The UI is always refreshed from the cache afterward, so what
                    // it shows is the saved copy.
                    gearDropCacheManager.getGearDropStreak().apply {
                        if (this == null) {
                            gearDropCacheManager.saveGearDropStreak(it)
                            refreshStreakUI()
                            mRootView.pbStreakLoading.gone()
                        } else {
                            if (firstGearDropId != it.firstGearDropId || lastGearDropId != it.lastGearDropId || earnedMarkerCount != it.earnedMarkerCount || usedMarkerCount != it.usedMarkerCount) {
                                gearDropCacheManager.saveGearDropStreak(it)
                            }
                            refreshStreakUI()
                            mRootView.pbStreakLoading.gone()
                        }
                    }
                }, {
                    LogUtil.e(it.message)
                    mRootView.pbStreakLoading.gone()
                })
            )
        }
    }

    /**
     * Fetches the percentage like the Me sync but draws it with animate = true. A non-zero value
     * is stored both here and in the cache before drawing, and it hides the lock icon. Zero is
     * drawn unanimated and is not stored.
     */
    internal fun pullCurrentRank() {
        gearDropId?.let { gearDropId ->
            compositeDisposables.add(
                mDataModel.getGearDropRankPercentage(gearDropId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    (it as? Double)?.toInt()?.let {
                        if (it == 0) {
                            setupRankScreen(0, false)
                        } else {
                            mCurrentRank = it
                            gearDropCacheManager.saveGearDropRank(it)
                            setupRankScreen(it, true)
                            mRootView.ivLockIcon.gone()
                        }
                        return@subscribe
                    }
                    (it as? Int)?.let {
                        if (it == 0) {
                            setupRankScreen(0, false)
                        } else {
                            mCurrentRank = it
                            gearDropCacheManager.saveGearDropRank(it)
                            setupRankScreen(it, true)
                            mRootView.ivLockIcon.gone()
                        }
                    }
                }, {
                    LogUtil.e(it.message)
                    mIsCalculating = false
                    mRootView.tvCalculating.gone()
                    setupRankScreen()
                })
            )
        }
    }

    /**
     * Applies a percentage from the regular sync without animation. Zero restores the percent
     * view's alpha and hides the spinner itself, because the zero states in setupScreen do not. A
     * non-zero value is stored both here and in the cache.
     */
    private fun setupRank(rank: Int) {
        if (rank == 0) {
            mRootView.tvRankPercent.alpha = 1f
            mRootView.pbRankLoading.gone()
            setupRankScreen(0, false)
        } else {
            mCurrentRank = rank
            gearDropCacheManager.saveGearDropRank(rank)
            setupRankScreen(rank, false)
            mRootView.ivLockIcon.gone()
            mRootView.pbRankLoading.gone()
        }
    }

    /**
     * Draws the empty rank in red. It shows "-0-" when the lock icon is gone and blank text when
     * the lock icon is showing.
     */
    private fun resetRank() {
        context?.let {
            if (mRootView.ivLockIcon.isGone()) {
                mRootView.tvRankPercent.text = "-0-"
            } else {
                mRootView.tvRankPercent.text = null
            }
            mRootView.tvRankPercent.setTextColor(ContextCompat.getColor(it, R.color.gear_drop_red))
            mRootView.tvRankPercent.show()
            mRootView.tvRankPercent.alpha = 1f
        }
    }

    /**
     * Shows the not-participating label in light gray with "--" in white as the rank.
     */
    private fun showDidNotParticipateLayout() {
        context?.let {
            mRootView.tvAddMarker.setTextColor(ContextCompat.getColor(it, R.color.gear_drop_light_gray))
            mRootView.tvAddMarker.text = getString(R.string.gear_drop_not_participating)
            mRootView.tvAddMarker.show()
            mRootView.tvRankPercent.text = "--"
            mRootView.tvRankPercent.setTextColor(ContextCompat.getColor(it, R.color.White))
            mRootView.tvRankPercent.show()
            mRootView.tvRankPercent.alpha = 1f
        }
    }

    /**
     * Decides what the rank area shows. It bails out while calculating. For the current drop, it
     * prompts for a marker when none are placed, or shows the lock outside the winner period. For
     * a past drop, it treats a negative value as empty and zero as not participating. Any other
     * value is drawn as top or bottom half.
     */
    private fun setupScreen(percentage: Int, animate: Boolean = false) {
        val cache = gearDropCacheManager.getGearDropCache()
        if (mIsCalculating) {
            return
        }

        if (!mIsPastDropMode) {
            mRootView.ivFireIcon.show()
            mRootView.ivInfoIcon.show()
            mRootView.tvStreak.show()
            mRootView.tvStreakCount.show()
            if (cache?.isInWinnerPeriod() == true) {
                mRootView.tvAddMarker.text = null
            }
            // With no listener, the null count is not equal to 0, so the no-marker prompt is
            // skipped and drawing continues.
            if (mListener?.getPlacedMarkersCount() == 0) {
                if (cache?.isInWinnerPeriod() == true) {
                    showDidNotParticipateLayout()
                } else {
                    context?.let {
                        mRootView.tvAddMarker.setTextColor(ContextCompat.getColor(it, R.color.gear_drop_red))
                        mRootView.tvAddMarker.text = it.getString(R.string.gear_drop_add_marker_to_play)
                    }
                    resetRank()
                }
                return
            }
            // A null cache does not match false, so it skips the lock and falls through to drawing
            // the percentage.
            if (cache?.isInWinnerPeriod() == false) {
                mRootView.tvAddMarker.text = null
                mRootView.tvRankPercent.text = null
                mRootView.ivLockIcon.show()
                mRootView.tvStandingsBottom.text = activity?.getString(R.string.gear_drop_standings_rank_locked)
                mRootView.tvStandingsBottom.show()
                return
            }
        } else {
            mRootView.ivLockIcon.gone()
            mRootView.ivFireIcon.gone()
            mRootView.ivInfoIcon.gone()
            mRootView.tvStreak.gone()
            mRootView.tvStreakCount.gone()
            if (percentage < 0) {
                mRootView.tvAddMarker.text = null
                resetRank()
                return
            } else if (percentage == 0) {
                showDidNotParticipateLayout()
                return
            }
        }

        // Below 50 is drawn green as "top" and 50 or more red as "bottom"; for example, 30 is top
        // and 50 is bottom. Both branches set the same views and then move the indicator.
        if (percentage < 50) {
            context?.let {
                mRootView.ivLockIcon.gone()
                mRootView.tvStandingsBottom.text = String.format(getString(R.string.gear_drop_standings_bottom), percentage.toString())
                mRootView.tvStandingsBottom.show()
                mRootView.tvAddMarker.setTextColor(ContextCompat.getColor(it, R.color.basemapGreen))
                mRootView.tvAddMarker.text = getString(R.string.gear_drop_top)
                mRootView.tvAddMarker.show()
                mRootView.tvRankPercent.text = percentage.asPercent()
                mRootView.tvRankPercent.setTextColor(ContextCompat.getColor(it, R.color.basemapGreen))
                mRootView.tvRankPercent.show()
                mRootView.tvRankPercent.alpha = 1f
                animateIndicator(percentage, animate)
            }
        } else {
            context?.let {
                mRootView.ivLockIcon.gone()
                mRootView.tvStandingsBottom.text = String.format(getString(R.string.gear_drop_standings_bottom), percentage.toString())
                mRootView.tvStandingsBottom.show()
                mRootView.tvAddMarker.setTextColor(ContextCompat.getColor(it, R.color.gear_drop_red))
                mRootView.tvAddMarker.text = getString(R.string.gear_drop_bottom)
                mRootView.tvAddMarker.show()
                mRootView.tvRankPercent.text = percentage.asPercent()
                mRootView.tvRankPercent.setTextColor(ContextCompat.getColor(it, R.color.gear_drop_red))
                mRootView.tvRankPercent.show()
                mRootView.tvRankPercent.alpha = 1f
                animateIndicator(percentage, animate)
            }
        }
    }

    /**
     * Animates only when animate is true and the cached drop is in its winner period, or no drop
     * is cached. Otherwise it draws at once. The animation sets mIsCalculating, runs one full
     * sweep of about 1 s, then clears the flag, hides the calculating text and draws with the 1500
     * ms indicator move.
     */
    private fun setupRankScreen(rank: Int, animate: Boolean) {
        val gearDrop = gearDropCacheManager.getGearDropCache()
        if (gearDrop?.isInWinnerPeriod() == false || animate.not()) {
            mIsCalculating = false
            mRootView.tvCalculating.gone()
            setupScreen(rank, false)
            return
        } else {
            mIsCalculating = true
            animationCycle {
                mIsCalculating = false
                mRootView.tvCalculating.gone()
                setupScreen(rank, true)
            }
        }
    }

    /**
     * Runs one sweep to the end and back, increments the counter, then calls callback.
     */
    internal fun animationCycleAnimate(iteration: Ref.IntRef, callback: () -> Unit) {
        animateToEnd {
            animateToStart {
                iteration.element++
                callback()
            }
        }
    }

    /**
     * Starts a single sweep with a new counter at 0.
     */
    private fun animationCycle(callback: () -> Unit) {
        val iteration = Ref.IntRef()
        animationCycleAnimate(iteration, callback)
    }

    /**
     * Positions the pointer so that lower percentages sit further right: x = lineWidth * (1 -
     * p/100) - 2 dp. With a 780 px line and p = 25, x = 585 - 6 = 579. At p = 100 or more the
     * factor is not positive, so the pointer goes to 0. The move takes 1500 ms when animated and
     * 500 ms otherwise.
     */
    private fun animateIndicator(percentage: Int, animated: Boolean = false) {
        context?.let {
            val lineWidth = screenWidth - (StyleUtils.dpToPx(50, it) * 2)
            val adjustedPercentage = 1f - (percentage.toFloat() / 100f)
            if (adjustedPercentage > 0) {
                mRootView.ivIndicatorPointer.animate().translationX((lineWidth * adjustedPercentage) - (StyleUtils.dpToPx(2, it))).duration = if (animated) 1500 else 500
            } else {
                mRootView.ivIndicatorPointer.animate().translationX(0f).duration = if (animated) 1500 else 500
            }
        }
    }

    /**
     * Reads the streak back from the cache and shows its length as an inclusive id range; first 40
     * and last 44 give 5. With no cached streak, the count text is left as it was but made visible
     * again.
     */
    private fun refreshStreakUI() {
        mStreak = gearDropCacheManager.getGearDropStreak()
        mRootView.tvStreakCount.alpha = 1f
        mStreak?.let {
            val streakCount = it.lastGearDropId - it.firstGearDropId + 1
            mRootView.tvStreakCount.text = "$streakCount"
        }
    }

    /**
     * Waits until the lifecycle is at least CREATED before building the dialog, and passes
     * mIsRankBetter to it exactly once. The hints button is forwarded to the host.
     */
    internal fun showImproveYourRankDialog() {
        lifecycleScope.launchWhenCreated {
            val dialog = GearDropRankDialog(requireContext(), mIsRankBetter)
            mIsRankBetter = false
            dialog.setCancelable(true)
            dialog.setListener(ImproveRankDialogListener(this@GearDropStandingsFragment))
            dialog.show()
        }
    }

    /**
     * Shows the rank info dialog once the lifecycle is at least CREATED. Only when
     * displayImproveYourRankDialog is true does dismissing it chain to the improve-your-rank
     * dialog; the info icon uses the default of false.
     */
    private fun launchRankInfoDialog(context: Context, displayImproveYourRankDialog: Boolean = false) {
        lifecycleScope.launchWhenCreated {
            val dialog = GearDropRankInfoDialog(context)
            dialog.setCancelable(true)
            dialog.setOnDismissListener {
                if (displayImproveYourRankDialog) {
                    showImproveYourRankDialog()
                }
            }
            dialog.show()
        }
    }

    /**
     * Shows a non-cancelable dialog only for the current drop outside its winner period, with the
     * drawer full screen and Field active. Its Okay button simulates a tap on the Me tab, which
     * switches back. The dialog is not shown once the activity is finishing.
     */
    private fun setLeaderBoardLockedDialog() {
        val cache = gearDropCacheManager.getGearDropCache()
        if (cache?.isInWinnerPeriod() == false && !mIsPastDropMode) {
            activity?.let { activity ->
                if (mDrawerState == DrawerState.FullScreen && mFieldSelected) {
                    val dialog = GearDropLeaderboardDialog(activity)
                    dialog.setCancelable(false)
                    dialog.setListener(object : GearDropLeaderboardDialog.Listener {
                        override fun onOkayPressed() {
                            mRootView.viewMe.callOnClick()
                        }
                    })

                    if (activity.isFinishing.not()) {
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Backs the Field list. items is mutated in place, and leaderboardLocked is passed to every
     * row bind.
     */
    private class GearDropRankAdapter(
        private var items: MutableList<GearDropRank>, private val userProfile: UserProfile?, var leaderboardLocked: Boolean
    ) : RecyclerView.Adapter<GearDropRankViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GearDropRankViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_gear_drop_rank, parent, false)
            return GearDropRankViewHolder(view)
        }

        override fun onBindViewHolder(holder: GearDropRankViewHolder, position: Int) {
            holder.bind(items[position], userProfile, leaderboardLocked)
        }

        override fun getItemCount() = items.size

        /**
         * Replaces all rows and the lock flag together, then redraws the whole list.
         */
        fun setItems(newItems: List<GearDropRank>, locked: Boolean) {
            this.leaderboardLocked = locked
            this.items.clear()
            this.items.addAll(newItems)
            notifyDataSetChanged()
        }

        /**
         * Empties the list while keeping the current lock flag.
         */
        fun reset() {
            this.items.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Contract the host implements. Heights are in pixels, because they are divided by the display
     * height in pixels.
     */
    interface Listener {
        fun getGearDropHeaderHeight(): Int
        /**
         * A non-null value when the view is created starts the fragment in past-drop mode for that
         * drop.
         */
        fun getPastGearDrop(): GearDropModel?
        fun onGearDropStandingsChangeState(state: DrawerState)
        fun onStreakInfoPressed()
        fun getBottomTabHeight(): Int
        /**
         * A value of 0 makes the current-drop screen prompt for a marker or show not
         * participating.
         */
        fun getPlacedMarkersCount(): Int
        fun launchGearDropHintsDialog()
    }

    /**
     * The two drawer positions; changeDrawerState maps each to a guideline percentage.
     */
    enum class DrawerState {
        Collapsed, FullScreen
    }

    companion object {
        const val TAG = "GearDropStandingsFragment"

        /**
         * Fallbacks passed through toPx when the host gives no height, also used for the standings
         * strip in the collapsed position.
         */
        const val DEFAULT_BOTTOM_NAV_BAR_HEIGHT = 72
        const val STANDINGS_HEADER_HEIGHT = 45
        const val GEAR_DROP_HEADER_HEIGHT = 60

        /**
         * Takes no arguments. The host configures the instance through setListener and
         * onMarkerAdded before its view is created.
         */
        fun newInstance(): GearDropStandingsFragment {
            return GearDropStandingsFragment()
        }
    }
}
