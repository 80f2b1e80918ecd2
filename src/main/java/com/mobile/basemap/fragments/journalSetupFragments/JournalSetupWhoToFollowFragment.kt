/*
 * Builds the journal-setup screen that proposes accounts to follow and turns the user's choices
 * into bulk follow and unfollow requests. Followed users arrive through setFollowing, then a
 * contacts loader adds phone contacts that have an account, and onLoadFinished merges both sources
 * into the shared lists and the map of contacts to remote ids. The recycler rows and the
 * follow-all and unfollow-all buttons change the per-contact follow flags. The Next button splits
 * the map by those flags into two id lists and sends both requests. The collections are cleared in
 * onPause and again before each load result is merged, and every row is bound from its contact's
 * own follow flag.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UserContact
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.FollowAndUnfollowAllContract
import com.mobile.basemap.datamodel.viewPresenter.JournalSetupWhoToFollowFragmentPresenter
import com.mobile.basemap.friends.FollowUnfollowListViewHolder
import com.mobile.basemap.loaders.ContactsLoader
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import okhttp3.ResponseBody

class JournalSetupWhoToFollowFragment : Fragment(), View.OnClickListener, FollowAndUnfollowAllContract.View, LoaderManager.LoaderCallbacks<ArrayList<UserContact>> {

    // Data
    // /////////////////////////////////////////////////

    private var mPresenter: FollowAndUnfollowAllContract.Presenter? = null
    /**
     * Created only in onLoadFinished, so it stays null until the contact load completes.
     */
    private var mAdapter: PeopleToFollowRecyclerviewAdapter? = null
    private var journalSetupFollowListener: JournalSetupFollowListener? = null
    /**
     * Self reference, set in onViewCreated and handed to the view presenter.
     */
    private var journalSetupWhoToFollowFragment: JournalSetupWhoToFollowFragment? = null
    private var journalSetupWhoToFollowFragmentPresenter: JournalSetupWhoToFollowFragmentPresenter? = null

    /**
     * Filled by setFollowing and read by onLoadFinished. Entries whose email is not among the
     * phone contacts' emails become extra rows. onPause does not clear it.
     */
    val peopleIWasFriendsWith = ArrayList<UserContact>()

    /**
     * Rows for the adapter, built in onLoadFinished and cleared in onPause. The adapter keeps its
     * own copy, so clearing this list does not empty the visible rows.
     */
    var baseMapAccountsOnly = ArrayList<UserContact>()
    private val baseMapUserIds = ArrayList<Long>()
    /**
     * Each listed contact mapped to its remote id. The Next button reads
     * baseMapUser.isFollowingThem from every key to decide which request receives the id.
     */
    private val peopleToFollow: MutableMap<UserContact, Long> = HashMap()

    // Injection
    // /////////////////////////////////////////////////

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    // Override Methods
    // /////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs only when the application object is a BaseMap. Otherwise basemapDataModel
        // stays uninitialized, and reading it in onViewCreated throws
        // UninitializedPropertyAccessException.
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_journal_setup_who_to_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set up listeners
        view.findViewById<RecyclerView>(R.id.rvFriendList).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The option buttons stay hidden until onLoadFinished has filled the list.
        view.findViewById<LinearLayout>(R.id.rlBpttomOptionButtons).visibility = View.GONE

        view.findViewById<Button>(R.id.btnCancelConnectionSearch).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnUnfollowAll).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnFollowAll).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)

        initPermissions()

        journalSetupWhoToFollowFragment = this
        // Needs basemapDataModel, so it must run after the injection in onCreate.
        journalSetupWhoToFollowFragmentPresenter = JournalSetupWhoToFollowFragmentPresenter(basemapDataModel, journalSetupWhoToFollowFragment!!)
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.btnCancelConnectionSearch -> {
                val fragmentManager: FragmentManager? = activity?.supportFragmentManager
                // Pops this screen, then drops the presenter's subscriptions.
                fragmentManager?.popBackStack()
                mPresenter?.unsubscribe()
            }

            v.id == R.id.btnNext -> {

                var followThese: ArrayList<Long> = ArrayList()
                var unfollowThese: ArrayList<Long> = ArrayList()

                // Example: keys A (flag true, id 5) and B (flag false, id 9) give followThese =
                // [5] and unfollowThese = [9].
                for ((key: UserContact, value: Long) in peopleToFollow) {
                    if (key.baseMapUser.isFollowingThem){
                        followThese.add(value)
                    } else {
                        unfollowThese.add(value)
                    }
                }

                // Both requests start without waiting, and the next screen opens at once. Their
                // success callbacks do nothing, and failures are only logged.
                followAll(followThese)
                unfollowAll(unfollowThese)

                journalSetupFollowListener?.launchActivitiesFragment()
            }

            v.id == R.id.btnFollowAll -> {
                //follow all
                requireView().findViewById<Button>(R.id.btnUnfollowAll)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnFollowAll)?.visibility = View.GONE
                // FOLLOW_ALL is static, so the choice also carries over to later instances of this
                // fragment.
                FOLLOW_ALL = true
                // Rows rebind on the next layout pass and read each contact's flag, which the loop
                // below sets, as Next will read it.
                mAdapter?.notifyDataSetChanged()
                for ((key: UserContact, value: Long) in peopleToFollow) {
                    key.baseMapUser.isFollowingThem = true
                }
            }

            v.id == R.id.btnUnfollowAll -> {
                // unfollow all
                requireView().findViewById<Button>(R.id.btnFollowAll)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnUnfollowAll)?.visibility = View.GONE
                FOLLOW_ALL = false
                // The non-null assertion throws if this button is tapped before onLoadFinished has
                // created the adapter.
                mAdapter!!.notifyDataSetChanged()
                for ((key: UserContact, value: Long) in peopleToFollow) {
                    key.baseMapUser.isFollowingThem = false
                }
            }

            v.id == R.id.tvSkip -> {
                journalSetupFollowListener?.launchActivitiesFragment()
            }
        }
    }

    fun  followAll(homies: ArrayList<Long>) {
        // The request runs on the io scheduler, and its result is delivered on the main thread.
        // The Disposable is never kept, so the request is not tied to the presenter's unsubscribe.
        basemapDataModel.followMultiple(homies)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<ResponseBody>{
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(body: ResponseBody) {
                        onFollowAllSuccess()
                    }
                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }
                    override fun onComplete() {}
                })
    }

    fun unfollowAll(homies: ArrayList<Long>) {
        basemapDataModel.unfollowMultiple(homies)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<ResponseBody>{
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(body: ResponseBody) {
                        onUnfollowAllSuccess()
                    }
                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }
                    override fun onComplete() {}
                })
    }

    // Override Methods
    // /////////////////////////////////////////////////

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement JournalSetupFollowListener, or this cast throws
        // ClassCastException.
        journalSetupFollowListener = context as JournalSetupFollowListener
    }

    override fun onLoaderReset(loader: Loader<ArrayList<UserContact>>) {}

    override fun onResume() {
        super.onResume()

        // get the users followed
        mPresenter?.getFollowing()
    }

    override fun onPause() {
        super.onPause()

        // clean up
        baseMapAccountsOnly.clear()
        // Clearing on pause means the list is rebuilt from scratch the next time the loader
        // finishes.
        baseMapUserIds.clear()
        peopleToFollow.clear()
        mPresenter?.unsubscribe()
    }

    override fun setPresenter(presenter: FollowAndUnfollowAllContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onNetworkError(throwable: Throwable) {
        val text = "Sorry, could not process your request"
        BaseMapToast.makeText(context, text, Toast.LENGTH_SHORT)
    }

    fun loadData() {
        if (activity != null) {
            // forceLoad starts the loader even when initLoader returns an existing one. The
            // activity check avoids asking for a LoaderManager when no host is attached.
            LoaderManager.getInstance(this).initLoader(FRIEND_LIST_LOADER_ID, null, this).forceLoad()
        }
    }

    override fun onFollowAllSuccess() {}

    override fun onUnfollowAllSuccess() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        if (contactsAllowed()) loadData()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<UserContact>> {
        // Hidden again at the end of onLoadFinished.
        requireView().findViewById<ProgressBar>(R.id.loadContactsProgressBar).visibility = View.VISIBLE
        return ContactsLoader(context, basemapDataModel.invitesSent)
    }

    override fun onLoadFinished(loader: Loader<ArrayList<UserContact>>, userContacts: ArrayList<UserContact>?) {

        // Skips UI work when the fragment is no longer attached, because requireView and
        // getInstance(this) need a live fragment.
        if (!isAdded) {
            return
        }


        // emails of phone contacts that already have a Basemap account
        val basemapPhoneFriendsEmails = ArrayList<String?>()

        // Destroying the loader after each result lets the next loadData create a new one under
        // the same id.
        LoaderManager.getInstance(this).destroyLoader(FRIEND_LIST_LOADER_ID)

        baseMapAccountsOnly.clear()
        baseMapUserIds.clear()
        peopleToFollow.clear()

        if (userContacts != null) {
            for (userContact in userContacts) {
                // Example: phone contacts A (has account) and B (none), plus followed users A and
                // C, give rows A and C. B has no account, and the followed A is skipped because
                // its email matches the phone contact.
                if (userContact.hasBasemapAccount()) {
                    basemapPhoneFriendsEmails.add(userContact.email)
                    userContact.isFollowingThem = true
                    peopleToFollow.put(userContact, userContact.baseMapUser.remoteId)
                    baseMapAccountsOnly.add(userContact)
                    baseMapUserIds.add(userContact.baseMapUser.remoteId)
                }
            }
        }

        for (contact in peopleIWasFriendsWith) {
            // Matching is by email only, so a followed user with no email still gets added unless
            // a phone contact also has a null email.
            if (!basemapPhoneFriendsEmails.contains(contact.getEmail())) {
                contact.isFollowingThem = true
                baseMapAccountsOnly.add(contact)
                baseMapUserIds.add(contact.baseMapUser.remoteId)
                peopleToFollow.put(contact, contact.baseMapUser.remoteId)
            }
        }

        // When the loader returns null, the adapter gets an empty list even though followed users
        // were appended to baseMapAccountsOnly above.
        mAdapter = PeopleToFollowRecyclerviewAdapter(if (userContacts == null) ArrayList() else baseMapAccountsOnly)
        requireView().findViewById<RecyclerView>(R.id.rvFriendList).adapter = mAdapter
        requireView().findViewById<ProgressBar>(R.id.loadContactsProgressBar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvDiscoveringContacts).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnCancelConnectionSearch).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.rlBpttomOptionButtons).visibility = View.VISIBLE
    }

    /**
     * Replaces the contents of peopleIWasFriendsWith and returns that same list rather than a
     * copy.
     */
    override fun setFollowing(following: List<BaseMapUser>): List<UserContact> {
        // wrap each followed user in a contact
        var userContact: UserContact? = null
        var baseMapUser: BaseMapUser? = null

        peopleIWasFriendsWith.clear()
        for (jsonUserContact in following) {

            userContact = UserContact(jsonUserContact.getName(), jsonUserContact.getEmail(), jsonUserContact.getPhone())
            baseMapUser = jsonUserContact

            // The contact keeps the original BaseMapUser, so flag changes through
            // userContact.baseMapUser act on the object from the following list.
            userContact.baseMapUser = baseMapUser
            peopleIWasFriendsWith.add(userContact)
        }

        // Then the contacts loader adds the phone contacts, once the user allows reading them.
        if (contactsAllowed()) loadData()
        return peopleIWasFriendsWith
    }

    private fun contactsAllowed() = context?.let {
        ContextCompat.checkSelfPermission(it, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED } == true

    private fun initPermissions() {
        if (!contactsAllowed()) requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
    }

    /**
     * Copies the given list in init, so later changes to the caller's list do not change the rows.
     */
    inner class PeopleToFollowRecyclerviewAdapter(data: ArrayList<UserContact>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Data
        // /////////////////////////////////////////////////

        private val data = ArrayList<UserContact>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: FollowUnfollowListViewHolder
            val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_who_to_follow_list, parent, false)
            holder = FollowUnfollowListViewHolder(v)
            // Each row's taps flip the flag that the Next button reads from the peopleToFollow
            // keys.
            holder.setListener(object : FollowUnfollowListViewHolder.FollowUnfollowListener {
                override fun follow(userContact: UserContact) {
                    userContact.baseMapUser.isFollowingThem = true
                }

                override fun unfollow(userContact: UserContact) {
                    userContact.baseMapUser.isFollowingThem = false
                }
            })
            return holder
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            if (data[position] is UserContact) {

                val userContact = data[position]

                // Binding depends on the contact's own flag: 0 when it is set, otherwise 1.
                if (userContact.baseMapUser.isFollowingThem) {
                    (viewHolder as FollowUnfollowListViewHolder).bind(userContact, 0)
                } else {
                    (viewHolder as FollowUnfollowListViewHolder).bind(userContact, 1)
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        init {
            this.data.addAll(data)
        }
    }

    // Helper Interfaces
    // /////////////////////////////////////////////////

    interface JournalSetupFollowListener {
        fun startLogActivity()

        /**
         * Called by both Next and Skip. Skip moves on without sending any follow request.
         */
        fun launchActivitiesFragment()
    }

    companion object {
        const val TAG = "JournalSetupWhoToFollowFragment"
        /**
         * Used by loadData to start the loader and by onLoadFinished to destroy it.
         */
        private const val FRIEND_LIST_LOADER_ID = 26
        /**
         * Starts as true, and only the two bulk buttons change it.
         */
        var FOLLOW_ALL = true

        /**
         * Takes no arguments, so no Bundle is attached to the new fragment.
         */
        fun newInstance() : JournalSetupWhoToFollowFragment {
            val journalListFragmentFragment = JournalSetupWhoToFollowFragment()
            return journalListFragmentFragment
        }
    }
}
