/*
 * Shows the users the current user follows in a pull-to-refresh RecyclerView, driven by a
 * WhoIAmFollowingContract presenter. The presenter is handed in through setPresenter, subscribed
 * in onResume and unsubscribed in onPause, and sends results back through setFollowing,
 * onNextFollowingsLoaded and newFollowingsLoaded. The first page builds a new adapter and switches
 * between the list and an empty-state layout. Scrolling to the bottom asks for older pages, and
 * scrolling back to the top asks for newer ones. Swipe-to-refresh asks again from offset 0, and
 * results and network errors turn the refresh spinner off.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.adapters.FriendsListRecyclerViewAdapter
import com.mobile.basemap.adapters.viewHolders.FriendItemListener
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract

import javax.inject.Inject

class FriendsListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, WhoIAmFollowingContract.View {

    /**
     * Passed into each new adapter; while it is null, setFollowing drops incoming results.
     */
    private var mListener: FriendItemListener? = null
    /**
     * Set only when the host is MainActivity, taken from the parent fragment; while it is null the
     * add-friends button does nothing.
     */
    private var findAndInviteFriendsListener: FriendsListFragment.FindAndInviteFriendsListener? = null
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    /**
     * Replaced on every non-empty setFollowing call and null until then, so removeUser, paging and
     * insert callbacks do nothing before the first page.
     */
    private var mAdapter: FriendsListRecyclerViewAdapter<*>? = null
    private var mPresenter: WhoIAmFollowingContract.Presenter? = null
    /**
     * True only when the arguments carry SCREEN_REFRESH set to true, which skips the initial
     * spinner.
     */
    private var alreadyExecuted: Boolean = false

    /**
     * Injected in onCreate; stays uninitialized if the application is not BaseMap or its
     * netComponent is null.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = activity?.applicationContext
        if (app is BaseMap) {
            app.netComponent?.inject(this)
        }
    }


    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_friendlist_list, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvFriends).itemAnimator = DefaultItemAnimator()
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvFriends).layoutManager = mRecyclerViewLayoutManager

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        // Missing arguments or a missing key count as false, so by default the spinner shows while
        // the first load runs.
        this.alreadyExecuted = arguments?.getBoolean(SCREEN_REFRESH) ?: false
        if (!alreadyExecuted){
            showRefreshing()
        }

        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

        requireView().findViewById<Button>(R.id.btnAddFriendsNow).setOnClickListener {
            findAndInviteFriendsListener?.findAndInviteFriends()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts are checked in order: an activity that is itself a FriendItemListener wins, a
        // MainActivity host means both listeners come from the parent fragment, and any other host
        // throws.
        if (context is FriendItemListener) {
            mListener = context
        } else if (context is MainActivity) {
            // The casts are to nullable types, so a missing parent fragment gives null listeners,
            // while a parent that lacks the interfaces throws ClassCastException.
            mListener = parentFragment as FriendItemListener?
            findAndInviteFriendsListener = parentFragment as FindAndInviteFriendsListener?
        } else {
            throw RuntimeException("$context must implement Listener")
        }
    }

    //region Presenter-related
    override fun setPresenter(presenter: WhoIAmFollowingContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onResume() {
        super.onResume()
        // Ties presenter work to the resumed state; setPresenter has to run before this point or
        // nothing loads.
        mPresenter?.subscribe()
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.unsubscribe()
    }
    //endregion

    private fun loadFriendsUI() {
        requireView().findViewById<RecyclerView>(R.id.rvFriends).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.etSearch).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvNoFriendsFoundMessaging).visibility = View.GONE
    }

    private fun noFriendsExist() {
        requireView().findViewById<RecyclerView>(R.id.rvFriends).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnAddFriendsNow).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.etSearch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvNoFriendsFoundMessaging).visibility = View.VISIBLE
    }

    @Override
    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, later setFollowing calls return early, so no adapter is built
        // for a detached fragment.
        mListener = null
    }

    fun removeUser(baseMapUser: BaseMapUser) {
        // Removes the row by remoteId.
        mAdapter?.remove(baseMapUser.remoteId)
    }


    //region WhoIAmFollowingContract.View events
    override fun onNetworkError(throwable: Throwable) {
        // Touches the view only while the fragment is added, because the error can arrive after it
        // has been removed.
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        }

    }

    override fun setFollowing(following: List<BaseMapUser>, hasMoreContent: Boolean) {
        if (mListener == null) {
            return
        }

        val friends: List<BaseMapUser> = if (following.isEmpty()) {
            ArrayList()
        } else {
            following
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        if (friends.isNotEmpty()) {
            loadFriendsUI()
            // toMutableList copies the list, so the adapter gets its own mutable list, separate
            // from the presenter's.
            val data = friends.toMutableList()
            mAdapter = FriendsListRecyclerViewAdapter<BaseMapUser>(data, mListener!!)
            mAdapter?.setHasMoreContent(hasMoreContent)
            requireView().findViewById<RecyclerView>(R.id.rvFriends).adapter = mAdapter
            // The scroll listener is added only after a non-empty first page, so paging never
            // starts while the empty state is shown.
            requireView().findViewById<RecyclerView>(R.id.rvFriends).removeOnScrollListener(recyclerViewOnScrollListener)
            requireView().findViewById<RecyclerView>(R.id.rvFriends).addOnScrollListener(recyclerViewOnScrollListener)
        } else {
            noFriendsExist()
        }
    }

    override fun onNextFollowingsLoaded(following: List<BaseMapUser>, hasMoreContent: Boolean) {
        mAdapter?.setHasMoreContent(hasMoreContent)
        mAdapter?.appendOlderFollowings(following)
    }

    override fun newFollowingsLoaded(following: List<BaseMapUser>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false

        // Newer items go in at the top, so after a non-empty batch the list scrolls to position 0
        // to show them.
        mAdapter?.insertLatestFollowing(following)

        if (following.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvFriends)?.let {
                it.scrollToPosition(0)
            }
        }
    }

    override fun onFollowSuccess(baseMapUser: BaseMapUser) { }

    override fun onUnfollowSuccess(baseMapUser: BaseMapUser) { }

    override fun setFollowers(followers: List<BaseMapUser>, mHasAfter: Boolean) { }

    override fun onNextFollowersLoaded(followers: List<BaseMapUser>, mHasAfter: Boolean) { }

    override fun newFollowersLoaded(followers: List<BaseMapUser>) { }
    //endregion

    override fun onRefresh() {
        // Asks the presenter for following from offset 0.
        mPresenter?.getFollowing(0)
    }

    private fun showRefreshing() {
        // Posted to the view's message queue, so the spinner turns on after the current pass
        // instead of during onViewCreated.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).post { requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (mRecyclerViewLayoutManager == null) {
                return
            }

            if (mPresenter == null) {
                return
            }

            // Example: 5 visible, first at 6 and 11 in total gives 5 + 6 >= 11 with total >=
            // PAGE_SIZE, so the next page loads; with only 8 in total nothing loads, even at the
            // bottom.
            val visibleItemCount = mRecyclerViewLayoutManager!!.childCount
            val totalItemCount = mRecyclerViewLayoutManager!!.itemCount
            val firstVisibleItem = mRecyclerViewLayoutManager!!.findFirstVisibleItemPosition()

            // Nothing is asked for while a load is running, so repeated scroll events don't pile
            // up requests.
            if (!mPresenter!!.isLoading()) {
                if (dy >= 0 && mPresenter!!.hasMorePages()) { // scrolling down
                    if (visibleItemCount + firstVisibleItem >= totalItemCount
                            && firstVisibleItem >= 0
                            && totalItemCount >= FriendsListFragment.PAGE_SIZE) {
                        mPresenter!!.loadNextPageOfItemsFollowing()
                    }
                } else if (dy < 0 && firstVisibleItem == 0 && mRecyclerViewLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) { // scrolling up
                    mPresenter!!.loadLatestFollowings()
                }
            }
        }
    }

    /**
     * Supplied by the parent fragment and called by the add-friends button in the empty state.
     */
    interface FindAndInviteFriendsListener {
        fun findAndInviteFriends()
    }

    companion object {
        const val TAG = "FriendsListFragment"
        const val SCREEN_REFRESH = "screen_refresh"
        /**
         * Smallest total item count at which bottom-of-list paging starts.
         */
        private const val PAGE_SIZE = 11
    }
}
