/*
 * Runs a paged user search: each edit to the search box runs the list adapter's Filter, which
 * fetches a page from BasemapDataModel on a background thread and publishes the rows on the UI
 * thread. Scrolling to the end reruns the filter with the unchanged text, and the filter treats
 * that as a request for the next page. Each row can follow a user, unfollow through a confirmation
 * dialog, or open the user's profile. Most WhoIAmFollowingContract.View callbacks do nothing here;
 * only follow success is acted on and forwarded to the parent fragment through UpdateRV.
 * setPresenter must be called before the fragment resumes, because onResume subscribes the
 * presenter.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UserContact
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemHeader
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.BasemapSearchResult
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLogContainerPresenter
import com.mobile.basemap.datamodel.viewPresenter.BaseMapSearchFragmentPresenter
import com.mobile.basemap.dialogs.BaseMapUnfollowDialog
import com.mobile.basemap.friends.ContactInviteListViewHolder
import com.mobile.basemap.utils.BaseMapToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

/**
 * A simple [Fragment] subclass.
 * Use the [BaseMapSearchFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BaseMapSearchFragment : Fragment(), TextWatcher, WhoIAmFollowingContract.View,
    BaseMapUnfollowDialog.Listener {

    private lateinit var mapSearchFragment: BaseMapSearchFragment
    /**
     * Created in onCreateView from the injected data model and this fragment.
     */
    private lateinit var mapSearchFragmentPresenter: BaseMapSearchFragmentPresenter
    private lateinit var mAdapter: FriendListRecyclerviewAdapter
    /**
     * Assigned only through setPresenter. onResume, onPause and the connection-request click use
     * it, so reaching them first throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: WhoIAmFollowingContract.Presenter
    /**
     * Holds the parent fragment cast in onAttach. It is null when the fragment sits directly in an
     * activity, and then follow successes are not forwarded.
     */
    private var mRVListener: UpdateRV? = null
    private lateinit var mRecyclerViewLayoutManager: LinearLayoutManager
    /**
     * The user from the last tapped row. The unfollow dialog callbacks act on it, so it is set
     * before onRemove opens the dialog.
     */
    private lateinit var baseMapUser: BaseMapUser
    /**
     * Replaced with a new presenter each time a profile is opened.
     */
    private lateinit var mActivityLogPresenter: ActivityLogContainerPresenter

    /**
     * Filled in onCreate by the application's netComponent. If that component is null, the field
     * stays uninitialized and onCreateView fails when it passes the field to the presenter.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * publishResults checks isInitialized on this so results that arrive before a view exists are
     * dropped.
     */
    lateinit var mRoot: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as BaseMap).netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_basemap_search, container, false)
        mRoot = root
        // Kept in a field because the scroll listener reads child counts and positions from it.
        mRecyclerViewLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val rvFriendList = root.findViewById<RecyclerView>(R.id.rvFriendList)
        rvFriendList.layoutManager = mRecyclerViewLayoutManager
        mapSearchFragment = this
        // The fragment is its own TextWatcher, so every edit reaches onTextChanged and starts a
        // filter run.
        root.findViewById<EditText>(R.id.etSearch).addTextChangedListener(this)
        val ivExit = root.findViewById<ImageView>(R.id.ivExit)
        // Hides the keyboard first so it does not stay open over the screen shown after popping
        // the back stack.
        ivExit.setSafeOnClickListener {
            activity?.let {
                (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(mRoot.windowToken, 0)
                it.supportFragmentManager.popBackStack()
            }
        }

        mapSearchFragmentPresenter = BaseMapSearchFragmentPresenter(basemapDataModel, this)
        mAdapter = FriendListRecyclerviewAdapter()
        root.findViewById<RecyclerView>(R.id.rvFriendList).adapter = mAdapter
        // Attached after the adapter, because the listener reads mAdapter's loading and paging
        // state.
        root.findViewById<RecyclerView>(R.id.rvFriendList)
            .addOnScrollListener(recyclerViewOnScrollListener)
        return root
    }


    override fun setPresenter(presenter: WhoIAmFollowingContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * These follower and following callbacks return without acting; this screen only reacts to
     * onFollowSuccess.
     */
    override fun newFollowersLoaded(followers: List<BaseMapUser>) {
        return
    }

    override fun newFollowingsLoaded(following: List<BaseMapUser>) {
        return
    }

    override fun onNetworkError(throwable: Throwable) {
        return
    }

    override fun onNextFollowersLoaded(followers: List<BaseMapUser>, mHasAfter: Boolean) {
        return
    }

    override fun onNextFollowingsLoaded(following: List<BaseMapUser>, mHasAfter: Boolean) {
        return
    }

    override fun onUnfollowSuccess(baseMapUser: BaseMapUser) {
        return
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Text that differs from the adapter's lastSearchString resets paging to page 0 inside the
        // filter.
        mAdapter.filter.filter(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Only logs the text; all searching starts in onTextChanged.
        println("afterTextChanged: $s")
    }

    override fun setFollowers(followers: List<BaseMapUser>, mHasAfter: Boolean) {
        return
    }

    override fun setFollowing(following: List<BaseMapUser>, mHasAfter: Boolean) {
        return
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-null parent that does not implement UpdateRV makes this cast throw
        // ClassCastException.
        mRVListener = parentFragment as UpdateRV?
    }

    override fun onResume() {
        super.onResume()
        // subscribe and unsubscribe pair with resume and pause, so the presenter is active only
        // while the screen is in the foreground.
        mPresenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.unsubscribe()
    }

    override fun onFollowSuccess(baseMapUser: BaseMapUser) {
        // The parent adds the user to its following list, and then a toast confirms the follow.
        mRVListener?.insertNewPersonIAmFollowing(baseMapUser)
        BaseMapToast.makeText(context, "You have followed " + baseMapUser.fullName, Toast.LENGTH_SHORT)
    }

    /**
     * Requests the next page when the user scrolls down past the last loaded row.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = mRecyclerViewLayoutManager.childCount
            val totalItemCount = mRecyclerViewLayoutManager.itemCount
            val pastVisiblesItems = mRecyclerViewLayoutManager.findFirstVisibleItemPosition()
            // Skipped while performFiltering is fetching, so one page is never requested twice at
            // once.
            if (!mAdapter.isLoading) {
                if (dy > 0 && mAdapter.hasMorePages()) {
                    // For example, 10 visible children with the first at position 40 and 50 items
                    // in total gives 50 ≥ 50, so the end of the list is showing.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // A position of -1 means no item is visible. Paging starts only once a
                        // full page of 50 has loaded, so 30 results never ask for a second page.
                        if (pastVisiblesItems >= 0 && totalItemCount >= PAGE_SIZE) {
                            val currFilter: Filter = mAdapter.getFilter()
                            val etSearch = requireView().findViewById<EditText>(R.id.etSearch)
                            // The text is the same as the last search, so performFiltering
                            // increments currentPage instead of restarting.
                            currFilter.filter(etSearch.text)
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the unfollow confirmation. Making this fragment the target routes the dialog's answer
     * to onConfirmationUnfollow or onConfirmationDoNotUnfollow. No dialog appears when
     * fragmentManager is null.
     */
    fun onRemove() {
        val dialog: BaseMapUnfollowDialog = BaseMapUnfollowDialog.newInstance(
            4102,
            getString(R.string.remove_friend),
            "",
            getString(R.string.cancel),
            getString(R.string.yes_remove)
        )
        val manager = fragmentManager
        if (manager != null) {
            dialog.setTargetFragment(this, 1)

            dialog.show(manager, "BaseMapConfirmationDialog")
        }
    }

    override fun onConfirmationUnfollow() {
        // The unfollow request runs on the IO scheduler and its result is observed on the main
        // thread. Success keeps isFollowingThem false, and errors are ignored.
        this.basemapDataModel.unfollowUnparsed(this.baseMapUser.remoteId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.baseMapUser.isFollowingThem = false
            }) { throwable: Throwable? -> }
    }


    override fun onConfirmationDoNotUnfollow() {
        // Cancelling restores the flag that the unfollow click set to false before the dialog
        // opened.
        this.baseMapUser.isFollowingThem = true
    }

    /**
     * Holds the search rows and the paging state shared between the filter's worker thread and the
     * scroll listener.
     */
    internal inner class FriendListRecyclerviewAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * Array entries render as headers and everything else as contact rows; publishResults only
         * adds UserContact entries.
         */
        val data = ArrayList<Any>()
        var currentPage = 0
        var mHasMorePages = false
        var isLoading = false
        var lastSearchString = ""

        fun hasMorePages(): Boolean = mHasMorePages

        override fun getItemCount(): Int = data.size

        /**
         * The view type comes from the runtime class of the entry, not from a stored flag.
         */
        override fun getItemViewType(position: Int): Int = when (data[position]) {
            is Array<*> -> HEADER
            else -> ITEM
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val holder = if (viewType == HEADER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_header_item_friends, parent, false)
                RecyclerViewItemHeader(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item_friend_list, parent, false)

                val vh = ContactInviteListViewHolder(view)
                // Each listener captures its own row view so it can find that row's current
                // adapter position when clicked.
                vh.setListener(object : ContactInviteListViewHolder.IContactListClickListener {
                    override fun onBasemapUnfollowClick(contact: UserContact) {
                        // Assigned before onRemove because the dialog callbacks read baseMapUser.
                        // The row is then marked unfollowed with status 4 before the user
                        // confirms.
                        baseMapUser = contact.baseMapUser
                        // show confirmation dialog for unfollow...
                        onRemove()
                        baseMapUser.isFollowingThem = false
                        baseMapUser.friendStatus = 4
                        // Redraws only the clicked row, found from the captured view.
                        mAdapter.notifyItemChanged(
                            requireView().findViewById<RecyclerView>(R.id.rvFriendList)
                                .getChildAdapterPosition(view)
                        )
                    }

                    override fun onBasemapUserClick(contact: UserContact) {
                        // show friend profile
                        baseMapUser = contact.baseMapUser
                        // The profile fragment and a new ActivityLogContainerPresenter are wired
                        // to each other before the transaction shows the profile.
                        val friendProfileFragment = FriendProfileFragment.newInstance(baseMapUser)
                        mActivityLogPresenter = ActivityLogContainerPresenter(
                            basemapDataModel,
                            friendProfileFragment, null
                        )
                        friendProfileFragment.setPresenter(mActivityLogPresenter)
                        activity?.let {
                            // Added over the full-screen container with slide animations and put
                            // on the back stack under TAG, so Back returns to the search.
                            it.supportFragmentManager.beginTransaction()
                                .setCustomAnimations(
                                    R.anim.slide_in,
                                    R.anim.slide_out,
                                    R.anim.slide_in,
                                    R.anim.slide_out
                                )
                                .add(
                                    R.id.flFullScreenFragmentContainer,
                                    friendProfileFragment,
                                    "FriendProfileFragment"
                                )
                                .addToBackStack(TAG)
                                .commit()
                        }
                    }

                    override fun onBasemapConnectionRequestClick(contact: UserContact) {
                        // Marks the row with status 2 and asks the presenter to follow.
                        // onFollowSuccess later notifies the parent.
                        contact.baseMapUser.friendStatus = 2
                        mPresenter.getNewUserToFollow(contact.baseMapUser.remoteId)
                        mAdapter.notifyItemChanged(
                            requireView().findViewById<RecyclerView>(R.id.rvFriendList)
                                .getChildAdapterPosition(view)
                        )

                        contact.baseMapUser.isFollowingThem = true

                    }

                    override fun onInviteToBaseMapClick(contact: UserContact) {
                    }
                })
                vh
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (data[position] is UserContact) {
                val contact: UserContact = data[position] as UserContact

                (holder as ContactInviteListViewHolder).bind(
                    contact,
                    if (contact.baseMapUser != null) {
                        // The status comes from the data model's follower record for this
                        // remoteId, and is 0 when there is no record or no user.
                        basemapDataModel.getBaseMapUserFollower(contact.baseMapUser.remoteId)?.friendStatus ?: 0
                    } else {
                        0
                    }
                )
            } else {
                val item: RecyclerViewItemHeader = holder as RecyclerViewItemHeader
                // A header entry that is not an Array<String> binds as null.
                val head: Array<String>? = data[position] as? Array<String>
                item.bind(head)
            }
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs on the Filter worker thread. The same term as last time moves to the next
                 * page, and a new term restarts at page 0 with paging enabled. For example, "ann"
                 * loads page 0, scrolling loads page 1, and typing "anna" returns to page 0.
                 */
                override fun performFiltering(constraint: CharSequence): FilterResults {
                    isLoading = true
                    val searchTerm = constraint.toString()
                    if (lastSearchString == searchTerm) {
                        currentPage++
                    } else {
                        currentPage = 0
                        mHasMorePages = true
                    }
                    lastSearchString = searchTerm
                    var result: ArrayList<BasemapSearchResult?>? = null
                    // An IOException or BasemapError stops further paging and leaves result null.
                    try {
                        result = basemapDataModel.searchPage(searchTerm, currentPage)
                        println(if (result != null) "found: " + result.size + " users" else "result was null")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mHasMorePages = false
                    } catch (e: BasemapError) {
                        e.printStackTrace()
                        mHasMorePages = false
                    }
                    // An empty page also ends paging, so the scroll listener stops asking for
                    // more.
                    if (result != null && result.size == 0) {
                        mHasMorePages = false
                    }
                    val filterResult = FilterResults()
                    filterResult.count = result!!.size
                    filterResult.values = result
                    // Cleared before results are published, so the scroll listener may request
                    // again once they appear.
                    isLoading = false
                    return filterResult
                }

                override fun publishResults(s: CharSequence, filterResultsData: FilterResults) {

                    if (!::mRoot.isInitialized) {
                        return
                    }
                    // The list shows when results exist, or when a later page comes back empty so
                    // the rows already loaded stay. An empty first page hides the list and clears
                    // the data.
                    if ((filterResultsData.values != null && filterResultsData.count != 0) || currentPage != 0) {
                        mRoot.findViewById<RecyclerView>(R.id.rvFriendList).visibility =
                            View.VISIBLE
                        mRoot.findViewById<TextView>(R.id.tvLineOne).visibility = View.GONE
                        mRoot.findViewById<TextView>(R.id.tvLineTwo).visibility = View.GONE
                        val searchResults = filterResultsData.values as? ArrayList<BasemapSearchResult?>
                        // Page 0 replaces the rows and later pages append to them.
                        if (currentPage == 0) {
                            data.clear()
                        }
                        if (searchResults != null) {
                            for (user in searchResults) {
                                val contactToSearch = UserContact(null, null, null)

                                val newUser = BaseMapUser(user)
                                contactToSearch.baseMapUser = newUser

                                // Users whose decline count is 3 or more are left out; a count of
                                // 2 is still shown.
                                if (newUser.getDeclineCount() < 3) {
                                    data.add(contactToSearch)
                                }
                            }
                        }
                    } else {
                        mRoot.findViewById<RecyclerView>(R.id.rvFriendList).visibility =
                            View.GONE
                        data.clear()
                    }
                    // Every publish refreshes the whole list, whether it replaced, appended to or
                    // cleared the data.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Implemented by a parent fragment that wants to learn about new follows made from this
     * search.
     */
    interface UpdateRV {
        fun insertNewPersonIAmFollowing(baseMapUser: BaseMapUser)
    }

    companion object {
        const val TAG = "BaseMapSearchFragment"
        private const val HEADER = 0
        private const val ITEM = 1
        /**
         * The minimum number of loaded items before the scroll listener asks for another page.
         */
        private const val PAGE_SIZE = 50

        @JvmStatic
        fun newInstance() = BaseMapSearchFragment()
    }
}
