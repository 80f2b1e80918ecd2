/*
 * Shows one activity log's comment thread, with a like toggle and an input box for posting or
 * editing a comment, and acts as the view half of a presenter contract. The presenter is injected
 * through setPresenter and pushes comments back through initActivityLogComments,
 * onNextCommentsLoaded and newCommentsLoaded; it reports finished deletes and edits through
 * onDelePostSuccess and onUpdatePostSuccess. Launch arguments built by newInstance carry the log,
 * an optional comment to edit and some flags, and edit state is written back into that same
 * bundle. The hosting activity must implement IListener, which is told about new, edited and
 * deleted comments and like changes. Option sheets and the delete dialog call back into this
 * fragment, and all of them act on the comment held in mComment.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.DeletedCommentViewHolder
import com.mobile.basemap.adapters.viewHolders.HideCommentViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerviewCommentViewHolder
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogCommentContract
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.dialogs.DeleteContentConfirmationDialog
import com.mobile.basemap.utils.BaseMapToast

/**
 * Implements several callback contracts at once, so the swipe container, comment rows, option
 * sheets and the delete dialog can all report back to this single fragment.
 */
class LogCommentsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ActivityLogCommentContract.View,
                            View.OnClickListener, NonPersonalLogOptionsFragment.LogOptionsListener, PersonalLogOptionsFragment.PersonalLogOptionsListener, DeleteContentConfirmationDialog.Listener  {

    /**
     * Filled from the SCREEN_REFRESH argument, which defaults to false when missing. While it is
     * false, onCreateView shows the refresh spinner until a comment load or a network error turns
     * it off.
     */
    private var alreadyExecuted: Boolean = false
    private lateinit var mRootView: View
    /**
     * Assigned in onAttach by a hard cast of the context, so a host that does not implement
     * IListener throws ClassCastException there.
     */
    private var mListener: IListener? = null
    /**
     * Must be injected before onCreateView runs for the initial subscribe call to happen, because
     * that call is made with a safe call on this field.
     */
    private var mPresenter: ActivityLogCommentContract.Presenter? = null
    private var mActivityLog: ActivityLog? = null
    /**
     * Decides whether a successful edit pops this screen. It defaults to true,
     * showEditCommentFragment sets it to false so the screen stays open, and onUpdatePostSuccess
     * sets it back to true.
     */
    private var mCloseFragment: Boolean = false
    /**
     * The comment that edit, delete, hide and report act on. While it holds the current user's
     * comment, the send button updates it instead of posting a new one. The option-sheet launchers set it, and
     * successful deletes and updates clear it.
     */
    private var mComment: Comment? = null
    private var startingItemId: Long = 0
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    private var mLogsAdapter: ActivityLogCommentAdapter? = null
    private var mStateMap: HashMap<Int, State>? = null
    private var personalLogOptionsFragment: PersonalLogOptionsFragment? = null
    private var nonPersonalLogOptionsFragment: NonPersonalLogOptionsFragment? = null
    private var reportThisLogFragment: ReportThisLogFragment? = null
    /**
     * Passed to every normal comment row's bind call. It defaults to true when the argument is
     * absent.
     */
    private var mFriendProfile: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_log_comments, container, false)
        // Kept in a field because the scroll listener reads visible positions and counts from it.
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        mRootView.findViewById<RecyclerView>(R.id.rvLogComments).layoutManager = mRecyclerViewLayoutManager

        if(arguments != null) {
            // Each getter falls back to its default when a key is absent, for example false for
            // SCREEN_REFRESH and true for the close and friend-profile flags.
            alreadyExecuted = arguments!!.getBoolean(SCREEN_REFRESH)
            startingItemId = arguments!!.getLong(ARG_STARTING_ITEM_ID)
            mActivityLog = arguments!!.getParcelable(ARG_LOG_ACTIVITY)
            mComment = arguments!!.getParcelable(ARG_COMMENT)
            mCloseFragment = arguments!!.getBoolean(ARG_CLOSE_FRAGMENT, true)
            mFriendProfile = arguments!!.getBoolean(ARG_FRIEND_PROFILE, true)
        }
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        if(!alreadyExecuted) {
            showRefreshing()
        }
        // Initial loading happens only on a fresh creation. A restored instance skips it, and
        // onActivityCreated then pops the restored instance off the back stack.
        if(savedInstanceState == null) {
            if(mActivityLog != null) {
                loadLogContent(mActivityLog!!)
                // The icons are set after loadLogContent, because that call may change isUserLiked
                // and isUserCommented to match locally stored state.
                setVisibilityForLike(mActivityLog!!, mActivityLog!!.isUserLiked)
                setVisibilityForComment(mActivityLog!!, mActivityLog!!.isUserCommented)
                // Subscription happens only when a log was supplied and a presenter is already
                // set. onDestroy undoes it.
                mPresenter?.subscribe()
            }
        }
        mRootView.findViewById<ImageView>(R.id.ivLogo).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        // An empty input does nothing. With mComment set, the button sends an edit of that comment
        // and waits for onUpdatePostSuccess. Otherwise it posts a new comment and leaves the
        // screen at once.
        mRootView.findViewById<ImageButton>(R.id.ibNewComment).setOnClickListener {
            val comment: String = mRootView.findViewById<EditText>(R.id.etNewComment).text.toString()
            if(comment.length > 0) {
                if (isEditMode()) {
                    // Looks up the stored copy of the comment so the update carries the stored
                    // localId. It also takes the stored remoteId when the in-memory one is not
                    // positive, for example 0 becomes the stored 57.
                    val existingItem: Comment? = mPresenter?.dataModel?.getCommentByComment(mComment)
                    if (mComment != null && existingItem != null) {
                        mComment!!.localId = existingItem.localId
                        if(mComment!!.remoteId <= 0) {
                            mComment!!.remoteId = existingItem.remoteId
                        }
                        mPresenter?.updateComment(mComment, comment)
                    }
                    // Without a stored copy no update request is sent, and the user only sees a
                    // toast.
                    if(existingItem == null) {
                        BaseMapToast.makeText(context, R.string.problem_during_updating_comment, Toast.LENGTH_LONG)
                    }
                } else {

                    // The presenter sends the comment. A matching Comment, built from the log's
                    // remoteId, its localObjectId and the text, with the current profile as
                    // commenter when one exists, is handed to the host through saveNewComment.
                    mActivityLog?.let { log ->
                        mPresenter?.performComment(log, comment)
                        //Create a comment from existing data
                        val newComment: Comment = Comment.newInstance(log.remoteId, log.localObjectId, comment)
                        mPresenter?.dataModel?.profile?.let { profile ->
                            newComment.commenter = BaseMapUser(profile)
                        }
                        mListener?.saveNewComment(log.remoteId, log.localObjectId, newComment)
                    }
                    // The keyboard is hidden before popping so it does not stay open after this
                    // screen is gone.
                    val imm: InputMethodManager? =
                        mRootView.findViewById<EditText>(R.id.etNewComment).context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(
                        mRootView.findViewById<EditText>(R.id.etNewComment).windowToken,
                        0
                    )

                    // Posting a new comment pops the back stack whenever the input was non-empty,
                    // even when mActivityLog is null and nothing was sent.
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        }
        // A like is ignored when no presenter is set or the log belongs to the current user.
        // Otherwise the icon swaps first, the request is sent, and the local count rises. For
        // example, 4 becomes 5, tvLikeCount shows "5", and the host receives updateAfterLike(...,
        // true, 5).
        mRootView.findViewById<ImageView>(R.id.ivThumbsUp).setOnClickListener {
            mActivityLog?.let { log ->
                if (mPresenter != null && !mPresenter!!.isCurrentUser(log.userId)) {
                    setVisibilityForLike(log, true)
                    mPresenter?.performLogLike(log, true)
                    log.isUserLiked = true
                    log.likeCount = log.likeCount + 1
                    mRootView.findViewById<TextView>(R.id.tvLikeCount).text =
                        if (log.likeCount == 0) "0" else String.format("${log.likeCount}")
                    mListener?.updateAfterLike(log.remoteId, log.localObjectId, true, log.likeCount)
                }
            }
        }
        // Unlike mirrors the like handler, with the same owner check. The count is decremented
        // with no floor, so 5 becomes 4, and the host receives updateAfterLike(..., false, 4).
        mRootView.findViewById<ImageView>(R.id.ivThumbsUpUserLiked).setOnClickListener {
            mActivityLog?.let { log ->
                if (mPresenter != null && !mPresenter!!.isCurrentUser(log.userId)) {
                    setVisibilityForLike(log, false)
                    mPresenter?.performLogLike(log, false)
                    log.isUserLiked = false
                    log.likeCount = log.likeCount - 1
                    mRootView.findViewById<TextView>(R.id.tvLikeCount).text =
                        if (log.likeCount == 0) "0" else String.format("${log.likeCount}")
                    mListener?.updateAfterLike(log.remoteId, log.localObjectId, false, log.likeCount)
                }
            }
        }
        activity?.let {
            // The CommentKeyboardFix instance is created with the host activity and not stored
            // anywhere.
            CommentKeyboardFix(it)
        }
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment recreated from saved state removes itself from the back stack. This pairs
        // with onCreateView skipping the initial load when savedInstanceState is non-null.
        if(savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Edit mode means mComment is set and belongs to the current user. Assigning such a comment,
     * including through the personal option-sheet launcher, makes the send button update instead
     * of post.
     */
    private fun isEditMode(): Boolean {
        return mComment != null && mPresenter?.isCurrentUser(mComment!!.commenterId) == true
    }

    /**
     * For logs whose visibilityId is not 1, this reconciles the like flag and count with a locally
     * stored like. It edits mActivityLog, which is the same object onCreateView passes in. A
     * stored like whose action is not "deleted" forces the liked state, and a "deleted" one forces
     * unliked. The count changes only when the flag actually flips, for example unliked with 3
     * likes becomes liked with 4, so repeated calls do not drift.
     */
    private fun loadLogContent(singleActivityLog: ActivityLog) {
        if (singleActivityLog.visibilityId != 1) {
            mActivityLog?.let { log ->
                mPresenter?.getLocalLikeForActivity(log)?.let {like ->
                    if ("deleted" != like.action) {
                        if (!log.isUserLiked) {
                            log.isUserLiked = true
                            log.likeCount = log.likeCount + 1
                        }
                    } else {
                        if (log.isUserLiked) {
                            log.isUserLiked = false
                            log.likeCount = log.likeCount - 1
                        }
                    }
                }
            }
        }

        // Any local comments for the log mark it as commented. Those with remoteId 0, meaning not
        // yet known to the server, are collected into localComments.
        val localComments: MutableList<Comment> = mutableListOf()
        if (singleActivityLog.visibilityId != 1) {
            mActivityLog?.let { log ->
                mPresenter?.getAllLocalCommentsForActivity(log)?.let {
                    if (!it.isEmpty()) {
                        if (!log.isUserCommented) {
                            log.isUserCommented = true
                        }
                        for (comment in it) {
                            if (comment.remoteId == 0L) {
                                localComments.add(comment)
                            }
                        }
                    }
                }
            }
        }
        // The counts are written last so they reflect any like adjustment made above; the comment
        // count adds the local-only comments, as the feed's card does.
        mRootView.findViewById<TextView>(R.id.tvCommentCount).text =
            String.format("${singleActivityLog.commentCount + localComments.size}")
        mRootView.findViewById<TextView>(R.id.tvLikeCount).text =
            String.format("${singleActivityLog.likeCount}")
    }

    /**
     * Like icons appear only when visibilityId is 2 or 3, and then exactly one of the two is
     * visible. tvLikeCount is re-anchored to the right and bottom edges of whichever icon is
     * showing, using a ConstraintSet cloned from lytSocialLogButtons, so the count sits beside the
     * visible icon and not the GONE one. For any other visibilityId both icons are hidden and the
     * constraints are left alone.
     */
    private fun setVisibilityForLike(activityLog: ActivityLog, userLiked: Boolean) {
        if (activityLog.visibilityId == 2
            || activityLog.visibilityId == 3
        ) {
            if (userLiked) {
                mRootView.findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.GONE
                mRootView.findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                constraintSet.clone(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUpUserLiked, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUpUserLiked, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
            } else {
                mRootView.findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.VISIBLE
                mRootView.findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUp, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUp, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
            }

        } else {
            mRootView.findViewById<ImageView>(R.id.ivThumbsUp).visibility = View.GONE
            mRootView.findViewById<ImageView>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
        }
    }

    /**
     * Same scheme as the like icons: for visibilityId 2 or 3, one comment icon is shown and
     * tvCommentCount is attached beside it. For other values both icons are hidden.
     */
    private fun setVisibilityForComment(activityLog: ActivityLog, userCommented: Boolean) {
        if (activityLog.visibilityId == 2
            || activityLog.visibilityId == 3
        ) {
            if (userCommented) {
                mRootView.findViewById<ImageView>(R.id.ivComments).visibility = View.GONE
                mRootView.findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                constraintSet.clone(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivCommentsUserCommented, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivCommentsUserCommented, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
            } else {
                mRootView.findViewById<ImageView>(R.id.ivComments).visibility = View.VISIBLE
                mRootView.findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivComments, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivComments, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(mRootView.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons))
            }
        } else {
            mRootView.findViewById<ImageView>(R.id.ivComments).visibility = View.GONE
            mRootView.findViewById<ImageView>(R.id.ivCommentsUserCommented).visibility = View.GONE
        }
    }

    /**
     * Balances the subscribe call made in onCreateView. It is safe when no presenter was ever set.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.unsubscribe()
    }

    private fun showRefreshing() {
        // Posted to the view's message queue, so the spinner is switched on after the current
        // onCreateView pass instead of in the middle of it.
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).post {
            mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true
        }
    }

    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        // Hard cast, so a presenter that does not implement ActivityLogCommentContract.Presenter
        // throws ClassCastException here.
        mPresenter = presenter as ActivityLogCommentContract.Presenter
    }

    override fun onNetworkError(throwable: Throwable) {
        // A load failure only stops the spinner and leaves the current list in place.
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
    }

    override fun onNetworkActionError(throwable: Throwable) {
        // A failed action such as a like or a delete only shows a toast and does not touch the
        // spinner.
        BaseMapToast.makeText(context, getString(R.string.something_went_wrong_try_again), Toast.LENGTH_SHORT)
    }

    override fun setActivities(activities: List<BasemapActivity>?) {
        //Not required for this interface
    }

    /**
     * Builds the first list from the server page plus locally stored comments, then creates a
     * fresh adapter. It does nothing until a log is known. A null page counts as empty.
     */
    override fun initActivityLogComments(
        comments: MutableList<Comment>?,
        hasMoreContent: Boolean
    ) {
        if (mActivityLog == null) {
            return
        }
        val listComments: MutableList<Comment> = comments ?: mutableListOf()

        // The local lookup uses a throwaway ActivityLog whose remoteId is 0 and whose localId is
        // the shown log's localObjectId.
        val activityLog = ActivityLog()
        activityLog.remoteId = 0

        activityLog.localId = mActivityLog!!.localObjectId
        val localComments: MutableList<Comment>? = mPresenter?.getLocalCommentsForActivity(activityLog)
        if (localComments != null && !localComments.isEmpty()) {
            listComments.addAll(localComments)
        }
        // When there is nothing to show at all, the input takes focus and the keyboard opens with
        // SHOW_IMPLICIT, but only if requestFocus succeeded.
        if (listComments.isEmpty()) {
            if (mRootView.findViewById<EditText>(R.id.etNewComment).requestFocus()) {
                val imm: InputMethodManager? =
                    mRootView.findViewById<EditText>(R.id.etNewComment).context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(mRootView.findViewById<EditText>(R.id.etNewComment), InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // In edit mode the input is refilled from mComment, and mCloseFragment is stored back into
        // the arguments.
        if (isEditMode()) {
            initEditComment(mCloseFragment)
        }
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        // The adapter keeps listComments by reference, so later inserts and appends change this
        // same list. Each call replaces the previous adapter.
        mLogsAdapter = ActivityLogCommentAdapter(listComments, mActivityLog)
        mLogsAdapter?.setHasMoreContent(hasMoreContent)
        mRootView.findViewById<RecyclerView>(R.id.rvLogComments).adapter = mLogsAdapter
        mRootView.findViewById<RecyclerView>(R.id.rvLogComments).addOnScrollListener(
            recyclerViewOnScrollListener
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IListener. It is told of creation here and of teardown in
        // onDetach.
        mListener = context as IListener
        mListener?.onCreateCommentsFragment()
    }

    /**
     * Called from outside to mark a comment as deleted in the visible list. It does nothing before
     * the first comment load has created the adapter.
     */
    fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
       mLogsAdapter?.deleteComment(activityLogId, activityLogLocalId, comment)
    }

    /**
     * Called from outside to replace a visible comment's text. Like deleteComment, it has no
     * effect while no adapter exists.
     */
    fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mLogsAdapter?.updateComment(activityLogId, activityLogLocalId, comment)
    }

    override fun onDetach() {
        super.onDetach()
        mListener?.onTeardownCommentsFragment()
    }

    override fun setJournalSetupComplete() {
        //Not required for this interface
    }

    companion object {
        const val SCREEN_REFRESH = "screen_refresh"
        const val ARG_STARTING_ITEM_ID = "arg_starting_item_id"
        const val ARG_LOG_ACTIVITY = "arg_log_activity"
        const val ARG_CLOSE_FRAGMENT = "arg_close_fragment"
        const val ARG_COMMENT = "arg_comment"
        const val TAG = "LogCommentsFragment"
        /**
         * View-type ids that the adapter returns from getItemViewType and switches on when
         * creating and binding rows.
         */
        private const val COMMENT: Int = 1
        private const val HIDE: Int = -2
        private const val DELETED: Int = -3
        /**
         * Minimum total row count before reaching the bottom of the list triggers loading the next
         * page.
         */
        private const val PAGE_SIZE = 5

        const val ARG_FRIEND_PROFILE: String = "arg_friend_profile"

        /**
         * Convenience overload with no comment to edit and closeFragment set to true.
         */
        fun newInstance(hide: Boolean, startingItemId: Long, activityLog: ActivityLog?, friendProfile: Boolean): LogCommentsFragment {
            return newInstance(hide, startingItemId, activityLog, friendProfile, null, true)
        }

        /**
         * The hide flag is stored under SCREEN_REFRESH. When it is true, onCreateView skips
         * showing the spinner on start.
         */
        fun newInstance(hide: Boolean, startingItemId: Long, activityLog: ActivityLog?, mFriendProfile: Boolean, comment: Comment?, closeFragment: Boolean): LogCommentsFragment {
            val fragment = LogCommentsFragment()
            val args = Bundle()

            args.putBoolean(SCREEN_REFRESH, hide)
            args.putLong(ARG_STARTING_ITEM_ID, startingItemId)
            args.putParcelable(ARG_LOG_ACTIVITY, activityLog)
            args.putParcelable(ARG_COMMENT, comment)
            args.putBoolean(ARG_CLOSE_FRAGMENT, closeFragment)
            args.putBoolean(ARG_FRIEND_PROFILE, mFriendProfile)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Updates the more-content flag first, then appends the older page at the end of the list.
     */
    override fun onNextCommentsLoaded(
        latestComment: MutableList<Comment>,
        hasMoreContent: Boolean
    ) {
        mLogsAdapter?.setHasMoreContent(hasMoreContent)
        mLogsAdapter?.appendOlderComments(latestComment)
    }

    /**
     * Stops the spinner even when nothing new arrived. Newer comments go to the top, and the list
     * scrolls to position 0 only when something was inserted.
     */
    override fun newCommentsLoaded(latestComments: MutableList<Comment>) {
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        mLogsAdapter?.insertLatestComments(latestComments)
        if(!latestComments.isEmpty()) {
            mRootView.findViewById<RecyclerView>(R.id.rvLogComments).scrollToPosition(0)
        }
    }

    /**
     * Pages in both directions, and does nothing while no presenter is set or it reports
     * isLoading. dy of 0 counts as downward; RecyclerView also reports 0,0 after layout changes.
     */
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = mRecyclerViewLayoutManager!!.childCount
            val totalItemCount: Int = mRecyclerViewLayoutManager!!.itemCount
            val firstVisibleItemPosition: Int = mRecyclerViewLayoutManager!!.findFirstVisibleItemPosition()
            if (mPresenter != null && !mPresenter!!.isLoading()) {
                if (dy >= 0) {
                    if (mPresenter != null && mPresenter!!.hasMorePages()) {
                        // The bottom is reached when the visible rows reach the end. For example,
                        // 3 visible plus first visible 7 is at least a total of 10, so the next
                        // page loads, provided the total is at least PAGE_SIZE.
                        // firstVisibleItemPosition >= 0 excludes NO_POSITION when nothing is laid
                        // out.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                            mPresenter?.loadNextPageOfItems()
                        }
                    }

                } else if (dy < 0) {
                    if (firstVisibleItemPosition == 0) {
                        // Row 0 may only be partly on screen, so newer comments load only once it
                        // is completely visible, which means the top was truly reached.
                        if (mRecyclerViewLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
                            mPresenter?.loadLatestComments()
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns the displayed comment list and maps each comment to a normal, hidden or deleted row.
     * Edits change items in place and notify by position, so the list is never shortened.
     */
    inner class ActivityLogCommentAdapter(comments: MutableList<Comment>?, activityLog: ActivityLog?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val comments: MutableList<Comment>
        var mHasMoreContent: Boolean = true
        private val mLog: ActivityLog? = activityLog

        init {
            // Precondition: the list must be non-null, otherwise construction throws
            // IllegalStateException. The list is stored by reference, not copied.
            if (comments == null) {
                throw IllegalStateException("CREATE the UX for users that don't have LOGS yet!!!!")
            }
            this.comments = comments
        }

        override fun getItemViewType(position: Int): Int {
            // Hidden takes priority: a comment that is both hidden and marked "deleted" shows as
            // hidden. Any other comment gets a normal row.
            return if (comments[position].isHide) HIDE else if ("deleted" == comments[position].action) DELETED else COMMENT
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            when (viewType) {
                HIDE -> return HideCommentViewHolder(
                    LayoutInflater.from(context),
                    viewGroup
                )
                DELETED -> return DeletedCommentViewHolder(
                    LayoutInflater.from(context),
                    viewGroup
                )
                else -> {
                    val view: View =
                        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_comment, viewGroup, false)
                    return RecyclerviewCommentViewHolder(mPresenter, view)
                }
            }
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            i: Int
        ) {
            // The type is derived again from the data, so each cast matches the holder that
            // onCreateViewHolder built for the same position.
            when (getItemViewType(i)) {
                COMMENT -> {
                    val itemHolder: RecyclerviewCommentViewHolder = viewHolder as RecyclerviewCommentViewHolder
                    // The fragment is handed to the row. Its onClick reacts to views tagged with a
                    // BaseMapUser.
                    itemHolder.bind(comments[i], this@LogCommentsFragment, mLog, mFriendProfile)
                }
               HIDE -> {
                    val itemHolder: HideCommentViewHolder = viewHolder as HideCommentViewHolder
                    itemHolder.bind()
                }
               DELETED -> {
                    val itemHolder: DeletedCommentViewHolder = viewHolder as DeletedCommentViewHolder
                    itemHolder.bind()
                }
            }
        }

        override fun getItemCount(): Int {
            return comments.size
        }

        fun insertLatestComments(latestComments: MutableList<Comment>) {
           if(!latestComments.isEmpty()) {
               this.comments.addAll(0,latestComments)
               // Notification goes through the fragment's mLogsAdapter field, which refers to this
               // instance while it is the attached adapter.
               mLogsAdapter?.notifyItemRangeInserted(0, latestComments.size)
           }
        }

        fun appendOlderComments(latestComment: MutableList<Comment>) {
            if(!latestComment.isEmpty()) {
                // The old size is the first inserted index. For example, 10 rows plus 5 older ones
                // notifies the range starting at 10 with count 5.
                val size: Int = this.comments.size
                this.comments.addAll(latestComment)
                mLogsAdapter?.notifyItemRangeInserted(size, latestComment.size)
            }
        }

        fun setHasMoreContent(hasMoreContent: Boolean) {
            mHasMoreContent = hasMoreContent
        }

        fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
            var position: Int = 0
            // A row matches when the argument's non-zero remoteId equals the row's remoteId, or
            // when the argument's non-zero localObjectId equals the row's localId. position counts
            // the rows that failed before the first match, so it ends as the match's index; a
            // match at index 2 gives position 2. If nothing matches, nothing changes.
            val item: Comment? = comments.firstOrNull {
                if ((comment.remoteId != 0L && comment.remoteId == it.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == it.localId)) true else {
                    position++
                    false
                }
            }
            item?.let {
                // Marking the row "deleted" switches it to the DELETED row type while keeping its
                // slot, so the positions of the other rows do not shift.
                it.setAction("deleted")
                notifyItemChanged(position)
            }
        }
        /**
         * Uses the same matching and index counting as deleteComment, but replaces only the text
         * of the first matching row.
         */
        fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
            var position: Int = 0
            val item: Comment? = comments.firstOrNull {
                if ((comment.remoteId != 0L && comment.remoteId == it.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == it.localId)) true else {
                    position++
                    false
                }
            }
            item?.let {
                it.comment = comment.comment
                notifyItemChanged(position)
            }
        }

        /**
         * Uses the same matching as deleteComment and sets isHide. A hidden row shows as HIDE even
         * if it was also deleted.
         */
        fun hideComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment, hide: Boolean) {
            var position: Int = 0
            val item: Comment? = comments.firstOrNull {
                if ((comment.remoteId != 0L && comment.remoteId == it.remoteId) || (comment.localObjectId != 0L && comment.localObjectId == it.localId)) true else {
                    position++
                    false
                }
            }
            item?.let {
                it.isHide = hide
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Callbacks the host activity must provide so it can mirror this screen's changes and handle
     * profile taps.
     */
    interface IListener {
        fun onCreateCommentsFragment();
        fun onTeardownCommentsFragment();
        fun saveNewComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment)
        fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment)
        fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment)
        fun updateAfterLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int)
        fun onBasemapUserProfileClick(baseMapUser: BaseMapUser)
    }

    /**
     * Remembers the comment before showing the sheet, so a later edit, delete, hide or report acts
     * on it. The sheet receives mActivityLog, not the activityLog argument, and is targeted back
     * at this fragment. Nothing is shown without a log or a fragment manager.
     */
    override fun launchPersonalLogOptionsFragment(activityLog: ActivityLog, comment: Comment){
        mComment = comment
        if(mActivityLog != null && fragmentManager != null) {
            personalLogOptionsFragment =
                PersonalLogOptionsFragment.newInstance(mActivityLog!!, comment)
            personalLogOptionsFragment?.setTargetFragment(this, 1)
            personalLogOptionsFragment?.show(fragmentManager!!, "personal_log_options")
        }
    }

    /**
     * Same flow as the personal sheet, but shows the options sheet meant for comments the user
     * does not own.
     */
    override fun launchNonPersonalLogOptionsFragment(activityLog: ActivityLog, comment: Comment){
        mComment = comment
        if(mActivityLog != null && fragmentManager != null) {
            nonPersonalLogOptionsFragment =
                NonPersonalLogOptionsFragment.newInstance(mActivityLog!!, comment)
            nonPersonalLogOptionsFragment?.setTargetFragment(this, 1)
            nonPersonalLogOptionsFragment?.show(fragmentManager!!, "non_personal_log_options")
        }
    }

    override fun launchConfirmationDeleteDialog() {
        //NOT REQUIRED FOR THIS TYPE
    }

    /**
     * The confirmation dialog targets this fragment, so its choice arrives in onConfirmationDelete
     * or onConfirmationCancel.
     */
    override fun launchConfirmationDeleteCommentDialog() {
        val manager: FragmentManager? = fragmentManager
        if(manager != null) {
            // Create and show the dialog.
            val newFragment = DeleteContentConfirmationDialog.newInstance(
                4102,
                getString(R.string.are_you_sure_you_want_to_delete),
                getString(R.string.this_comment),
                getString(R.string.cancel),
                getString(R.string.DELETE)
            )
            newFragment.setTargetFragment(this, 1)
            newFragment.show(manager, "DeleteContentConfirmationDialog")
        }
    }

    /**
     * A swipe-to-refresh asks the presenter to reload through loadActivityLogs.
     */
    override fun onRefresh() {
        mPresenter?.loadActivityLogs()
    }

    override fun showEditLogFragment() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onSharePhoto() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onShareTrack() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onShareMarker() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun reportThisUserClick() {
        // Opens the report sheet for the shown log together with mComment, which may be null.
        if(mActivityLog != null && fragmentManager != null) {
            reportThisLogFragment =
                ReportThisLogFragment.newInstance(mActivityLog!!, mComment)
            reportThisLogFragment?.setTargetFragment(this, 1)
            reportThisLogFragment?.show(fragmentManager!!, "report_log")
        }
    }

    override fun reportThisLogClick() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    /**
     * Does nothing without mComment. For the current user's own comment that has a stored copy,
     * the stored localId is copied over, and the remote id is taken from the comment if positive,
     * else from the copy. For example, 0 and 57 gives deleteComment(57, copy). If neither id is
     * positive, only a toast is shown. Other comments are sent with their own remoteId unchanged.
     */
    override fun onConfirmationDelete() {
        mComment?.let { comment ->
            if(mPresenter != null && mPresenter!!.isCurrentUser(comment.commenterId)) {
                val existingComment: Comment? = mPresenter?.dataModel?.getCommentByComment(comment)
                if (existingComment != null) {
                    comment.localId = existingComment.localId
                    var remoteId: Long = comment.remoteId
                    if (remoteId <= 0) {
                        remoteId = existingComment.remoteId
                    }
                    if (remoteId > 0) {
                        mPresenter?.deleteComment(remoteId, existingComment)
                    } else {
                        BaseMapToast.makeText(
                            context,
                            R.string.problem_during_deleting_comment,
                            Toast.LENGTH_LONG
                        )
                    }
                } else {
                    mPresenter?.deleteComment(comment.remoteId, comment)
                }
            } else {
                mPresenter?.deleteComment(comment.remoteId, comment)
            }
        }
    }

    /**
     * Tells the host about the deletion, shows a toast and clears mComment both in memory and in
     * the arguments. Any option sheet still visible is then dismissed.
     */
    override fun onDelePostSuccess() {
        mComment?.let { comment ->
            mActivityLog?.let { log ->
                mListener?.deleteComment(log.remoteId, log.localId, comment)
                BaseMapToast.makeText(context, R.string.this_comment_has_been_deleted, Toast.LENGTH_LONG)
                mComment = null
                arguments?.putParcelable(ARG_COMMENT, mComment)
            }
        }
        if(personalLogOptionsFragment != null && personalLogOptionsFragment!!.isVisible) {
            personalLogOptionsFragment?.dismiss()
        }
        if(nonPersonalLogOptionsFragment != null && nonPersonalLogOptionsFragment!!.isVisible) {
            nonPersonalLogOptionsFragment?.dismiss()
        }

    }

    /**
     * Tells the host about the new text, hides the keyboard and leaves edit mode. The screen pops
     * when mCloseFragment is set. Otherwise the input is cleared and the flag is reset to true, so
     * the next edit closes the screen unless showEditCommentFragment clears it again. The
     * arguments are updated to match.
     */
    override fun onUpdatePostSuccess() {
        mComment?.let { comment ->
            mActivityLog?.let { log ->
                mListener?.updateComment(log.remoteId, log.localObjectId, comment)
                val imm: InputMethodManager? =
                    mRootView.findViewById<EditText>(R.id.etNewComment).context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(
                    mRootView.findViewById<EditText>(R.id.etNewComment).windowToken,
                    0
                )

                BaseMapToast.makeText(context, R.string.this_comment_has_been_updated, Toast.LENGTH_LONG)
                mComment = null
                if(mCloseFragment) {

                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    mCloseFragment = true
                    mRootView.findViewById<EditText>(R.id.etNewComment).setText("")
                }
                arguments?.putParcelable(ARG_COMMENT, mComment)
                arguments?.putBoolean(ARG_CLOSE_FRAGMENT, mCloseFragment)

            }
        }
    }

    override fun onConfirmationCancel() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    /**
     * Applies the sheet's hide choice to mComment's row. It does nothing without a comment, a log
     * or an adapter.
     */
    override fun onHideComment(hide: Boolean) {
        mComment?.let { comment ->
            mActivityLog?.let { log ->
                mLogsAdapter?.hideComment(log.remoteId, log.localId, comment, hide)
            }
        }
    }

    /**
     * Starts an in-place edit: the sheet closes, the screen stays open after the update, and the
     * input is prefilled.
     */
    override fun showEditCommentFragment() {
        mComment?.let {
            personalLogOptionsFragment?.dismiss()
            mCloseFragment = false
            initEditComment(false)
        }
    }

    /**
     * Writes the edit target and close flag into the arguments so this state stays with the
     * fragment, then puts the comment's text into the input.
     */
    private fun initEditComment(close: Boolean) {
        arguments?.putParcelable(ARG_COMMENT, mComment)
        arguments?.putBoolean(ARG_CLOSE_FRAGMENT, close)
        if(mComment != null) {
            mRootView.findViewById<EditText>(R.id.etNewComment)
                .setText(mComment!!.comment)
        }
    }

    override fun setFollowActivity(followedActivityId: Long) {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun setUnfollowActivity(unfollowedActivityId: Long) {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun setActivitiesIAmFollowing(activitiesIAmFollowing: List<BasemapActivity>) {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onFollowActivitiesChangeFinished() {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onClick(v: View) {
        // Only views tagged with a BaseMapUser open a profile. All other clicks are ignored.
        if(v.tag is BaseMapUser) {
            val basemapUser: BaseMapUser = v.tag as BaseMapUser
            mListener?.onBasemapUserProfileClick(basemapUser)
        }
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
        //NOT REQUIRED FOR THIS INTERFACE
    }

    override fun onLocationLoaded(elevationMeters: Int) {
        //NOT REQUIRED FOR THIS INTERFACE
    }
}
