/*
 * Shows a list of UserContact entries split into BaseMap users the user can follow and friends
 * they can invite, and handles follow, unfollow and invite clicks. A loader started by loadData
 * delivers the contacts, and its result builds FriendListRecyclerviewAdapter. That adapter inserts
 * header rows, binds each row's follower status from the injected data model, and can swap its
 * rows for server search results through its Filter. Follow and unfollow clicks go to mPresenter,
 * which is subscribed only between onResume and onPause. A successful follow is passed on to the
 * target fragment through UpdateRV.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.UserContact
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemHeader
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract
import com.mobile.basemap.datamodel.viewPresenter.ContactInviteListFragmentPresenter
import com.mobile.basemap.friends.ContactInviteListViewHolder
import com.mobile.basemap.loaders.ContactsLoader
import com.mobile.basemap.utils.BaseMapToast
import java.io.IOException
import javax.inject.Inject

/**
 * Acts as the loader callback for the contact list and as the view side of the following contract;
 * most of the contract's list callbacks have empty bodies here.
 */
class ContactInviteListFragment : Fragment(),
    LoaderManager.LoaderCallbacks<ArrayList<UserContact>>,
    WhoIAmFollowingContract.View {

    /**
     * Set in onAttach from targetFragment and used only by onFollowSuccess.
     */
    private var mRVListener: UpdateRV? = null

    private var searchView: SearchView? = null
    private var searchTask: AsyncTask<String, Void, ArrayList<BaseMapUser>>? = null

    /**
     * Rebuilt on every finished load, so it always reflects the latest loader result.
     */
    var mAdapter: FriendListRecyclerviewAdapter? = null
    /**
     * Both are written when an invite click leads to the share chooser.
     */
    var targetRecipient: UserContact? = null
    var adapterPostitionToNotify: Int = 0

    /**
     * Filled by injection in onCreate; because it is lateinit, any read before a successful
     * injection throws.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Receives whatever presenter is passed to setPresenter, and handles follow and unfollow
     * requests from list rows.
     */
    var mPresenter: WhoIAmFollowingContract.Presenter? = null
    private var contactInviteListFragmentPresenter: ContactInviteListFragmentPresenter? = null
    private var contactInviteListFragment: ContactInviteListFragment? = null


    /**
     * Injection only happens when the application context is a BaseMap with a non-null
     * netComponent; otherwise basemapDataModel stays uninitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_contact_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list needs a vertical LinearLayoutManager before an adapter is attached in
        // onLoadFinished.
        requireView().findViewById<RecyclerView>(R.id.rvFriendList).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener { cancelContactRequest() }
        requireView().findViewById<ImageView>(R.id.ivExit).setOnClickListener { fragmentManager?.popBackStack() }

        contactInviteListFragment = this

        // Built with the injected data model, so it must come after onCreate's injection.
        contactInviteListFragmentPresenter = ContactInviteListFragmentPresenter(basemapDataModel, this)

        initPermissions()
    }

    override fun setPresenter(presenter: WhoIAmFollowingContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Pairs with onPause so the presenter is subscribed only while the fragment is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.subscribe()
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.unsubscribe()
    }

    /**
     * Destroying the loader by its shared ID means no onLoadFinished arrives for that load, so the
     * spinner is hidden here instead.
     */
    private fun cancelContactRequest() {
        LoaderManager.getInstance(this@ContactInviteListFragment).destroyLoader(FRIEND_LIST_LOADER_ID)
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
    }

    /**
     * A null target gives a null listener, but a target that does not implement UpdateRV throws
     * ClassCastException here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mRVListener = targetFragment as UpdateRV?
    }

    /**
     * Holds a mixed list of UserContact rows and Array header rows; getItemViewType tells them
     * apart by type alone.
     */
    inner class FriendListRecyclerviewAdapter
    (data: ArrayList<UserContact>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

        //holds our data
        val data: ArrayList<Any> = ArrayList()
        // A copy of the constructor list, so it holds only contacts and no header rows.
        val initData: ArrayList<UserContact>

        init {

            // Here data refers to the constructor parameter, which shadows the property inside
            // init.
            this.data.addAll(data)
            //add any headers
            val dataLength = data.size
            // Each header is inserted at most once, at the first contact of its kind.
            var connectAndShareHeaderAdded = false
            var inviteFriendsHeaderAdded = false
            for (position in 0..(dataLength - 1)) {
                val userContact = data.get(position)

                if(userContact.baseMapUser != null) {
                    if (!connectAndShareHeaderAdded) {
                        this.data.add(position + (if (inviteFriendsHeaderAdded) 1 else 0), arrayOf(
                            "Connect and Share",
                            "BaseMap Users"))
                        connectAndShareHeaderAdded = true
                    }
                } else {
                    if (!inviteFriendsHeaderAdded) {
                        // For example, with [U1, U2, C1] the first user puts a header at 0, giving
                        // [H, U1, U2, C1]; at position 2 C1 inserts at index 3, giving [H, U1, U2,
                        // H2, C1].
                        this.data.add(position + (if (connectAndShareHeaderAdded) 1 else 0), arrayOf(
                            "Invite Friends"))
                        inviteFriendsHeaderAdded = true
                    }
                }
            }

            // Search results replace data, and a null search result restores this list, which has
            // no header rows.
            initData = ArrayList(data)
        }

        val HEADER = 0
        val ITEM = 1

        // Any Array entry is a header; everything else is treated as a contact row.
        override fun getItemViewType(position: Int): Int {
            if (data.get(position) is Array<*>) return HEADER
            return ITEM
        }

        // Header rows get a plain header holder; contact rows get a ContactInviteListViewHolder
        // whose click listener captures the inflated view v to find its current adapter position.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            var holder: RecyclerView.ViewHolder? = null

            //if it's a header, inflate the new header layout
            if (viewType == HEADER) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_header_item_friends, parent, false)
                return RecyclerViewItemHeader(v)
            } else {
                //otherwise inflate the view item layout
                val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_friend_list, parent, false)
                holder = ContactInviteListViewHolder(v)
                holder.setListener(object : ContactInviteListViewHolder.IContactListClickListener {
                    override fun onBasemapUserClick(userContact: UserContact) {
                    }

                    override fun onBasemapConnectionRequestClick(userContact: UserContact) {
                        // The status is changed before the row is redrawn; isFollowingThem is set
                        // after the notify call.
                        userContact.baseMapUser.friendStatus = 2
                        mPresenter?.getNewUserToFollow(userContact.baseMapUser.remoteId)
                        // getChildAdapterPosition(v) finds the row's current index, since
                        // positions shift when headers or search results change.
                        mAdapter?.notifyItemChanged(requireView().findViewById<RecyclerView>(R.id.rvFriendList).getChildAdapterPosition(v))
                        userContact.baseMapUser.isFollowingThem = true
                    }

                    override fun onBasemapUnfollowClick(userContact: UserContact) {
                        // Mirrors the follow click with status 4 and an unfollow call to the
                        // presenter.
                        userContact.baseMapUser.friendStatus = 4
                        mPresenter?.unfollow(userContact.baseMapUser.remoteId)
                        mAdapter?.notifyItemChanged(requireView().findViewById<RecyclerView>(R.id.rvFriendList).getChildAdapterPosition(v))
                        userContact.baseMapUser.isFollowingThem = false
                    }

                    // The recipient and row position are stored before the share chooser opens.
                    override fun onInviteToBaseMapClick(userContact: UserContact) {
                        targetRecipient = userContact
                        // The share chooser opens only when no invite was sent yet and a phone
                        // number exists; otherwise a warning toast message is prepared.
                        if (!userContact.isInviteSent) {
                            if (userContact.phoneNumber != null) {
                                adapterPostitionToNotify =
                                    requireView().findViewById<RecyclerView>(R.id.rvFriendList)
                                        .getChildAdapterPosition(v)
                                sendInviteToFriend()
                            } else {
                                BaseMapToast.makeText(
                                    parent.context,
                                    parent.context.getString(R.string.no_phone_number_warning),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        } else {
                            BaseMapToast.makeText(
                                parent.context,
                                parent.context.getString(R.string.invite_already_sent),
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                })
            }
            return holder
        }

        // Builds a plain-text ACTION_SEND intent and wraps it in a chooser so the user picks the
        // messaging app.
        fun sendInviteToFriend() {

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
            // The message body is added only while the fragment has a context; without one the
            // intent carries only the subject.
            context?.let {
                val message =
                    String.format(it.getString(R.string.invite_to_basemap_messaging), "https://app.mapshare.example")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
            }
            val startMessagingApp = Intent.createChooser(sharingIntent, "Complete action using")
            // The chooser is started as a new task.
            startMessagingApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMessagingApp)
        }

        // Header rows bind their string array; contact rows bind with a status looked up from the
        // data model.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (data.get(position) is UserContact) {
                val userContact = data.get(position) as UserContact
                // Status stays 0 when the contact is not a BaseMap user or the data model has no
                // follower record for its remoteId.
                var userStatus = 0
                if(userContact.baseMapUser != null) {
                    val basemapUser =
                        basemapDataModel.getBaseMapUserFollower(userContact.baseMapUser!!.remoteId)
                    if (basemapUser != null) {
                        userStatus = basemapUser.friendStatus
                    }
                }
                (holder as ContactInviteListViewHolder).bind(userContact, userStatus)
            } else {
                (holder as RecyclerViewItemHeader).bind(data.get(position) as? Array<String>)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        // Searching replaces the contact list with matching BaseMap users.
        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs on the Filter's worker thread, so the blocking search call is kept off the
                 * UI thread.
                 */
                override fun performFiltering(constraint: CharSequence): Filter.FilterResults? {
                    val searchQuery = constraint.toString()
                    var filteredResults: ArrayList<BaseMapUser>? = null
                    try {
                        filteredResults = basemapDataModel.search(searchQuery)

                        if (filteredResults != null) {
                            println("found: " + filteredResults.size + " users")
                        } else{
                            println("result was null")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: BasemapError) {
                        e.printStackTrace()
                    }
                    // IO or BasemapError failures leave filteredResults null, so the count becomes
                    // 0 and publishResults restores the original list.
                    val filterResults = Filter.FilterResults()
                    filterResults.count = if (filteredResults != null) filteredResults.size else 0
                    filterResults.values = filteredResults
                    return filterResults
                }

                /**
                 * Runs on the UI thread, rebuilding data from the results before notifying the
                 * adapter.
                 */
                override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                    if (results.values == null) {
                        data.clear()
                        data.addAll(initData)
                    } else {
                        val list: ArrayList<BaseMapUser> = results.values as ArrayList<BaseMapUser>

                        data.clear()

                        // Each found user is wrapped in an empty UserContact so it binds like a
                        // contact row, and no headers are added.
                        for(basemapUser in list){
                            // Users with a declineCount of 3 or more are left out, so a count of 2
                            // is shown and a count of 3 is not.
                            val userContact = UserContact(null, null, null)
                            userContact.baseMapUser = basemapUser
                            //dont add any users that declined too much
                            if(basemapUser.declineCount < 3) {
                                data.add(userContact)
                            }
                        }
                    }
                    // Every row may have changed, so the whole list is refreshed.
                    notifyDataSetChanged()
                }
            }
        }
    }//end inner adapter class

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The contacts are read once the user allows it; a refusal leaves a message instead of the list.
        if (requestCode != PERMISSIONS_REQUEST_READ_CONTACTS || !isAdded) return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            loadData()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvWarningMessage).setText(R.string.contacts_permission_denied)
        }
    }

    private fun initPermissions() {
        if (context == null) return
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadData()
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
        }
    }

    /**
     * forceLoad is needed to start the load, because initLoader alone does not force a fresh load.
     */
    fun loadData() {
        LoaderManager.getInstance(this).initLoader(FRIEND_LIST_LOADER_ID, null, this).forceLoad()
    }

    /**
     * Shows the spinner and passes the data model's invitesSent to the loader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<UserContact>> {
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        return ContactsLoader(context, basemapDataModel.invitesSent)
    }

    override fun onLoadFinished(loader: Loader<ArrayList<UserContact>>, data: ArrayList<UserContact>?) {
        // The loader is destroyed once it delivers, so the next loadData builds a new one with the
        // same ID.
        LoaderManager.getInstance(this).destroyLoader(FRIEND_LIST_LOADER_ID)

        // A null result becomes an empty list, which gives an adapter with no rows and no headers.
        mAdapter = FriendListRecyclerviewAdapter(when {
            data != null -> data
            else -> ArrayList()
        })
        requireView().findViewById<RecyclerView>(R.id.rvFriendList).adapter = mAdapter

        (requireView().findViewById<ProgressBar>(R.id.progress)).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvWarningMessage).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE
    }

    override fun onLoaderReset(loader: Loader<ArrayList<UserContact>>) {}

    /**
     * A target fragment implementing UpdateRV hears of the follow; without one (the friends hub's
     * container sets none) the follow stands on its own.
     */
    override fun onFollowSuccess(basemapUser: BaseMapUser) {
        mRVListener?.insertNewPersonIAmFollowing(basemapUser)
    }

    override fun onUnfollowSuccess(basemapUser: BaseMapUser) {

    }

    override fun newFollowingsLoaded(following: List<BaseMapUser>) {
    }

    override fun setFollowing(following: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    override fun onNextFollowingsLoaded(following: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    override fun setFollowers(followers: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    override fun newFollowersLoaded(followers: List<BaseMapUser>) {
    }

    override fun onNextFollowersLoaded(followers: List<BaseMapUser>, mHasAfter: Boolean) {
    }

    override fun onNetworkError(throwable: Throwable) {

    }

    /**
     * Lets the target fragment add a newly followed user to its own list.
     */
    interface UpdateRV {
        fun insertNewPersonIAmFollowing(user: BaseMapUser)
    }

    companion object {
        const val PERMISSIONS_REQUEST_SMS_SEND = 27
        const val PERMISSIONS_REQUEST_READ_CONTACTS = 28
        const val TAG = "ContactInviteListFragment"
        /**
         * Shared by loadData, cancelContactRequest and onLoadFinished so they all act on the same
         * loader.
         */
        private const val FRIEND_LIST_LOADER_ID = 26

        fun start(activity: MainActivity) {
            activity.showFullScreenFragment(newInstance(), TAG)
        }

        fun newInstance(): ContactInviteListFragment {
            return ContactInviteListFragment()
        }
    }
}
