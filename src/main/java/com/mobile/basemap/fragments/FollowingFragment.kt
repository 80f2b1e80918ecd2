/*
 * Shows a swipe-to-refresh list of followed users, filled by a WhoIAmFollowingContract presenter
 * handed in through setPresenter. The presenter is asked for the first page in onResume and on
 * pull-to-refresh, and it answers through setFollowing, which builds a new adapter each time. The
 * scroll listener asks for older pages near the bottom and newer entries at the top, which arrive
 * through onNextFollowingsLoaded and newFollowingsLoaded. Row clicks go to the hosting
 * MainActivity, and the empty-state button goes to a parent fragment; onPause drops the
 * presenter's subscriptions.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.adapters.FollowingRecyclerViewAdapter
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract
import com.mobile.basemap.datamodel.viewPresenter.FriendsListFragmentPresenter
import de.hdodenhof.circleimageview.CircleImageView
import javax.inject.Inject

class FollowingFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, WhoIAmFollowingContract.View {
    /**
     * Callbacks passed to the adapter; onAttach fills this only when the host is MainActivity, so
     * in any other host row actions go to a null listener.
     */
    interface FollowingClickListener {
        fun onFollowClick(baseMapUser: BaseMapUser, success: () -> Unit)
        fun onUnfollowClick(baseMapUser: BaseMapUser, success: () -> Unit)
        fun onFriendListItemClick(circleImageView: CircleImageView, tvName: TextView, baseMapUser: BaseMapUser)
    }

    private var hideToolBarListener: HideToolBarListener? = null
    private var mAdapter: FollowingRecyclerViewAdapter? = null
    private var findAndInviteFriendsListener: FriendsListFragment.FindAndInviteFriendsListener? = null
    private var followingFragment: FollowingFragment? = null
    private var friendsListFragmentPresenter: FriendsListFragmentPresenter? = null
    /**
     * Holds the SCREEN_REFRESH argument, and true skips the initial spinner; newInstance always
     * stores true, so only fragments built without that argument start with the spinner.
     */
    private var alreadyExecuted = false
    /**
     * Zero is the value the one-argument newInstance stores, and it is the only id for which an
     * empty result shows the no-friends screen.
     */
    private var mUserId: Long = 0
    private var showHeader: Boolean = true

    interface HideToolBarListener {
        fun setupFollowingFragment()
        fun tearDownFollowingFragment()
    }

    /**
     * Every load path checks mPresenter for null first, so this must be called before onResume or
     * nothing is ever fetched.
     */
    override fun setPresenter(presenter: WhoIAmFollowingContract.Presenter) {
        mPresenter  = presenter
    }

    /**
     * Filled in onCreate; onViewCreated and setFollowing read it, so the lateinit throws if that
     * injection was skipped.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private var followingClickListener: FollowingClickListener? = null

    private var mPresenter: WhoIAmFollowingContract.Presenter? = null
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null

    /**
     * The safe cast silently skips injection when the application object is not BaseMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (getActivity()?.getApplicationContext() as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_following, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is kept in a field because the scroll listener reads its counts and
        // positions.
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.layoutManager = mRecyclerViewLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(this)
        alreadyExecuted = arguments?.getBoolean(SCREEN_REFRESH) ?: false
        if (!alreadyExecuted) {
            showRefreshing()
        }
        followingFragment = this
        friendsListFragmentPresenter = FriendsListFragmentPresenter(basemapDataModel, followingFragment)
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFollowingTitle)?.setOnClickListener(this)
        // The header is shown unless the argument explicitly says false.
        showHeader = arguments?.getBoolean(SHOW_HEADER) ?: true
        if (showHeader) {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowing)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowing)?.visibility = View.GONE
        }
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowingMain)?.setBackgroundColor(
                ContextCompat.getColor(
                    it, R.color.basemapGray
                )
            )
        }
        // Does nothing when onAttach found no parent implementing FindAndInviteFriendsListener.
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).setOnClickListener({ findAndInviteFriendsListener?.findAndInviteFriends() })

        // This runs before onResume, so the first getFollowing already uses the user id from the
        // arguments.
        mUserId = arguments?.getLong(ARG_USER_ID) ?: 0L
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is MainActivity) {
            followingClickListener = context

            // The parent fragment is checked only inside the MainActivity branch, so the invite
            // button stays inert under other hosts.
            if (parentFragment != null && parentFragment is FriendsListFragment.FindAndInviteFriendsListener) {
                findAndInviteFriendsListener = parentFragment as FriendsListFragment.FindAndInviteFriendsListener
            }
        }
    }

    /**
     * Each resume reloads the first page, and setFollowing then replaces the adapter, which
     * discards any pages appended earlier.
     */
    override fun onResume() {
        super.onResume()
        if (mPresenter != null) {
            mPresenter?.getFollowing(mUserId)
        }
    }

    /**
     * Pairs with the request in onResume, so results are not delivered while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        if (mPresenter != null) {
            mPresenter?.unsubscribe()
        }
    }

    /**
     * The back arrow and the title both pop the back stack.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack ,
            R.id.tvFollowingTitle -> {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    /**
     * The isAdded check avoids requireView throwing when the error arrives after the fragment has
     * left its host.
     */
    override fun onNetworkError(throwable: Throwable) {
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        }
    }

    override fun setFollowing(following: List<BaseMapUser>, hasMoreContent: Boolean) {
        // An empty input is swapped for a new empty list, so the effect is the same either way.
        val secureFollowing = if (following.size > 0) following else mutableListOf()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        // For any non-zero user id, an empty result still shows an empty list instead of the
        // no-friends screen.
        if (secureFollowing.isEmpty() && mUserId == 0L) {
            noFriendsExist()
        } else {
            loadFriendsUI()
            val id = basemapDataModel.profile.id
            // The list is copied as mutable because the adapter later appends older entries to it
            // and inserts newer ones at the top.
            mAdapter = FollowingRecyclerViewAdapter(id, secureFollowing.toMutableList(), followingClickListener)
            mAdapter?.setHasMoreContent(hasMoreContent)
            requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.adapter = mAdapter
            requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.removeOnScrollListener(recyclerViewOnScrollListener)
            requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.addOnScrollListener(recyclerViewOnScrollListener)
        }
    }

    /**
     * Follower results and follow/unfollow outcomes are ignored by this screen.
     */
    override fun setFollowers(followers: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    override fun onFollowSuccess(baseMapUser: BaseMapUser) {
    }

    override fun onUnfollowSuccess(baseMapUser: BaseMapUser) {
    }

    /**
     * This is the inverse of noFriendsExist: the list is visible, the background is gray, and the
     * invite button and message are hidden.
     */
    private fun loadFriendsUI () {
        requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.visibility = View.VISIBLE
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowingMain)?.setBackgroundColor(
                ContextCompat.getColor(
                    it, R.color.basemapGray
                )
            )
        }
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvNoFriendsFoundMessaging).visibility = View.GONE
    }

    /**
     * The empty state hides the list, switches the background to white and shows the invite button
     * and its message.
     */
    private fun noFriendsExist () {
        requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.visibility = View.GONE
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowingMain)?.setBackgroundColor(
                ContextCompat.getColor(
                    it, R.color.White
                )
            )
        }
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvNoFriendsFoundMessaging).visibility = View.VISIBLE
    }

    /**
     * If no adapter exists yet (before the first setFollowing), this page is dropped.
     */
    override fun onNextFollowingsLoaded(following: List<BaseMapUser>, hasMoreContent: Boolean) {
        mAdapter?.setHasMoreContent(hasMoreContent)
        mAdapter?.appendOlderFollowings(following)
    }

    override fun onNextFollowersLoaded(followers: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    /**
     * New entries go to the top, and the list scrolls to position 0 only when something arrived,
     * so an empty refresh does not move the view.
     */
    override fun newFollowingsLoaded(following: List<BaseMapUser>) {
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
            mAdapter?.insertLatestFollowing(following)
            if (following.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.scrollToPosition(0)
            }
        }
    }

    override fun newFollowersLoaded(followers: List<BaseMapUser>) {
    }

    /**
     * A pull-to-refresh makes the same full first-page request as onResume.
     */
    override fun onRefresh() {
        if (mPresenter != null) {
            mPresenter?.getFollowing(mUserId)
        }
    }

    /**
     * If the presenter reports a load in progress, nothing happens, which prevents duplicate
     * requests while scrolling. When scrolling down, it pages once the last child reaches the end:
     * 5 visible + first 6 >= 11 total loads more, but only when the list has at least 11 items.
     * When scrolling up with item 0 fully visible, it asks for newer entries.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if ((mRecyclerViewLayoutManager == null) || (mPresenter == null)) {
                return
            }

            val visibleItemCount = mRecyclerViewLayoutManager?.childCount
            val totalItemCount = mRecyclerViewLayoutManager?.itemCount
            // This is -1 on an empty list, and the >= 0 check below then blocks paging.
            val pastVisibleItems = mRecyclerViewLayoutManager?.findFirstVisibleItemPosition()

            if (!mPresenter?.isLoading()!!) {
                if (dy >= 0 && ((mPresenter?.hasMorePages()!!) && (visibleItemCount?.plus(
                        pastVisibleItems ?: 0
                    ) ?: 0) >= totalItemCount ?: 0
                ) && pastVisibleItems ?: 0 >= 0
                    && (totalItemCount ?: 0 >= PAGE_SIZE)
                ) {
                    mPresenter?.loadNextPageOfItemsFollowing()
                } else if (dy < 0 && pastVisibleItems == 0 && mRecyclerViewLayoutManager?.findFirstCompletelyVisibleItemPosition() == 0) {
                    mPresenter?.loadLatestFollowings()
                }
            }
        }
    }

    /**
     * Posting delays the change until the layout has run, so the indicator is applied once
     * SwipeRefreshLayout is laid out.
     */
    private fun showRefreshing() {
       requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.post({ requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = true }
        )
    }

    companion object {
        const val TAG = "FollowingFragment"
        private const val PAGE_SIZE = 11
        const val SCREEN_REFRESH = "screen_refresh"
        const val SHOW_HEADER = "show_header"

        /**
         * Uses user id 0, the only id whose empty result shows the no-friends screen.
         */
        fun newInstance (showHeader: Boolean): FollowingFragment {
            return newInstance(0L, showHeader)
        }

        const val ARG_USER_ID = "arg_user_id"
        fun newInstance(userId: Long, showHeader: Boolean): FollowingFragment {
            val args = Bundle()
            args.putLong(ARG_USER_ID, userId)
            // SCREEN_REFRESH is always true here, so fragments made by these factories do not show
            // the spinner on creation.
            args.putBoolean(SCREEN_REFRESH, true)
            args.putBoolean(SHOW_HEADER, showHeader)
            val fragment = FollowingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
