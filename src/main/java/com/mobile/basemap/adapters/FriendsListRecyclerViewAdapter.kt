/*
 * Backs a RecyclerView of followed users held in a caller-supplied mutable list that the adapter
 * edits in place. Every edit is paired with a notification naming exactly which rows changed:
 * newer users are prepended, older pages are appended, and single users are removed by remote id.
 * Each row is bound through one view holder that shares one click listener.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.FriendItemListener
import com.mobile.basemap.adapters.viewHolders.FriendsListViewHolder
import com.mobile.basemap.datamodel.BaseMapUser

class FriendsListRecyclerViewAdapter<T>(
    private val mBaseMapUser: MutableList<BaseMapUser>,
    private val mListener: FriendItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mHasMoreContent: Boolean = true

    /**
     * Prepends at index 0 and reports the range from 0. For example, 2 new users on a list of 5
     * become rows 0 and 1, and the old rows shift to 2 through 6. Empty input sends no
     * notification.
     */
    fun insertLatestFollowing(latestFollowing: List<BaseMapUser>) {
        if (latestFollowing.isNotEmpty()) {
            mBaseMapUser.addAll(0, latestFollowing)
            notifyItemRangeInserted(0, latestFollowing.size)
        }
    }

    fun appendOlderFollowings(olderFollowing: List<BaseMapUser>) {
        if (olderFollowing.isNotEmpty()) {
            val startPos = mBaseMapUser.size
            mBaseMapUser.addAll(olderFollowing)
            notifyItemRangeInserted(startPos, olderFollowing.size)
        }
    }

    fun setHasMoreContent(hasMoreContent: Boolean) {
        mHasMoreContent = hasMoreContent
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FriendsListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_friend, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FriendsListViewHolder).bind(mBaseMapUser[position], mListener)
    }

    override fun getItemCount(): Int {
        return mBaseMapUser.size
    }

    /**
     * Removes only the first user whose remoteId matches. The index found in the copy is also
     * valid for the live list, because nothing is removed before the break.
     */
    fun remove(friendId: Long) {
        val users = ArrayList(mBaseMapUser)
        for (i in users.indices) {
            if (users[i].remoteId == friendId) {
                mBaseMapUser.removeAt(i)
                notifyItemRemoved(i)
                break
            }
        }
    }

}
