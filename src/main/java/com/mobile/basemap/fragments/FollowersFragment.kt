/*
 * Shows a scrolling list of followers for one user id, read from the fragment arguments, with an
 * empty state, pull-to-refresh and paging in both directions. Requests go out through the
 * WhoIAmFollowingContract presenter. onResume and a swipe refresh call getFollowers, and the
 * scroll listener asks for older or newer pages. The presenter answers through setFollowers,
 * onNextFollowersLoaded, newFollowersLoaded or onNetworkError: a full result replaces the adapter,
 * older pages are appended to it and newer followers are inserted at its top. Item taps and follow
 * actions go to the hosting MainActivity through FollowerClickListener, and onPause unsubscribes
 * the presenter while the screen is not visible.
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
import com.mobile.basemap.adapters.FollowersRecyclerViewAdapter
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract
import com.mobile.basemap.datamodel.viewPresenter.FriendsListFragmentPresenter

import de.hdodenhof.circleimageview.CircleImageView

import javax.inject.Inject

class FollowersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, WhoIAmFollowingContract.View {

    /**
     * Injected in onCreate through the application's net component; onViewCreated and setFollowers
     * read it, so injection has to happen before the view is created.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Set only by setPresenter; while it is null, resume, refresh and paging requests all do
     * nothing.
     */
    private var mPresenter: WhoIAmFollowingContract.Presenter? = null
    private var mAdapter: FollowersRecyclerViewAdapter? = null
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    private var hideToolBarListener : HideToolBarListener? = null
    /**
     * Non-null only when the fragment is attached to MainActivity; setFollowers ignores every
     * result while it is null.
     */
    private var followerClickListener : FollowerClickListener? = null
    private var followersFragment: FollowersFragment? = null
    private var friendsListFragmentPresenter: FriendsListFragmentPresenter? = null
    private var alreadyExecuted: Boolean = false
    private var findAndInviteFriendsListener: FriendsListFragment.FindAndInviteFriendsListener? = null
    /**
     * Whose followers are loaded; 0 when no id is passed, and only with 0 does an empty result
     * switch to the empty-state screen.
     */
    private var mUserId: Long = 0
    private var showHeader: Boolean = true

    interface HideToolBarListener{
        fun setupFollowingFragment()
        fun tearDownFollowingFragment()
    }

    /**
     * Implemented by the host activity and handed to each new adapter in setFollowers.
     */
    interface FollowerClickListener {
        fun onFriendListItemClick(circleImageView: CircleImageView,
                                  tvName: TextView,
                                  baseMapUser: BaseMapUser)

        fun onFollowClick(baseMapUser: BaseMapUser, success: () -> Unit)
        fun onUnfollowClick(baseMapUser: BaseMapUser, success: () -> Unit)
    }

    override fun setPresenter(presenter: WhoIAmFollowingContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * The as? cast skips injection when the application is not a BaseMap, which leaves
     * basemapDataModel uninitialised for onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_followers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvFollowers).layoutManager = mRecyclerViewLayoutManager
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).setOnClickListener {
            findAndInviteFriendsListener?.findAndInviteFriends()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        // newInstance always stores true under SCREEN_REFRESH, so the spinner below only starts
        // for a fragment that is given other arguments or none.
        alreadyExecuted = arguments?.getBoolean(SCREEN_REFRESH) ?: false

        if(!alreadyExecuted) {
            showRefreshing()
        }
        followersFragment = this
        // Builds a presenter over the injected data model with this fragment as its view;
        // mPresenter itself is assigned only through setPresenter.
        friendsListFragmentPresenter = FriendsListFragmentPresenter(basemapDataModel,
            followersFragment as WhoIAmFollowingContract.View)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFollowersTitle).setOnClickListener(this)

        // Checks whether the header of the fragment (back button and title) should be visible or hidden
        showHeader = this.arguments?.getBoolean(SHOW_HEADER) ?: true
        if(showHeader) requireView().findViewById<RelativeLayout>(R.id.rlFollowers).visibility = View.VISIBLE
        else requireView().findViewById<RelativeLayout>(R.id.rlFollowers).visibility = View.GONE

        // Initializes background
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowersMain).setBackgroundColor(ContextCompat.getColor(it, R.color.basemapGray))
        }

        // Read last; onResume, which is the first to use it, runs after onViewCreated.
        mUserId = this.arguments?.getLong(ARG_USER_ID) ?: 0L
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both listeners are bound only under MainActivity. The find-friends listener also needs a
        // parent fragment that implements FindAndInviteFriendsListener; otherwise the Add Friends
        // button does nothing.
        if (context is MainActivity) {
            followerClickListener = context
            if (parentFragment != null && parentFragment is FriendsListFragment.FindAndInviteFriendsListener) {
                findAndInviteFriendsListener = parentFragment as FriendsListFragment.FindAndInviteFriendsListener
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen reloads the first page; this pairs with
        // the unsubscribe in onPause.
        mPresenter?.getFollowers(mUserId)
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.unsubscribe()
    }

    override fun onClick(v: View) {
        // The back arrow and the title both close the screen by popping the back stack.
        if(v.id == R.id.ivBack || v.id == R.id.tvFollowersTitle) {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * These follow and unfollow contract callbacks leave the screen unchanged.
     */
    override fun onFollowSuccess(baseMapUser: BaseMapUser) {
    }

    override fun onUnfollowSuccess(baseMapUser: BaseMapUser) {
    }

    override fun onNetworkError(throwable: Throwable) {
        // Checked before requireView, which throws when there is no view; only the spinner is
        // stopped, and the list keeps what it showed.
        if(isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        }
    }

    override fun setFollowers(
        followers: List<BaseMapUser>,
        hasMoreContent : Boolean
    ) {
        followerClickListener?.let {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            // Example: mUserId 0 with no followers shows the white empty-state screen with the Add
            // Friends button, while an empty list for user 42 shows an empty gray list instead.
            if (followers.isEmpty() && mUserId == 0L) {
                noFollowingExist()
            } else {
                loadFollowingUI()
                // Each full result builds a fresh adapter from the profile id and a mutable copy
                // of the list, which discards any pages loaded earlier.
                mAdapter =  FollowersRecyclerViewAdapter(
                    basemapDataModel.profile.id,
                    followers.toMutableList(),
                    followerClickListener!!
                )
                mAdapter?.setHasMoreContent(hasMoreContent)
                requireView().findViewById<RecyclerView>(R.id.rvFollowers).adapter = mAdapter
                requireView().findViewById<RecyclerView>(R.id.rvFollowers).removeOnScrollListener(recyclerViewOnScrollListener)
                requireView().findViewById<RecyclerView>(R.id.rvFollowers).addOnScrollListener(recyclerViewOnScrollListener)
            }
        }
    }

    /**
     * The following-side callbacks of the shared contract are no-ops here, because this screen
     * lists followers only.
     */
    override fun setFollowing(
        following: List<BaseMapUser>,
        mHasAfter: Boolean
    ) {
    }

    private fun loadFollowingUI() {
        requireView().findViewById<RecyclerView>(R.id.rvFollowers).visibility = View.VISIBLE
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowersMain)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.basemapGray))
        }
        requireView().findViewById<TextView>(R.id.tvNoFollowersFound).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.GONE
    }

    private fun noFollowingExist() {
        requireView().findViewById<RecyclerView>(R.id.rvFollowers).visibility = View.GONE
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.rlFollowersMain)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.White))
        }
        requireView().findViewById<TextView>(R.id.tvNoFollowersFound).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.VISIBLE
    }

    override fun onNextFollowingsLoaded(
        following: List<BaseMapUser>,
        mHasAfter: Boolean
    ) {
    }

    override fun onNextFollowersLoaded(
        followers: List<BaseMapUser>,
        hasMoreContent : Boolean
    ) {
        // The more-content flag is updated first, and then the older followers are appended after
        // the items already shown.
        mAdapter?.setHasMoreContent(hasMoreContent)
        mAdapter?.appendOlderFollowers(followers)
    }

    override fun newFollowersLoaded(followers: List<BaseMapUser>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        // Newer followers go to the head of the adapter. The list jumps to position 0 only when at
        // least one arrived, so an empty answer keeps the current scroll position.
        mAdapter?.insertLatestFollowers(followers)
        if (followers.isNotEmpty()) requireView().findViewById<RecyclerView>(R.id.rvFollowers)?.scrollToPosition(0)
    }

    override fun newFollowingsLoaded(following: List<BaseMapUser>) {
    }

    /**
     * A swipe refresh reloads the first page the same way onResume does.
     */
    override fun onRefresh() {
        mPresenter?.getFollowers(mUserId)
    }

    /**
     * Works out paging from the layout manager on each scroll event and does nothing while the
     * presenter reports a load in progress.
     */
    private val recyclerViewOnScrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if(mRecyclerViewLayoutManager == null) return
            if(mPresenter == null) return

            val visibleItemCount = mRecyclerViewLayoutManager!!.childCount
            val totalItemCount = mRecyclerViewLayoutManager!!.itemCount
            val firstVisibleItemPosition = mRecyclerViewLayoutManager!!.findFirstVisibleItemPosition()

            if(!mPresenter!!.isLoading()) {
                //Only want to load the next page when scrolling down
                if(dy >= 0) {
                    // Requests the next page when the last item is on screen and the list holds at
                    // least PAGE_SIZE items. Example: with 11 items, first visible 5 and 6
                    // visible, 5 + 6 = 11 >= 11, so a page is requested; with only 8 items,
                    // nothing is loaded.
                    if(mPresenter!!.hasMorePages() && visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE
                    ) {
                        mPresenter!!.loadNextPageOfItemsFollowers()
                    }
                } else if(dy < 0) {
                    // Scrolling up while item 0 is fully visible asks for followers newer than the
                    // top of the list.
                    if(firstVisibleItemPosition == 0 && mRecyclerViewLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
                        mPresenter!!.loadLatestFollowers()
                    }
                }
            }
        }
    }

    private fun showRefreshing() {
        // Posting defers setting isRefreshing until the layout's message queue runs it, after the
        // current view setup has finished.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true
        }
    }

    companion object {
        const val TAG = "FollowersFragment"

        /**
         * The minimum item count before scrolling down may request another page.
         */
        private const val PAGE_SIZE = 11
        const val SCREEN_REFRESH = "screen_refresh"
        const val ARG_USER_ID = "arg_user_id"
        const val SHOW_HEADER = "show_header"

        /**
         * Passes user id 0, which selects the default list and enables the empty-state screen.
         */
        fun newInstance(showHeader: Boolean): FollowersFragment {
            return newInstance(0L, showHeader)
        }

        fun newInstance(userId: Long, showHeader: Boolean): FollowersFragment {
            val fragment = FollowersFragment()
            val args = Bundle()
            args.putLong(ARG_USER_ID, userId)
            args.putBoolean(SCREEN_REFRESH, true)
            args.putBoolean(SHOW_HEADER, showHeader)
            fragment.arguments = args
            return fragment
        }
    }
}
