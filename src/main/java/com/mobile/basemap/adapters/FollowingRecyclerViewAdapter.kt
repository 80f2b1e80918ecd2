/*
 * Backs a paged following list with the caller's mutable user list. insertLatestFollowing merges a
 * fresh first page into that list by email, and appendOlderFollowings adds older pages at the end.
 * Every row uses FollowingViewHolder and is bound with the logged-in user id and a listener that
 * may be null.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.FollowingViewHolder
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.fragments.FollowingFragment

class FollowingRecyclerViewAdapter(
    private val loggedInUserId: String,
    private val mBaseMapUser: MutableList<BaseMapUser>,
    private val followingClickListener: FollowingFragment.FollowingClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listItems: MutableList<Any> = mutableListOf()
    private var mHasMoreContent = true

    fun insertLatestFollowing(latestFollowing: List<BaseMapUser>) {
        // Replace users already in the list (matched by email), insert the others
        latestFollowing.forEach {
            // Emails are compared with ==, so two users with null emails count as the same user.
            val existingUser: BaseMapUser? = mBaseMapUser.firstOrNull { fl -> fl.email == it.email }
            if (existingUser != null){
                val indexOf = mBaseMapUser.indexOf(existingUser)
                mBaseMapUser[indexOf] = it
            }
            else {
                // indexOf returns the first equal element, so repeated equal users in
                // latestFollowing all get the same insertion index.
                val indexOf = latestFollowing.indexOf(it)
                mBaseMapUser.add(indexOf, it)
            }
        }

        // Replaced users can sit anywhere in the list and inserted ones shift the rows after them,
        // so every row is rebound.
        notifyDataSetChanged()
    }

    fun appendOlderFollowings(olderFollowing: List<BaseMapUser>) {
        if (olderFollowing.isNotEmpty()) {
            // The size is taken before adding so the notified range starts at the first appended
            // row.
            val currentSize = mBaseMapUser.size
            mBaseMapUser.addAll(olderFollowing)
            notifyItemRangeInserted(currentSize, olderFollowing.size)
        }
    }

    fun setHasMoreContent(hasMoreContent: Boolean) {
        mHasMoreContent = hasMoreContent
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_following_followers, parent, false)
        return FollowingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FollowingViewHolder.
        val baseMapUser = mBaseMapUser[position]
        (holder as FollowingViewHolder).bind(baseMapUser, followingClickListener, loggedInUserId)
    }

    override fun getItemCount() = mBaseMapUser.size

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun remove(friendId: Long) {
        // Loops over a snapshot of mBaseMapUser and stops after removing the first BaseMapUser whose
        // remoteId matches.
        val items = ArrayList(mBaseMapUser)
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is BaseMapUser) {
                if (item.remoteId == friendId) {
                    mBaseMapUser.removeAt(i)
                    notifyItemRemoved(i)
                    return
                }
            }
        }
    }
}
