/*
 * Backs a paged followers list with the caller's mutable user list. New followers go on top
 * through insertLatestFollowers, and older pages are added at the bottom through
 * appendOlderFollowers; each call notifies only the rows it inserted. Every row uses
 * FollowersViewHolder and is bound with the logged-in user id and the click listener.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.FollowersViewHolder
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.fragments.FollowersFragment

class FollowersRecyclerViewAdapter(
        private val loggedInUserId: String,
        private val mBaseMapUser: MutableList<BaseMapUser>,
        private val followerClickListener: FollowersFragment.FollowerClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listItems: MutableList<Any> = mutableListOf()
    private var mHasMoreContent = true

    fun insertLatestFollowers(latestFollowers: List<BaseMapUser>) {
        if (latestFollowers.isNotEmpty()) {
            // Inserting at index 0 keeps the incoming order on top; with 10 existing users and 3
            // new ones, rows 0–2 are inserted and the old users move to rows 3–12.
            mBaseMapUser.addAll(0, latestFollowers)
            notifyItemRangeInserted(0, latestFollowers.size)
        }
    }

    fun appendOlderFollowers(olderFollowers: List<BaseMapUser>) {
        if (olderFollowers.isNotEmpty()) {
            // The size is taken before adding so the notified range starts at the first new row;
            // with 20 users plus 10 more, rows 20–29 are reported.
            val currentSize = mBaseMapUser.size
            mBaseMapUser.addAll(olderFollowers)
            notifyItemRangeInserted(currentSize, olderFollowers.size)
        }
    }
    fun setHasMoreContent(hasMoreContent: Boolean) {
        mHasMoreContent = hasMoreContent
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_following_followers, parent, false)
        return FollowersViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FollowersViewHolder.
        val baseMapUser = mBaseMapUser[position]
        (holder as FollowersViewHolder).bind(baseMapUser, followerClickListener, loggedInUserId)
    }

    override fun getItemCount() = mBaseMapUser.size

    override fun getItemViewType(position: Int): Int {
        // Every row shares view type 0, so any holder can be reused for any row.
        return 0
    }

    fun remove(friendId: Long) {
        // Loops over a snapshot of mBaseMapUser so it can remove from the live list; it removes only
        // the first BaseMapUser whose remoteId matches.
        val items = ArrayList(mBaseMapUser)
        for (i in 0 until items.size) {
            val user = items[i]
            if (user is BaseMapUser) {
                if (user.remoteId == friendId) {
                    mBaseMapUser.removeAt(i)
                    notifyItemRemoved(i)
                    return
                }
            }
        }
    }
}
