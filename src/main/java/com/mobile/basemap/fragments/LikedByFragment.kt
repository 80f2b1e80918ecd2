/*
 * Shows the users who liked one activity log entry, above a header with that entry's like and
 * comment counts and icons. `newInstance` packs the arguments, which `onCreate` reads back.
 * `onViewCreated` wires the list and pull-to-refresh, shows the spinner unless told not to,
 * subscribes the presenter and draws the header. The presenter, set through `setPresenter`,
 * answers through `initActivityLogLikes`, which builds the adapter, and later through
 * `newLikesLoaded` and `onNextLikesLoaded`, which prepend or append rows. The scroll listener asks
 * the presenter for older likes at the bottom and newer likes at the top. The host activity must
 * implement `LikesListener`; it is told about attach, detach and profile taps.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.RecyclerViewLikesViewHolder
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.ActivityLogLike
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogLikeContract
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.weather.WeatherFullInfo

class LikedByFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ActivityLogLikeContract.View, View.OnClickListener {

    /**
     * Shared with the scroll listener, which reads child count, item count and first visible
     * position from it; it stays null until `onViewCreated`, so the listener returns early before
     * then.
     */
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    /**
     * Null until the presenter calls `initActivityLogLikes`; until then the safe calls in
     * `onNextLikesLoaded` do nothing.
     */
    private var mLikesAdapter: ActivityLogLikesAdapter? = null
    /**
     * Assigned by `setPresenter` through a cast, and handed to each row holder as its
     * `ICommentsPresenter`.
     */
    private var mPresenter: ActivityLogLikeContract.Presenter? = null
    /**
     * The host activity, cast in `onAttach`; it also receives row clicks passed on by each view
     * holder.
     */
    private var mListener: LikesListener? = null
    /**
     * Taken from the `SCREEN_REFRESH` argument; when true, `onViewCreated` skips the initial
     * spinner.
     */
    private var alreadyExecuted = false
    private var startingItemId: Long = 0L
    /**
     * The parceled log from the arguments; `loadLogContent` may change its liked and commented
     * flags and its like count in place before the header is drawn.
     */
    private var mActivityLog: ActivityLog? = null

    /**
     * Owns the mutable list it is given, so prepends and appends change that same list and then
     * report exact position ranges to the RecyclerView.
     */
    inner class ActivityLogLikesAdapter(val likes: MutableList<ActivityLogLike>, private val likesListener: LikesListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Written by `setHasMoreContent`; in this file, paging decisions in the scroll listener
         * come from the presenter's `hasMorePages()` instead.
         */
        var mHasMoreContent = true

        init {
            // Building the adapter with zero likes throws, so callers must supply at least one
            // row.
            if (likes.size == 0) {
                throw IllegalStateException("CREATE the UX for users that don't have LOGS yet!!!!")
            }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            // Rows are inflated without attaching to the parent, because the RecyclerView attaches
            // them itself.
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.recyclerview_item_like, viewGroup, false)
            return RecyclerViewLikesViewHolder(mPresenter, view)
        }

        /**
         * The fragment is passed as the holder's click target, so taps on a user reach `onClick`.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            (viewHolder as RecyclerViewLikesViewHolder).bind(likes[position], this@LikedByFragment, likesListener)
        }

        override fun getItemCount(): Int {

            return likes.size
        }

        /**
         * Prepends newer likes. Example: with 10 rows and 3 new ones, the new rows take positions
         * 0–2, the old ones shift to 3–12, and range (0, 3) is announced.
         */
        fun insertLatestLikes(latestLikes: List<ActivityLogLike>) {
            if (latestLikes.isNotEmpty()) {
                likes.addAll(0, latestLikes)
                // Notifies through the outer field, which holds this same adapter once
                // `initActivityLogLikes` has assigned it.
                mLikesAdapter!!.notifyItemRangeInserted(0, latestLikes.size)
            }
        }

        /**
         * Appends older likes. The start is captured before `addAll`; with 5 rows and 5 older
         * ones, the inserted range is positions 5–9.
         */
        fun appendOlderLikes(olderLikes: List<ActivityLogLike>) {
            if (olderLikes.isNotEmpty()) {
                val startPosition = likes.size
                likes.addAll(olderLikes)
                mLikesAdapter?.notifyItemRangeInserted(startPosition, olderLikes.size)
            }
        }

        fun setHasMoreContent(hasMoreContent: Boolean) {
            mHasMoreContent = hasMoreContent
        }
    }

    /**
     * Callbacks the host activity must implement, since `onAttach` casts the context to this type.
     */
    interface LikesListener {
        fun onTeardownLikesFragment()
        fun onCreateLikesFragment()
        fun onBasemapUserProfileClick(baseMapUser: BaseMapUser)
        fun updateAfterLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int)
    }

    /**
     * Without arguments the fields keep their defaults: spinner shown, starting id 0 and no log,
     * so no header is drawn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            alreadyExecuted = requireArguments().getBoolean(SCREEN_REFRESH)
            startingItemId = requireArguments().getLong(ARG_STARTING_ITEM_ID)
            mActivityLog = requireArguments().getParcelable(ARG_LOG_ACTIVITY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_liked_by, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same manager instance is kept in a field because the scroll listener measures
        // positions through it.
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvLogLikes).layoutManager = mRecyclerViewLayoutManager
        // Pull-to-refresh goes to `onRefresh`, which asks the presenter to reload.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        if (!alreadyExecuted) {
            showRefreshing()
        }

        // Nothing loads unless `setPresenter` ran before the view was created, because the call is
        // skipped when the presenter is null.
        mPresenter?.subscribe()

        // `loadLogContent` runs first because it may flip `isUserLiked` and `isUserCommented`,
        // which the two visibility calls then read.
        if (mActivityLog != null) {
            loadLogContent(mActivityLog!!)
            setVisibilityForLike(mActivityLog!!, mActivityLog!!.isUserLiked)
            setVisibilityForComment(mActivityLog!!, mActivityLog!!.isUserCommented)
        }

        // The close icon pops the top back-stack entry of the host activity's fragment manager.
        requireView().findViewById<ImageView>(R.id.ivCloseLikes).setOnClickListener {
            activity?.let {
                val manager: FragmentManager = it.supportFragmentManager
                manager.popBackStack()
            }
        }
    }

    /**
     * When saved state exists, the fragment pops the back stack rather than rebuilding its list
     * from restored state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            activity?.let {
                val manager: FragmentManager = it.supportFragmentManager
                manager.popBackStack()
            }
        }
    }

    /**
     * Stores the paging flag first, then appends the page below the current rows.
     */
    override fun onNextLikesLoaded(latestLike: List<ActivityLogLike>, hasMoreContent: Boolean) {
        mLikesAdapter?.setHasMoreContent(hasMoreContent)
        mLikesAdapter?.appendOlderLikes(latestLike)
    }

    /**
     * Without a log there is no local id for the lookup, so no adapter is created and the list
     * stays empty.
     */
    override fun initActivityLogLikes(likes: MutableList<ActivityLogLike>, hasMoreContent: Boolean) {
        if (mActivityLog == null) {
            return
        }

        // Server likes come first; likes stored locally for the same entry are appended after
        // them.
        var allLikes = likes
        if (allLikes.isEmpty()) {
            allLikes = mutableListOf()
        }

        // The lookup key has remote id 0 and, as its local id, the log's `localObjectId`. Example:
        // 4 server likes plus 1 local like gives 5 rows, with the local one last.
        val artificialLog = ActivityLog()
        artificialLog.remoteId = 0L
        artificialLog.localId = mActivityLog!!.localObjectId
        val localLikes = mPresenter?.getLocalLikesForActivity(artificialLog) ?: mutableListOf()
        if (localLikes != null && localLikes.isNotEmpty()) {
            allLikes.addAll(localLikes)
        }

        //hide spinner..
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false

        // With no server or local likes there are no rows to show, so no adapter is created.
        if (allLikes.isEmpty()) {
            return
        }

        //create adapter
        mLikesAdapter = ActivityLogLikesAdapter(allLikes, mListener)
        // The adapter is attached only after the spinner stops and the flag is set, so the list
        // and the spinner do not show at the same time.
        mLikesAdapter?.setHasMoreContent(hasMoreContent)

        //add adapter to RecyclerView
        requireView().findViewById<RecyclerView>(R.id.rvLogLikes).adapter= mLikesAdapter

        // Paging by scroll starts only now, once there is an adapter for results to go into.
        requireView().findViewById<RecyclerView>(R.id.rvLogLikes).addOnScrollListener(recyclerViewOnScrollListener)
    }

    /**
     * Stops the spinner, prepends newer likes, and jumps to the top only if something was
     * inserted, so an empty refresh keeps the scroll position.
     */
    override fun newLikesLoaded(latestLikes: List<ActivityLogLike>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        mLikesAdapter!!.insertLatestLikes(latestLikes)
        if (latestLikes.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvLogLikes).scrollToPosition(0)
        }
    }

    /**
     * For non-public logs (`visibilityId` not 1), reconciles the parceled state with the local
     * like record. A record whose action is not "deleted" marks the log liked and adds one to the
     * count; a "deleted" record unmarks it and subtracts one. The current flag guards each change,
     * so the count moves at most once. Example: count 7, not liked, local action "added" gives
     * liked with count 8.
     */
    private fun loadLogContent(singleActivityLog: ActivityLog) {
        if (mActivityLog == null) {
            return
        }

        val isPublic = singleActivityLog.visibilityId == 1
        if (!isPublic) {
            val like = mPresenter?.getLocalLikeForActivity(mActivityLog!!)
            if (like != null) {
                if ("deleted" != like.action) {
                    if (!mActivityLog!!.isUserLiked) {
                        mActivityLog!!.isUserLiked = true
                        mActivityLog!!.likeCount = mActivityLog!!.likeCount + 1
                    }
                } else {
                    if (mActivityLog!!.isUserLiked) {
                        mActivityLog!!.isUserLiked = false
                        mActivityLog!!.likeCount = mActivityLog!!.likeCount - 1
                    }
                }
            }
        }

        // For non-public logs, any local comments mark the log as commented; those with remote id
        // 0 are gathered into this list.
        val localComments: MutableList<Comment> = mutableListOf()

        val isPublicForComments = singleActivityLog.visibilityId == 1
        if (!isPublicForComments) {
            val comments = mPresenter?.getAllLocalCommentsForActivity(mActivityLog!!)
            if (comments != null && !comments.isEmpty()) {
                if (!mActivityLog!!.isUserCommented) mActivityLog!!.isUserCommented = true
                for (comment in comments) {
                    if (comment.remoteId == 0L) localComments.add(comment)
                }
            }
        }

        // Counts are read from the argument object, which `onViewCreated` passes as `mActivityLog`
        // itself, so any adjusted like count is what gets shown.
        requireView().findViewById<TextView>(R.id.tvCommentCount).text = singleActivityLog.commentCount.toString()
        requireView().findViewById<TextView>(R.id.tvLikeCount).text = singleActivityLog.likeCount.toString()
    }

    /**
     * Only `visibilityId` 2 or 3 shows a thumb icon: the highlighted one when liked, the plain one
     * otherwise. Any other value hides both. The count label is re-anchored to the right and
     * bottom of whichever icon is visible by cloning the layout's constraints, changing two
     * connections and applying them back.
     */
    private fun setVisibilityForLike(activityLog: ActivityLog, userLiked: Boolean) {
        if (activityLog.visibilityId == 2 || activityLog.visibilityId == 3) {
            if (userLiked) {
                requireView().findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUpUserLiked, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUpUserLiked, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
            } else {
                requireView().findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUp, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUp, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
        }
    }

    /**
     * Same scheme as `setVisibilityForLike`, using the comment icons and the comment count label.
     */
    private fun setVisibilityForComment(activityLog: ActivityLog, userCommented: Boolean) {
        if (activityLog.visibilityId == 2 || activityLog.visibilityId == 3) {
            if (userCommented) {
                requireView().findViewById<ImageView>(R.id.ivComments).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivCommentsUserCommented, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivCommentsUserCommented, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
            } else {
                requireView().findViewById<ImageView>(R.id.ivComments).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivComments, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivComments, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(requireView().findViewById<View>(R.id.lytSocialLogButtons) as ConstraintLayout)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivComments).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.GONE
        }
    }

    /**
     * A host that does not implement `LikesListener` throws `ClassCastException` here; otherwise
     * it is told the fragment was created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as LikesListener
        mListener?.onCreateLikesFragment()
    }

    /**
     * Matches `onAttach`: the host is told when the fragment leaves it.
     */
    override fun onDetach() {
        super.onDetach()
        mListener?.onTeardownLikesFragment()
    }

    override fun onFollowActivitiesChangeFinished() {

    }

    /**
     * Reloading is left to the presenter; the spinner stops later in `newLikesLoaded` or
     * `onNetworkError`.
     */
    override fun onRefresh() {
        mPresenter?.loadActivityLogs()
    }

    /**
     * Only views whose tag is a `BaseMapUser` lead to a profile; other clicks are ignored.
     */
    override fun onClick(v: View) {
        if (v.tag is BaseMapUser) {
            val user: BaseMapUser = v.tag as BaseMapUser
            mListener?.onBasemapUserProfileClick(user)
        }
    }

    /**
     * Pairs with the `subscribe()` call in `onViewCreated`.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.unsubscribe()
    }

    override fun onLocationLoaded(elevationMeters: Int) {

    }

    override fun setActivities(activities: List<BasemapActivity>?) {

    }

    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {

    }

    override fun setFollowActivity(activityId: Long) {

    }

    override fun setUnfollowActivity(activityId: Long) {

    }

    override fun setJournalSetupComplete() {
        /* DO NOTHING */
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
    }

    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        // Accepts the broader presenter type but casts it, so a presenter that is not an
        // `ActivityLogLikeContract.Presenter` throws `ClassCastException`.
        mPresenter = presenter as ActivityLogLikeContract.Presenter
    }

    override fun onNetworkError(throwable: Throwable) {
        // Errors can arrive after the fragment is removed; `requireView` would then throw, so the
        // callback returns early.
        if (!isAdded) {
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
    }

    /**
     * Posting defers the change until the view's message queue runs, after the current layout
     * pass.
     */
    private fun showRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true
        }
    }

    /**The RecyclerView's scroll listener - loads older likes at the bottom and the latest likes at the top.*/
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Skipped while the presenter is loading. When not scrolling up (`dy >= 0`), the next page
        // is requested once the last visible row reaches the end, a row is visible and at least
        // `PAGE_SIZE` rows exist. Example: total 5, first visible 2, 3 visible gives 5 ≥ 5, so it
        // loads. When scrolling up with row 0 fully visible, the latest likes are requested.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (mPresenter == null) return
            if (mRecyclerViewLayoutManager == null) return
            val visibleItemCount: Int = mRecyclerViewLayoutManager!!.childCount
            val totalItemCount: Int = mRecyclerViewLayoutManager!!.itemCount
            val firstVisibleItemPosition: Int = mRecyclerViewLayoutManager!!.findFirstVisibleItemPosition()
            if (!mPresenter!!.isLoading()) {
                if (dy >= 0) {
                    if (mPresenter != null && mPresenter!!.hasMorePages()
                        && firstVisibleItemPosition + visibleItemCount >= totalItemCount && firstVisibleItemPosition >= 0
                        && totalItemCount >= PAGE_SIZE) {
                        mPresenter?.loadNextPageOfItems()
                    }
                } else if (dy < 0) {
                    if (firstVisibleItemPosition == 0 && mRecyclerViewLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
                        //get latest content
                        mPresenter?.loadLatestLikes()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lists shorter than this never request another page from the scroll listener.
         */
        private const val PAGE_SIZE = 5
        const val SCREEN_REFRESH = "screen_refresh"
        const val ARG_STARTING_ITEM_ID = "arg_starting_item_id"
        const val ARG_LOG_ACTIVITY = "arg_log_activity"
        const val TAG = "LikedByFragment"
        /**
         * `hide` is stored under `SCREEN_REFRESH`; true suppresses the initial spinner. A null
         * `activityLog` leaves the fragment without a header or list.
         */
        fun newInstance(hide: Boolean, startingItemId: Long, activityLog: ActivityLog?): LikedByFragment {
            val fragment = LikedByFragment()
            val args = Bundle()
            args.putBoolean(SCREEN_REFRESH, hide)
            args.putLong(ARG_STARTING_ITEM_ID, startingItemId)
            args.putParcelable(ARG_LOG_ACTIVITY, activityLog)
            fragment.arguments = args
            return fragment
        }
    }
}
