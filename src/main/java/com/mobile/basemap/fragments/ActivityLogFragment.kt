/*
 * Shows a scrolling feed of activity logs (photo, marker, track, rating and deleted rows) and
 * sends every user action on it to a presenter or to the host's listener. A presenter must be
 * handed in through setPresenter before the view is built. onViewCreated then reads the arguments
 * and subscribes the presenter, which calls back into initActivityLogs, onNextActivityLogsLoaded
 * and newLogsLoaded to fill the inner ActivityLogAdapter. Option, privacy, report and delete
 * dialogs all act on one remembered log and, for comment actions, one remembered comment, so each
 * launch method sets those fields first. Changes made elsewhere come back through the public add,
 * update and delete methods, which find the row by remote or local id and refresh it.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mobile.basemap.BaseMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.adapters.viewHolders.DeletedLogViewHolder
import com.mobile.basemap.adapters.viewHolders.LoadingFooterViewHolder
import com.mobile.basemap.adapters.viewHolders.MarkerLogViewHolder
import com.mobile.basemap.adapters.viewHolders.PhotoLogViewHolder
import com.mobile.basemap.adapters.viewHolders.RatingViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemLogTrackHolder
import com.mobile.basemap.adapters.viewHolders.UnknownLogViewHolder
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogCommentContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogCommentPresenter
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogLikeContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogLikePresenter
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.dialogs.DeleteContentConfirmationDialog
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.listeners.ActivityLogFragmentListener
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.TimeUtil

import kotlinx.android.synthetic.main.fragment_activity_log.view.*

import javax.inject.Inject

/**
 * Serves as the presenter's view, the swipe-refresh listener, the click listener for the
 * empty-journal links and the synthetic map click, and the listener for the privacy, log-options
 * and delete-confirmation dialogs.
 */
class ActivityLogFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ActivityLogContract.View,
        View.OnClickListener, PrivacySettingsFragment.UpdatePrivacyUIListener, NonPersonalLogOptionsFragment.LogOptionsListener,
        PersonalLogOptionsFragment.PersonalLogOptionsListener, DeleteContentConfirmationDialog.Listener {
    /**
     * Set only through setPresenter. onCreateView abandons the screen while it is still null, and
     * most actions are skipped when it is null.
     */
    private var mPresenter: ActivityLogContract.Presenter? = null
    /**
     * Rebuilt each time the likes screen is opened, pairing that screen with the presenter's data
     * model and the log's remote id.
     */
    private var mActivityLogLikePresenter: ActivityLogLikeContract.Presenter? = null
    /**
     * Rebuilt each time the comments screen is opened or a comment is edited, paired the same way
     * as the likes presenter.
     */
    private var mActivityLogCommentPresenter: ActivityLogCommentContract.Presenter? = null
    /**
     * Host callbacks, fetched by TAG in onAttach from a context that must implement
     * IFragmentListenerProvider.
     */
    private var mListener: IListener? = null
    /**
     * Built from the first batch of logs in initActivityLogs. Until then the public add, update
     * and delete methods do nothing.
     */
    private var mLogsAdapter: ActivityLogAdapter? = null
    /**
     * Created in onViewCreated. The scroll listener reads it to find the visible range.
     */
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    private var personalProfile: Boolean = false //when user view his own profile
    /**
     * While true, newer logs from a refresh are not inserted at the top, and the flag is passed on
     * to every row holder.
     */
    private var friendProfile: Boolean = false //when user view other user profile
    /**
     * Matched against each log's localId in initActivityLogs and reset to 0 after the first match,
     * so the jump happens only once.
     */
    private var startingItemId: Long = 0 //scroll if log is linked and located on another journal page
    /**
     * Used only when no cursor was given. A positive value looks up the stored log with this
     * remote id, and that log's display date becomes the cursor.
     */
    private var startingRemoteItemId: Long = 0 //default value for scrolling to and showing a specific log
    /**
     * Parsed with toLong() in onViewCreated, so a non-null value must hold only digits or a
     * NumberFormatException is thrown.
     */
    private var startingRemoteItemCursor: String?= null //Used to load more results in reference to the given log
    /**
     * When set, onViewCreated opens this log on the map through onClick, and onClick clears it
     * once the log is shown.
     */
    private var startingActivityLog: ActivityLog? = null
    /**
     * Set by every newInstance. It makes the first onViewCreated run the full setup and is then
     * cleared, so a rebuilt view repeats the setup only inside an ActivityLogContainerFragment.
     */
    var refreshView: Boolean = false
    /**
     * Read from SCREEN_REFRESH. When true, the refresh spinner is not shown at startup.
     */
    private var alreadyExecuted = false
    /**
     * Minimum item count before scrolling may request another page. It takes each batch's size
     * while more pages exist, otherwise DEFAULT_PAGE_SIZE.
     */
    private var pageSize = DEFAULT_PAGE_SIZE

    //endless recyclerview scrolling
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Requests the next page only when the user scrolls down, no load is running, the
        // presenter reports more pages and the last item is in view. For example, with pageSize
        // 10, 4 visible rows starting at position 6 and 10 items (the footer included), 4 + 6 >=
        // 10 and 10 >= 10, so loadNextPageOfItems runs. The totalItemCount >= pageSize test keeps
        // a list shorter than one page from triggering loads.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (mRecyclerViewLayoutManager == null) {
                return
            }
            if (mPresenter == null) return
            val visibleItemCount = mRecyclerViewLayoutManager!!.childCount
            val totalItemCount = mRecyclerViewLayoutManager!!.itemCount
            val firstVisibleItem = mRecyclerViewLayoutManager!!.findFirstVisibleItemPosition()
            if (!mPresenter!!.isLoading()) {
                if (dy > 0) {
                    if (mPresenter!!.hasMorePages()) {
                        // findFirstVisibleItemPosition returns -1 when nothing is laid out, and
                        // the firstVisibleItem >= 0 check rejects that case.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0
                                && totalItemCount >= pageSize) {
                            mPresenter!!.loadNextPageOfItems()
                        }
                    }
                }
            }
        }
    }
    /**
     * Filled in onCreate only when the application is BaseMap. Reading it before injection throws
     * UninitializedPropertyAccessException. It supplies species and weapon names for harvest photo
     * rows.
     */
    @Inject
    internal lateinit var harvestLogCacheManager: HarvestLogCacheManager

    /**
     * The log that the latest options, privacy or delete flow acts on. The dialog callbacks read
     * it later, after the dialog returns.
     */
    private var mActivityLog: ActivityLog? = null
    /**
     * Non-null only when the open options flow concerns a comment. onConfirmationDelete,
     * onDeletePostSuccess and onHideComment branch on it.
     */
    private var mComment: Comment? = null
    /**
     * The icon from the row that opened the privacy picker. savePrivacy swaps its image to match
     * the chosen level.
     */
    private var ivPrivacy: ImageView? = null


    /**
     * Kept so the open sheet can be dismissed after a save, an edit or a delete finishes.
     */
    private var privacySettingsFragment: PrivacySettingsFragment? = null
    private var personalLogOptionsFragment: PersonalLogOptionsFragment? = null
    private var nonPersonalLogOptionsFragment: NonPersonalLogOptionsFragment? = null
    private var reportThisLogFragment: ReportThisLogFragment? = null
    /**
     * Injected alongside harvestLogCacheManager. It holds the journal setup state, the profile
     * names, the rating counters and the marker types.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel
    /**
     * When true, the adapter shows the rating row at position 0.
     */
    private var shouldShowRating = false


    /**
     * Taken from the context in onAttach. It receives taps on the people link of the empty
     * journal.
     */
    private var emptyJournalListener: EmptyJournalListener? = null
    interface EmptyJournalListener {
        fun onFriendListClick(v: View)
    }

    /**
     * Injection happens here, before any view exists, so both injected fields are ready when
     * onViewCreated checks the rating counters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = activity?.application
        if (app is BaseMap) {
            app.netComponent?.inject(this)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without a presenter there is nothing to load, so the host is asked to pop this fragment
        // and no view is returned. Android then skips onViewCreated.
        if (mPresenter == null) {
            mListener?.popBackStackFragmentInclusive()
            return null
        }
        return inflater.inflate(R.layout.fragment_activity_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs when refreshView is set or when the fragment sits inside an
        // ActivityLogContainerFragment.
        if (refreshView || parentFragment != null && parentFragment is ActivityLogContainerFragment) {
            refreshView = false
            mRecyclerViewLayoutManager = LinearLayoutManager(context)
            requireView().rvLogs.layoutManager = mRecyclerViewLayoutManager

            // Missing keys read back as false, 0 or null, so each newInstance variant stores only
            // what it needs.
            arguments?.let {
                alreadyExecuted = it.getBoolean(SCREEN_REFRESH)
                startingItemId = it.getLong(ARG_STARTING_ITEM_ID)
                startingRemoteItemId = it.getLong(ARG_STARTING_REMOTE_ITEM_ID)
                startingRemoteItemCursor = it.getString(ARG_STARTING_REMOTE_ITEM_CURSOR)
                friendProfile = it.getBoolean(FRIEND_PROFILE)
                personalProfile = it.getBoolean(PERSONAL_PROFILE)
                startingActivityLog = it.getParcelable(ARG_STARTING_ACTIVITY_LOG)
            }
            requireView().swipe_container?.setOnRefreshListener(this)
            if (!alreadyExecuted) showRefreshing()
            // Outside isIgaapBuild builds, the rating row is shown when either the day trigger is
            // set or the session count equals NUM_OF_SESSIONS (5), and shouldShowRating() also
            // agrees. Showing it resets the session count, the hidden flag and the day trigger, so
            // the row is not offered again at once.
            if (!BaseMap.isIgaapBuild()) {
                if (basemapDataModel.shouldShowRatingFromDays() ||
                        basemapDataModel.ratingSessionCount == NUM_OF_SESSIONS) {
                    if (basemapDataModel.shouldShowRating()) {
                        shouldShowRating = true
                        basemapDataModel.setRatingSessionCount(0) //clear
                        basemapDataModel.setRatingHiddenVisibility(false) //clear
                        basemapDataModel.setShowRatingFromDays(false) //clear
                    } else {
                        shouldShowRating = false
                    }
                } else {
                    shouldShowRating = false
                }
            }
            // Chooses where the feed starts. An explicit cursor is raised by 10000 before
            // subscribing ("500" becomes "10500"). Otherwise a positive remote id is looked up,
            // and its display date in UTC ticks becomes the cursor. Otherwise subscribe is called
            // with no cursor.
            val remoteItemCursor = startingRemoteItemCursor
            if (remoteItemCursor != null) {
                mPresenter?.subscribe((remoteItemCursor.toLong() + 10000L).toString())
            } else if (startingRemoteItemId > 0) {
                // If the lookup finds no stored log, the cursor stays null and subscribe receives
                // null.
                startingRemoteItemCursor = null
                mPresenter?.dataModel?.getLogEntryByRemoteId(startingRemoteItemId)?.let {
                    startingRemoteItemCursor = TimeUtil.getUTCTicks(it.displayDate).toString()
                }
                mPresenter?.subscribe(startingRemoteItemCursor)
            } else {
                mPresenter?.subscribe()
            }
        }
        // Inside a FriendProfileFragment, the view is detached from any parent it already has.
        if (parentFragment != null && parentFragment is FriendProfileFragment) {
            if (view.parent != null) {
                val viewGroup = view.parent as ViewGroup
                viewGroup.removeView(view)
            }
        }
        // A plain View with the profile-click id and the starting log in its tag lets the normal
        // onClick path open that log on the map, including its journal-setup check.
        if (context != null && startingActivityLog != null) {
            val clickView = View(context)
            clickView.id = R.id.llUserProfileClickRegion
            clickView.tag = startingActivityLog
            onClick(clickView)
        }
    }


    /**
     * The presenter stays subscribed until the fragment itself is destroyed, not merely its view.
     * The spinner is stopped first while the view may still exist.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.swipe_container?.isRefreshing = false
        mPresenter?.unsubscribe()
    }

    /**
     * Posting delays the change until the SwipeRefreshLayout has been laid out. Nothing happens
     * when the layout has no swipe_container, or when the view is gone by then.
     */
    private fun showRefreshing() {
        requireView().swipe_container ?: return
        requireView().swipe_container.post { view?.swipe_container?.isRefreshing = true }
    }

    /**
     * The cast throws ClassCastException if the presenter does not implement
     * ActivityLogContract.Presenter.
     */
    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        this.mPresenter = presenter as ActivityLogContract.Presenter
    }

    /**
     * Only stops the spinner, and only while the fragment is attached.
     */
    override fun onNetworkError(throwable: Throwable) {
        if (isAdded && view?.swipe_container != null) {
            view?.swipe_container?.isRefreshing = false
        }
    }

    override fun onNetworkActionError(throwable: Throwable) {
        BaseMapToast.makeText(context, getString(R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT)
    }

    /**
     * Builds a fresh adapter over the given list. A null or empty list first reveals one
     * empty-state panel: the friend panel first, then the personal panel, then the general panel,
     * whose two links lead to onClick.
     */
    override fun initActivityLogs(activityLogList: MutableList<ActivityLog>?, hasMoreContent: Boolean) {
        var activityLogs = activityLogList
        if (activityLogs == null || activityLogs.size == 0) {
            activityLogs = ArrayList()
            when {
                friendProfile -> view?.rlNoLogsFriendView?.visibility = View.VISIBLE
                personalProfile -> {
                    view?.rlNoPersonalLogs?.visibility = View.VISIBLE
                    view?.rlNoPersonalLogs?.setOnClickListener(null)
                }
                else -> {
                    view?.rlNoLogs?.visibility = View.VISIBLE
                    view?.tvActivities?.setOnClickListener(this)
                    view?.tvPeople?.setOnClickListener(this)
                }
            }
        }
        // For example, a first batch of 20 logs with more content sets pageSize to 20, so paging
        // waits until at least 20 items are present.
        pageSize = if (hasMoreContent) activityLogs.size else DEFAULT_PAGE_SIZE
        view?.swipe_container?.isRefreshing = false
        // With no presenter, no adapter is built and the list keeps whatever adapter it already
        // had.
        // The adapter refuses an empty list: an empty feed keeps its empty-state panel instead.
        mPresenter?.takeIf { activityLogs.isNotEmpty() }?.let {
            mLogsAdapter = ActivityLogAdapter(activityLogs, it)
        }
        mLogsAdapter?.let {
            it.setHasMoreContent(hasMoreContent)
        }
        view?.rvLogs?.adapter = mLogsAdapter
        view?.rvLogs?.removeOnScrollListener(recyclerViewOnScrollListener)
        view?.rvLogs?.addOnScrollListener(recyclerViewOnScrollListener)

        // The return inside forEachIndexed leaves initActivityLogs itself. Only the first match
        // scrolls, and startingItemId is zeroed so later batches do not jump again.
        if (startingItemId > 0) {
            //scroll to the item from the list
            activityLogs.forEachIndexed { index, activityLog ->
                if (startingItemId == activityLog.localId) {
                    view?.rvLogs?.scrollToPosition(index + (mLogsAdapter?.ratingRow ?: 0))
                    startingItemId = 0
                    return //consumed
                }
            }
        }
    }
    /**
     * Shares the log from the latest options flow. It does nothing without that log or without a
     * hosting activity.
     */
    private fun openSaveAndShare() {
        mActivityLog?.let {
            val next = SaveAndShareFragment.newInstance(it)
            next.setListener(mSaveAndShareListener)
            val fm = activity?.supportFragmentManager ?: return
            val ft = fm.beginTransaction() ?: return
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)?.
                    replace(R.id.flFullScreenFragmentContainer, next, "LikedByFragment")?.addToBackStack("SaveAndShareFragment")?.commit()
        }
    }

    /**
     * Older pages are appended to the end of the list. If the first page never built an adapter,
     * this batch becomes the first page.
     */
    override fun onNextActivityLogsLoaded(latestLogs: MutableList<ActivityLog>?, hasMoreContent: Boolean) {
        if (latestLogs == null) return
        pageSize = if (hasMoreContent) latestLogs.size else DEFAULT_PAGE_SIZE
        if (mLogsAdapter == null) {
            initActivityLogs(latestLogs, hasMoreContent)
        } else {
            mLogsAdapter?.setHasMoreContent(hasMoreContent)
            mLogsAdapter?.appendOlderLogs(latestLogs)

        }
    }

    /**
     * Always stops the spinner. Newer logs go to the top, and the list jumps to position 0 so they
     * are seen. On a friend profile they are dropped.
     */
    override fun newLogsLoaded(latestLogs: List<ActivityLog>?) {
        view?.swipe_container?.isRefreshing = false
        if (latestLogs == null) {
            return
        }

        if (!friendProfile) {
            mLogsAdapter?.insertLatestLogs(latestLogs)
            if (!latestLogs.isEmpty()) {
                view?.rvLogs?.scrollToPosition(0)
            }
        }
    }

    /**
     * Opening comments needs finished journal setup and both profile names, otherwise the journal
     * setup screen opens instead. The comment presenter is built right after the commit, with the
     * new screen as its view and the log's remote id narrowed by toInt(), which keeps only its low
     * 32 bits.
     */
    override fun launchCommentFragment(activityLog: ActivityLog) {
        if (basemapDataModel.loadJournalSetupState() && basemapDataModel.profile.firstName !=null &&
                basemapDataModel.profile.lastName != null) {
            val fragment = LogCommentsFragment.newInstance(true, 0, activityLog, friendProfile)
            activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right)?.
                    replace(R.id.flFullScreenFragmentContainer, fragment, "LogCommentsFragment")?.addToBackStack("LogCommentsFragment")?.commit()
            mPresenter?.let {
                mActivityLogCommentPresenter = ActivityLogCommentPresenter(it.dataModel, fragment,
                        activityLog.remoteId.toInt())
            }
        }else{
            mListener?.launchJournalSetupActivity()
        }
    }

    /**
     * Uses the same gate and presenter pairing as launchCommentFragment, applied to the likes
     * list.
     */
    override fun launchLikesFragment(activityLog: ActivityLog) {
        if (basemapDataModel.loadJournalSetupState() && basemapDataModel.profile.firstName !=null &&
                basemapDataModel.profile.lastName != null) {
            val fragment = LikedByFragment.newInstance(true, 0, activityLog)
            activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
           R.anim.enter_from_left, R.anim.exit_to_right)?.
            replace(R.id.flFullScreenFragmentContainer, fragment, "LikedByFragment")?.addToBackStack("LikedByFragment")?.commit()

            mPresenter?.let {
                mActivityLogLikePresenter = ActivityLogLikePresenter(it.dataModel, fragment,
                        activityLog.remoteId.toInt())
            }
        }else{
            mListener?.launchJournalSetupActivity()
        }
    }

    override fun setJournalSetupComplete() {
    }

    /**
     * Both counts are saved to the presenter's data model, and nothing happens without a
     * presenter.
     */
    override fun receivedFollowingCount(count: Int) {
        mPresenter?.dataModel?.saveFollowingCount(count)
    }

    override fun receivedFollowersCount(count: Int) {
        mPresenter?.dataModel?.saveFollowersCount(count)
    }

    /**
     * Pull-to-refresh reloads through the presenter. The spinner is stopped by newLogsLoaded,
     * initActivityLogs or onNetworkError.
     */
    override fun onRefresh() {
        mPresenter?.loadActivityLogs()
    }

    /**
     * Forwards setup to the host. Teardown forwards fromProfile together with null as the log id.
     */
    private val mSaveAndShareListener: SaveAndShareFragment.SaveAndShareListener = object : SaveAndShareFragment.SaveAndShareListener {
        override fun onSaveAndShareFragmentSetup() {
            mListener?.onSaveAndShareFragmentSetup()
        }

        override fun onTearDownSaveAndShareFragment(activityLogId: Long?, fromProfile: Boolean) {
            mListener?.onTearDownSaveAndShareFragment(null, fromProfile)
        }
    }


    /**
     * All three share actions open the same save-and-share screen for mActivityLog.
     */
    override fun onSharePhoto() {
        openSaveAndShare()
    }

    override fun onShareTrack() {
        openSaveAndShare()
    }

    override fun onShareMarker() {
        openSaveAndShare()
    }

    override fun onFollowActivitiesChangeFinished() {
    }

    /**
     * Every click is gated by finished journal setup and both profile names. Otherwise journal
     * setup is launched and nothing else happens.
     */
    override fun onClick(view: View) {
        if (basemapDataModel.loadJournalSetupState() && basemapDataModel.profile.firstName !=null &&
                basemapDataModel.profile.lastName != null) {
            when {
                view.id == R.id.tvActivities -> launchActivitiesFragment()
                view.id == R.id.tvPeople -> emptyJournalListener?.onFriendListClick(view)
                view.id == R.id.llUserProfileClickRegion || view.id == R.id.ivViewOnMap -> {
                    val activityLog = view.tag as ActivityLog
                    //hide zoom action for tracks with no trackpoints
                    if (activityLog.logType == 3) {
                        // For type 3 logs, the first measurement's geoJson must be non-empty.
                        // Otherwise the click is ignored and startingActivityLog stays set.
                        val trackpoint = activityLog.measurements[0].geoJson
                        if (trackpoint == null || trackpoint.isEmpty()) {
                            return
                        }
                    }
                    // A missing presenter counts as not the current user. For the user's own log,
                    // the map zooms before the log is shown on it.
                    val isCurrentUser = mPresenter?.isCurrentUser(activityLog.userId) ?: false
                    if (isCurrentUser) {
                        mListener?.zoomToMyOwnLogOnTheMap()
                    }
                    mListener?.onViewActivityLogOnMapClick(activityLog, isCurrentUser)
                    startingActivityLog = null //clear!
                }
                // Any other view tagged with a BaseMapUser opens that user's profile from the
                // journal, with no starting cursor.
                view.tag is BaseMapUser -> {
                    mListener?.onBasemapUserProfileClick(view.tag as BaseMapUser, true, null)
                }
            }
        }else{
            mListener?.launchJournalSetupActivity()
        }
    }


    /**
     * Remembers the log and its icon for savePrivacy. It returns silently when the fragment has no
     * fragment manager.
     */
    override fun launchPrivacySettingsFragment(privacy: Int, activityLog: ActivityLog, iv: ImageView, objectType: Int) {
        mActivityLog = activityLog
        ivPrivacy = iv
        val fm: FragmentManager? = fragmentManager ?: return
        privacySettingsFragment = PrivacySettingsFragment.newInstance(privacy, objectType)
        privacySettingsFragment?.setListener(this)
        privacySettingsFragment?.show(fm!!, "privacy")
    }

    override fun launchMarkerDetailsWithWeather(activityLog: ActivityLog, myPost: Boolean) {
        mListener?.onMoreInfoClickFromFeed(activityLog, myPost)
    }

    override fun launchPhotoDetailsWithWeather(activityLog: ActivityLog, myPost: Boolean) {
        mListener?.onMoreInfoClickFromFeed(activityLog, myPost)
    }

    override fun launchTrackDetailsWithWeather(activityLog: ActivityLog, myPost: Boolean) {
        mListener?.onMoreInfoClickFromFeed(activityLog, myPost)
    }

    /**
     * launch personal log options fragment for options like deleting and editing a log
     */
    override fun launchPersonalLogOptionsFragment(activityLog: ActivityLog) {
        mActivityLog = activityLog
        // Clearing mComment marks the flow as log-level, so a later delete or report acts on the
        // log and not on a leftover comment.
        mComment = null
        val fm: FragmentManager? = fragmentManager ?: return
        personalLogOptionsFragment = PersonalLogOptionsFragment.newInstance(mActivityLog)
        // The target fragment lets the sheet reach this fragment through getTargetFragment. The
        // request code 1 is never checked here.
        personalLogOptionsFragment?.setTargetFragment(this, 1)
        personalLogOptionsFragment?.show(fm!!, "personal_log_options")
    }
/**
       * show options for non-personal logs
       */
    override fun launchNonPersonalLogOptionsFragment(activityLog: ActivityLog) {
        mActivityLog = activityLog
        mComment = null
        val fm: FragmentManager? = fragmentManager ?: return
        nonPersonalLogOptionsFragment = NonPersonalLogOptionsFragment.newInstance(mActivityLog)
        nonPersonalLogOptionsFragment?.setTargetFragment(this, 1)
        nonPersonalLogOptionsFragment?.show(fm!!, "non_personal_log_options")
    }

    override fun launchPersonalLogOptionsFragment(activityLog: ActivityLog, comment: Comment) {
        // Setting mComment makes delete, hide, edit and report act on this comment within its log.
        mComment = comment
        mActivityLog = activityLog
        val fm: FragmentManager? = fragmentManager ?: return
        personalLogOptionsFragment = PersonalLogOptionsFragment.newInstance(mActivityLog, comment)
        personalLogOptionsFragment?.setTargetFragment(this, 1)
        personalLogOptionsFragment?.show(fm!!, "personal_log_options")
    }

    override fun launchNonPersonalLogOptionsFragment(activityLog: ActivityLog, comment: Comment) {
        mComment = comment
        mActivityLog = activityLog
        val fm: FragmentManager? = fragmentManager ?: return
        nonPersonalLogOptionsFragment = NonPersonalLogOptionsFragment.newInstance(mActivityLog, comment)
        nonPersonalLogOptionsFragment?.setTargetFragment(this, 1)
        nonPersonalLogOptionsFragment?.show(fm!!, "non_personal_log_options")
    }
    /**
     * report this log option
     */
    override fun reportThisLogClick() {
        // Reports the remembered log with no comment.
        val fm: FragmentManager? = fragmentManager ?: return
        reportThisLogFragment = ReportThisLogFragment.newInstance(mActivityLog)
        reportThisLogFragment?.setTargetFragment(this, 1)
        reportThisLogFragment?.show(fm!!, "report_log")
    }
    /**
     * report this user click
     */
    override fun reportThisUserClick() {
        val fm: FragmentManager? = fragmentManager ?: return
        // Also passes mComment, which is null after a log-level options flow.
        reportThisLogFragment = ReportThisLogFragment.newInstance(mActivityLog, mComment)
        reportThisLogFragment?.setTargetFragment(this, 1)
        reportThisLogFragment?.show(fm!!, "report_log")
    }
    /**
     * show dialog to delete the log
     */

    override fun launchConfirmationDeleteDialog() {
        // Log and comment deletion share this dialog and its code. onConfirmationDelete decides
        // which one runs by checking mComment.
        val fm: FragmentManager? = fragmentManager ?: return
        val dialog = DeleteContentConfirmationDialog.newInstance(4102,
                    getString(R.string.are_you_sure_you_want_to_delete), getString(R.string.this_log),
                    getString(R.string.cancel), getString(R.string.DELETE))
            dialog.setTargetFragment(this, 1)
            dialog.show(fm!!, "DeleteContentConfirmationDialog")
    }

    override fun launchConfirmationDeleteCommentDialog() {
        val fm: FragmentManager? = fragmentManager ?: return
        val dialog =  DeleteContentConfirmationDialog.newInstance(4102,
                    getString(R.string.are_you_sure_you_want_to_delete), getString(R.string.this_comment),
                    getString(R.string.cancel), getString(R.string.DELETE))
            dialog.setTargetFragment(this, 1)
            dialog.show(fm!!, "DeleteContentConfirmationDialog")
    }

    /**
     * Cancelling changes nothing, and mActivityLog and mComment stay set.
     */
    override fun onConfirmationCancel() {
    }

    /**
     * For the user's own comment, the stored copy supplies its localId and, when the comment's own
     * remote id is 0 or less, its remote id. A toast is shown when neither id is positive. For
     * example, a comment with remoteId 0 whose stored copy has 57 is deleted as 57. With no stored
     * copy, or for someone else's comment, the comment's own remote id is sent as is.
     */
    override fun onConfirmationDelete() {
        val presenter = mPresenter ?: return
        val ctx = context ?: return
        if (mComment != null) {
            if (presenter.isCurrentUser(mComment!!.commenterId)) {
                val localComment = presenter.dataModel.getCommentByComment(mComment)
                if (localComment != null) {
                    mComment!!.localId = localComment.localId
                    var remoteId = mComment!!.remoteId
                    if (remoteId <= 0) remoteId = localComment.remoteId
                    if (remoteId > 0) {
                        presenter.deleteComment(remoteId, localComment)
                    } else {
                        BaseMapToast.makeText(ctx, R.string.problem_during_deleting_comment, Toast.LENGTH_LONG)
                    }
                } else {
                    mPresenter?.deleteComment(mComment!!.remoteId, mComment)
                }

            } else {
                presenter.deleteComment(mComment!!.remoteId, mComment)
            }
        } else if (mActivityLog != null) {
            // Log deletion needs a stored copy. The log's remote id is used unless it is 0 or
            // less, in which case the stored one is used, and a toast reports failure when neither
            // is positive.
            val localLog = presenter.dataModel.getLogEntryByLog(mActivityLog)
            var remoteId = mActivityLog!!.remoteId
            if (localLog != null) {
                if (remoteId <= 0) remoteId = localLog.remoteId
                if (remoteId > 0) {
                    presenter.deleteActivityLog(remoteId, localLog)
                } else {
                    BaseMapToast.makeText(ctx, R.string.problem_during_deleting_log, Toast.LENGTH_LONG)
                }
            } else {
                BaseMapToast.makeText(ctx, R.string.problem_during_deleting_log, Toast.LENGTH_LONG)
            }

        }
    }

    /**
     * Tells the host which comment or log went away, then closes any options sheet still visible.
     * Without a context nothing happens, not even the dismissal.
     */
    override fun onDeletePostSuccess() {
        val ctx = context ?: return
        if (mComment != null) {
            if (mActivityLog != null) {
                mListener?.deleteComment(mActivityLog!!.remoteId, mActivityLog!!.localId, mComment!!)
                BaseMapToast.makeText(ctx, R.string.this_comment_has_been_deleted, Toast.LENGTH_LONG)
            }

        } else {
            if (mActivityLog != null) {
                mListener?.deleteActivityLog(mActivityLog!!.remoteId, mActivityLog!!.localId)
            }
        }
        if (personalLogOptionsFragment != null) {
            if (personalLogOptionsFragment!!.isVisible) {
                personalLogOptionsFragment?.dismiss()
            }
        }
        if (nonPersonalLogOptionsFragment != null) {
            if (nonPersonalLogOptionsFragment!!.isVisible) {
                nonPersonalLogOptionsFragment?.dismiss()
            }
        }
    }

    /**
     * Hides or reveals the remembered comment inside its log's row. It needs a comment, a log and
     * an adapter.
     */
    override fun onHideComment(hide: Boolean) {
        if (mComment != null) {
            if (mLogsAdapter == null ) {
                return
            }
            if (mActivityLog != null) {
                mLogsAdapter?.hideComment(mActivityLog!!.remoteId, mActivityLog!!.localId, mComment!!, hide)
            }
        }
    }
    /**
     * Resolves the stored log, then the map object behind it, and hands that object to the
     * matching host editor. A MarkerWrapper yields its marker, an image with a non-zero huntTypeId
     * goes to the harvest editor and other images to the image editor, and a track goes to the
     * track editor. Any other object type only closes the sheet.
     */
    override fun showEditLogFragment() {
        val presenter = mPresenter ?: return
        val activityLog = mActivityLog ?: return
        val localLog = presenter.dataModel.getLogEntryByLog(activityLog)
        if (localLog != null) {
            val baseMapObject = presenter.dataModel.getBaseMapObjectByActivityLog(localLog)
            if (baseMapObject != null) {
                personalLogOptionsFragment?.dismiss()//close the options view explicitly
                if (baseMapObject is MarkerWrapper) {
                    mListener?.onEditLogMarker(baseMapObject.marker)

                } else if (baseMapObject is ImageModel) {
                    if (localLog.huntTypeId != 0) {
                        mListener?.onEditLogHarvest(baseMapObject)
                    } else {
                        mListener?.onEditLogImage(baseMapObject)
                    }
                } else if (baseMapObject is Track) {
                    mListener?.onEditLogTrack(baseMapObject)
                }

            } else {
                BaseMapToast.makeText(context, R.string.problem_during_opening_log_base, Toast.LENGTH_LONG)
            }
        } else {
            BaseMapToast.makeText(context, R.string.problem_during_opening_log, Toast.LENGTH_LONG)
        }
    }

    /**
     * Opens the comments screen in edit mode for mComment and pairs it with a new comment
     * presenter, as launchCommentFragment does. With no remembered log, the screen opens without a
     * presenter.
     */
    override fun showEditCommentFragment() {
        if (mComment != null) {
            personalLogOptionsFragment?.dismiss()
            val fragment = LogCommentsFragment.newInstance(true, 0, mActivityLog, friendProfile, mComment, true)
            activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right)?.
                    replace(R.id.flFullScreenFragmentContainer, fragment, "LogCommentsFragment")?.addToBackStack("LogCommentsFragment")?.commit()

            mPresenter?.let {
                mActivityLog?.let { activityLog ->
                    mActivityLogCommentPresenter = ActivityLogCommentPresenter(it.dataModel, fragment,
                        activityLog.remoteId.toInt())
                }
            }
        }
    }

    /**
     * Applies the chosen privacy to three copies: the in-memory log, the stored log entry found
     * through the map object, and the map object itself. Each is marked dirty, and the stored ones
     * are sent through updateServerObject. The content resolver is then told the log's uri
     * changed.
     */
    override fun savePrivacy(mSelectedPrivacy: Int) {
        mPresenter?.setCurrentPrivacy(mSelectedPrivacy)
        mActivityLog?.setDirty(1)
        mActivityLog?.setVisibilityId(mSelectedPrivacy)

        val baseMapObject: IBasemapObject? = mPresenter?.dataModel?.getBaseMapObjectByActivityLog(mActivityLog)
        // Without a map object, only the in-memory log and the icon change.
        if (baseMapObject != null) {
            val logEntry: ActivityLog? = mPresenter?.dataModel?.getLogEntry(baseMapObject)
            if (logEntry != null) {
                logEntry.setDirty(1)
                logEntry.setVisibilityId(mSelectedPrivacy)
                mPresenter?.updateServerObject(logEntry)
            }
            baseMapObject.setDirty(1)
            mPresenter?.updateServerObject(baseMapObject)
            mActivityLog?.let {
                activity?.application?.contentResolver?.notifyChange(it.uri, null)

            }
        }
        // A value of 3 shows the globe icon, 2 the half shield, and any other value the lock.
        when (mSelectedPrivacy) {
            3 -> ivPrivacy?.setImageResource(R.drawable.ic_globe_flat_solid_4f4f4f_svg)
            2 -> ivPrivacy?.setImageResource(R.drawable.ic_shield_half_solid_4f4f4f_svg)
            else -> ivPrivacy?.setImageResource(R.drawable.ic_lock_solid_4f4f4f_svg)
        }
        privacySettingsFragment?.dismiss()
    }

    /**
     * Opens without the journal-setup check that onClick applies, and with no back-stack name.
     */
    fun launchActivitiesFragment() {
        val fm = activity?.supportFragmentManager ?: return
        val ft = fm.beginTransaction() ?: return
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)?.
                replace(R.id.flFullScreenFragmentContainer, ActivitiesFragment.newInstance(), "ActivitiesFragment")?.addToBackStack(null)?.commit()
    }

    override fun launchJournalSetupActivity() {
        mListener?.launchJournalSetupActivity()
    }
    /**
     * These contract callbacks take no action on this screen.
     */
    override fun setActivities(activities: List<BasemapActivity>?) {
    }

    override fun setFollowActivity(activityId: Long) {
    }

    override fun setUnfollowActivity(activityId: Long) {
    }

    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
    }

    override fun setPrivacyUI(privacyID: Int) {
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
    }

    override fun onLocationLoaded(elevationMeters: Int) {
    }

    /**
     * These five methods let the host push changes into the list, and they do nothing before the
     * adapter exists. addComment only refreshes the log's row.
     */
    fun addComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
        mLogsAdapter?.let {
            it.updateActivityLog(activityLogId, activityLogLocalId, comment )
        }
    }

    fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mLogsAdapter?.let {
            it.deleteComment(activityLogId, activityLogLocalId, comment )
        }
    }

    fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mLogsAdapter?.let {
            it.updateComment(activityLogId, activityLogLocalId, comment )
        }
    }

    fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
        mLogsAdapter?.let {
            it.deleteActivityLog(activityLogId, activityLogLocalId )
        }
    }

    fun updateLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
        mLogsAdapter?.let {
            it.updateLikeOnActivityLog(activityLogId, activityLogLocalId, userLiked, likeCount)
        }
    }

    /**
     * Holds the caller's list itself, not a copy, and adds one footer row after the last log and,
     * while shouldShowRating is true when it is built, one rating row before the first. Row
     * types are -1 for the footer, -3 for deleted, 7 for rating, and otherwise the log's logType:
     * 1 is a photo, 2 a marker, -2 an unknown-log holder, and anything else a track holder.
     */
    inner class ActivityLogAdapter(activityLogs: MutableList<ActivityLog>?, val presenter: ActivityLogContract.Presenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val activityLogs: MutableList<ActivityLog>
        private val FOOTER: Int = -1
        private val DELETED: Int = -3
        val ratingRow: Int = if (shouldShowRating) 1 else 0
        var mHasMoreContent = true
        init {
            // A null or empty list throws IllegalStateException, so the adapter may only be built
            // with at least one log.
            if (activityLogs == null || activityLogs.size == 0) {
                throw IllegalStateException("CREATE the UX for users that don't have LOGS yet!!!!")
            }
            this.activityLogs = activityLogs
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            when (viewType) {
                DELETED -> {
                    val inflater = LayoutInflater.from(context)
                    viewHolder = DeletedLogViewHolder(inflater, viewGroup)
                }
                FOOTER -> {
                    val inflater = LayoutInflater.from(context)
                    viewHolder = LoadingFooterViewHolder(inflater, viewGroup)
                }
                -2 -> {
                    val inflater = LayoutInflater.from(context)
                    viewHolder = UnknownLogViewHolder(inflater, viewGroup)
                }
                7 -> {
                    val rating = LayoutInflater.from(context).inflate(R.layout.recyclerview_rating_item, viewGroup, false)
                    viewHolder = RatingViewHolder(rating, mListener)
                }
                1 -> {
                    val photo = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_log_photo, viewGroup, false)
                    viewHolder = PhotoLogViewHolder(presenter, photo, friendProfile)
                }
                2 -> {
                    val marker = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_log_marker, viewGroup, false)
                    viewHolder = MarkerLogViewHolder(presenter, marker, mListener, friendProfile)
                }
                else -> {
                    val track = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_log_track, viewGroup, false)
                    viewHolder = RecyclerViewItemLogTrackHolder(presenter, track, friendProfile)
                }
            }
            return viewHolder
        }

        /**
         * Order matters. The footer check comes first because its position has no log to read, and
         * the rating row, when there is one, sits at position 0 ahead of the logs.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == activityLogs.size + ratingRow -> FOOTER
                position == 0 && ratingRow == 1 -> 7
                "deleted" == activityLogs[position - ratingRow].action -> DELETED
                else -> activityLogs[position - ratingRow].logType
            }
        }

        /**
         * Calls getItemViewType again so each branch can cast the holder that onCreateViewHolder
         * made for that type.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == 3) {
                (viewHolder as RecyclerViewItemLogTrackHolder).bind(activityLogs[position - ratingRow], this@ActivityLogFragment)
            } else if (itemViewType == 1) {
                val photoHolder = viewHolder as PhotoLogViewHolder
                val log = activityLogs[position - ratingRow]
                // A huntTypeId of 0 marks a plain photo, and any other value binds harvest
                // details.
                if (log.huntTypeId == 0) {
                    photoHolder.bind(log, this@ActivityLogFragment)
                } else {
                    // prefer the names sent with the log, fall back to the harvest cache
                    val species = log.species
                    val speciesName = if (species != null) {
                        species.name
                    } else {
                        // When neither the log nor the harvest cache knows the species, an empty
                        // name is bound. The weapon below works the same way.
                        val harvestSpecies: SpeciesType? = harvestLogCacheManager.getHarvestSpeciesById(log.speciesId)
                        harvestSpecies?.name ?: ""
                    }
                    val weapon = log.weapon
                    val weaponName = if (weapon != null) {
                        weapon.name
                    } else {
                        val harvestWeapon: Trap? = harvestLogCacheManager.getHarvestWeaponById(log.weaponId)
                        harvestWeapon?.name ?: ""
                    }
                    photoHolder.bind(log, this@ActivityLogFragment, log.state, speciesName, weaponName)
                }
            } else if (itemViewType == 2) {
                // Marker rows read their first marker, so a type 2 log must carry at least one.
                // Its type id is widened to Long for the lookup.
                val markerModel = activityLogs[position - ratingRow].markers[0]
                val markerType: MarkerType? = basemapDataModel.getMarkerType(markerModel.markerTypeId.toLong())
                (viewHolder as MarkerLogViewHolder).bind(activityLogs[position - ratingRow], markerType, this@ActivityLogFragment)
            } else if (itemViewType == FOOTER) {
                (viewHolder as LoadingFooterViewHolder).bind(mHasMoreContent)
            } else if (itemViewType == DELETED) {
                (viewHolder as DeletedLogViewHolder).bind()
            } else if (itemViewType == 7) {
                (viewHolder as RatingViewHolder).bind()
            }
        }

        /**
         * One more than the number of logs for the footer, so the list always has a footer row,
         * and one more again for the rating row.
         */
        override fun getItemCount(): Int {
            return activityLogs.size + 1 + ratingRow // 1 -footer
        }

        /**
         * For example, 3 new logs placed before 10 shift the old rows to positions 3 to 12 and the
         * footer to 13.
         */
        fun insertLatestLogs(latestLogs: List<ActivityLog>) {
            if (!latestLogs.isNullOrEmpty()) {
                activityLogs.addAll(0, latestLogs)
                if (mLogsAdapter != null) {
                    mLogsAdapter?.notifyItemRangeInserted(ratingRow, latestLogs.size)
                }
            }
        }

        /**
         * positionStart is the footer's old position. For example, 10 logs plus 5 older ones fill
         * positions 10 to 14 and push the footer to 15.
         */
        fun appendOlderLogs(latestLogs: List<ActivityLog>) {
            if (!latestLogs.isNullOrEmpty()) {
                val positionStart: Int = activityLogs.size + ratingRow
                activityLogs.addAll(latestLogs)
                if (mLogsAdapter != null) {
                    mLogsAdapter?.notifyItemRangeInserted(positionStart, latestLogs.size)
                }
            }
        }

        fun setHasMoreContent(hasMoreContent: Boolean) {
            mHasMoreContent = hasMoreContent
        }

        /**
         * Each lookup below picks the first log whose nonzero remote id or nonzero local id
         * matches. A zero id never matches, and with no match nothing changes. position is that
         * log's row.
         */
        fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                // Marking the action makes the row rebind as the deleted placeholder instead of
                // being removed, so other positions stay the same.
                it.setAction("deleted")
                notifyItemChanged(position)
            }
        }

        /**
         * Only refreshes the row, which redraws from the log object already in the list.
         */
        fun updateActivityLog(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                notifyItemChanged(position)
            }
        }

        fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                // Comments match by nonzero remote id, or by the passed comment's localObjectId
                // against the stored localId. Only the first match is marked, and the row
                // refreshes even when none matched.
                for (comm in it.comments.results) {
                    if ((comment.remoteId != 0L && comment.remoteId == comm.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == comm.localId)) {
                        comm.setAction("deleted")
                        break
                    }
                }
                notifyItemChanged(position)
            }
        }

        fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                for (comm in it.comments.results) {
                    if ((comment.remoteId != 0L && comment.remoteId == comm.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == comm.localId)) {
                        // Only the text is copied, and the stored comment's other fields stay as
                        // they were.
                        comm.comment = comment.comment
                        break
                    }
                }
                notifyItemChanged(position)
            }
        }

        fun hideComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment, hide: Boolean) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                for (comm in it.comments.results) {
                    if ((comment.remoteId != 0L && comment.remoteId == comm.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == comm.localId)) {
                        // Sets isHide on the stored comment, then the row is rebound.
                        comm.isHide = hide
                        break
                    }
                }
                notifyItemChanged(position)
            }
        }

        /**
         * Only refreshes the matching row.
         */
        fun updateLikeOnActivityLog(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
            var activityLog: ActivityLog? = null
            var position = ratingRow
            for (log in activityLogs) {
                if ((activityLogId != 0L && activityLogId == log.remoteId) ||
                        (activityLogLocalId != 0L && activityLogLocalId == log.localId)) {
                    activityLog = log
                    break
                }
                position++
            }
            activityLog?.let {
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Implemented by the host and fetched in onAttach. This fragment calls it for editing,
     * deleting, showing logs on the map, opening profiles, sharing, journal setup and leaving the
     * screen.
     */
    interface IListener {
        fun onEditLogMarker(markerModel: MarkerModel?)
        fun onEditLogImage(imageModel: ImageModel?)
        fun onEditLogHarvest(imageModel: ImageModel?)
        fun onEditLogTrack(track: Track?)
        fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long)
        fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment)
        fun onViewActivityLogOnMapClick(activityLog: ActivityLog, myPost: Boolean)
        fun zoomToMyOwnLogOnTheMap()
        fun onMoreInfoClickFromFeed(activityLog: ActivityLog, myPost: Boolean)
        fun onBasemapUserProfileClick(baseMapUser: BaseMapUser, openedFromJournal: Boolean,
                                      startingItemRemoteCursor: String?)
        fun onDeleteMarker(clusterItem: BaseMapClusterItem)
        fun onSaveAndShareFragmentSetup()
        fun onTearDownSaveAndShareFragment(activityLogId: Long?, fromProfile: Boolean)
        fun onLaunchInstabug()
        fun launchRating()
        fun doNotShowRatingAgain()
        fun delete(fileUri: Uri)
        fun launchJournalSetupActivity()
        fun popBackStackFragmentInclusive()
    }
    companion object {

        //region Static Variables
        val TAG = "ActivityLogFragment"
        /**
         * Argument keys written by newInstance and read back in onViewCreated.
         */
        val SCREEN_REFRESH = "screen_refresh"
        val ARG_STARTING_ITEM_ID = "arg_starting_item_id"
        val ARG_STARTING_REMOTE_ITEM_ID = "arg_starting_remote_item_id"
        val ARG_STARTING_REMOTE_ITEM_CURSOR = "arg_starting_remote_item_cursor"
        val ARG_STARTING_ACTIVITY_LOG = "arg_starting_activity_log"
        val FRIEND_PROFILE = "friend_profile"
        val PERSONAL_PROFILE = "personal_profile"
        /**
         * Used as pageSize whenever the last batch reported no more content.
         */
        private val DEFAULT_PAGE_SIZE = 10
        //endregion

        val NUM_OF_SESSIONS = 5

        /**
         * hide is stored under SCREEN_REFRESH and, when true, suppresses the startup spinner.
         * Every variant sets refreshView so the first onViewCreated runs the setup.
         */
        fun  newInstance(hide: Boolean, friendProfile: Boolean, personalProfile: Boolean): ActivityLogFragment {
            val fragment = ActivityLogFragment()
            val args = Bundle()
            args.putBoolean(SCREEN_REFRESH, hide)
            args.putBoolean(FRIEND_PROFILE, friendProfile)
            args.putBoolean(PERSONAL_PROFILE, personalProfile)
            fragment.refreshView = true
            fragment.arguments = args
            return fragment
        }

        /**
         * A null cursor is left out of the bundle and reads back as null.
         */
        fun newInstance(hide: Boolean, friendProfile: Boolean, personalProfile: Boolean, startingRemoteItemCursor: String?): ActivityLogFragment {
            val fragment = ActivityLogFragment()
            val args = Bundle()
            args.putBoolean(SCREEN_REFRESH, hide)
            args.putBoolean(FRIEND_PROFILE, friendProfile)
            args.putBoolean(PERSONAL_PROFILE, personalProfile)
            startingRemoteItemCursor?.let { args.putString(ARG_STARTING_REMOTE_ITEM_CURSOR, it) }
            fragment.refreshView = true
            fragment.arguments = args
            return fragment
        }

        /**
         * Starts without a cursor and scrolls to the log with this local id once it is loaded.
         */
        fun newInstance(hide: Boolean, startingItemId: Long, personalProfile: Boolean): ActivityLogFragment {
            return newInstance(hide, startingItemId, 0L, null, personalProfile, null)
        }

        /**
         * This variant never stores FRIEND_PROFILE, so friendProfile reads as false. A non-null
         * startingActivityLog is opened on the map right after the view is created.
         */
        fun newInstance(hide: Boolean, startingItemId: Long, startingRemoteItemId: Long, startingRemoteItemCursor: String?,
                        personalProfile: Boolean, startingActivityLog: ActivityLog?): ActivityLogFragment {
            val fragment = ActivityLogFragment()
            val args = Bundle()
            args.putBoolean(SCREEN_REFRESH, hide)
            args.putLong(ARG_STARTING_ITEM_ID, startingItemId)
            args.putLong(ARG_STARTING_REMOTE_ITEM_ID, startingRemoteItemId)
            args.putString(ARG_STARTING_REMOTE_ITEM_CURSOR, startingRemoteItemCursor)
            args.putBoolean(PERSONAL_PROFILE, personalProfile)
            args.putParcelable(ARG_STARTING_ACTIVITY_LOG, startingActivityLog)
            fragment.arguments = args
            fragment.refreshView = true
            return fragment
        }
    }

    /**
     * The context must implement both IFragmentListenerProvider and EmptyJournalListener,
     * otherwise a cast throws ClassCastException. The host listener is looked up by TAG.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = (context as IFragmentListenerProvider).getFragmentListener(TAG, ActivityLogFragmentListener::class.java)
        emptyJournalListener = context as EmptyJournalListener
    }

}
