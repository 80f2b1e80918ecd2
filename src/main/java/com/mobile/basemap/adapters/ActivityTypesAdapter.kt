/*
 * Shows a list of activity types, each with an icon loaded by Glide inside a coloured ring, and
 * lets the user toggle any of them between followed and not followed. A click on a row goes to its
 * ActivityTypesViewHolder. The holder records itself as the adapter's active holder and calls the
 * ChooseActivityListener built for it in onCreateViewHolder. That listener flips the item's
 * isChecked flag, shows or clears the group checkmark, and reports the activity id to
 * IHorizontalRecyclerviewListener. onBindViewHolder later reads isChecked back to restore the
 * checkmark.
 */
package com.mobile.basemap.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.ActivityListItem

class ActivityTypesAdapter(
    private val context: Context,
    activities: ArrayList<ActivityListItem>, private val listener: IHorizontalRecyclerviewListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the caller's own list, not a copy, so insertAll and removeAll change the list the
     * caller holds.
     */
    private val allActivities: ArrayList<ActivityListItem> = activities
    /**
     * selectActivity and deselectActivity set this just before calling the listener. The
     * ChooseActivityListener methods read the item at this holder's adapterPosition, and while it
     * is null they return without doing anything.
     */
    private var activeActivityTypesViewHolder: ActivityTypesViewHolder? = null

    class ActivityTypesViewHolder(
        var listener: IHorizontalRecyclerviewListener,
        val view: View,
        var activityTypesAdapter: ActivityTypesAdapter
    ) :
        RecyclerView.ViewHolder(view) {
        private var mListener: ChooseActivityListener? = null
        /**
         * This flag belongs to the holder, not the item: true sends the next click through
         * selectActivity, false sends it through deselectActivity. Both paths end in the same
         * toggle of isChecked, because following a checked item unfollows it and unfollowing an
         * unchecked item follows it.
         */
        private var firstClick: Boolean
        fun setListener(listener: ChooseActivityListener?) {
            mListener = listener
        }

        interface ChooseActivityListener {
            fun followActivity(basemapActivity: Int)
            fun unfollowActivity()
        }

        init {
            firstClick = true
            view.setOnClickListener { if (firstClick) onActivityClick() else deselectActivity() }
        }

        private fun onActivityClick() {
            firstClick = false
            selectActivity()
        }

        /**
         * This marks this holder as the adapter's active holder, so unfollowActivity acts on this
         * holder's item.
         */
        private fun deselectActivity() {
            activityTypesAdapter.activeActivityTypesViewHolder = this
            mListener?.unfollowActivity()
            firstClick = true
        }

        private fun selectActivity() {
            // If the row layout lacks this view, the click neither marks this holder active nor
            // notifies anyone, yet firstClick has already become false.
            val clickable = view.findViewById<RelativeLayout>(R.id.activityTypeItem)

            if (clickable != null) {
                activityTypesAdapter.activeActivityTypesViewHolder = this
                // The listener built in onCreateViewHolder does not read this id. It looks the
                // item up through the active holder instead.
                mListener?.followActivity(
                    activityTypesAdapter.getItem(
                        adapterPosition
                    ).basemapActivity!!.id
                )

            } else return

        }
    }


    companion object {
        /**
         * These checkmark icons are indexed by groupId - 1, so groupId must be 1 to 12: groupId 1
         * picks index 0 and groupId 12 picks the last entry.
         */
        private val drawables: IntArray = intArrayOf(
            R.drawable.ic_checkmark_circle_dark_red_b62025_svg,
            R.drawable.ic_checkmark_circle_red_ec1e24_svg,
            R.drawable.ic_checkmark_circle_orange_ff6800_svg,
            R.drawable.ic_checkmark_circle_light_orange_faac43_svg,
            R.drawable.ic_checkmark_circle_light_green_9ecc3b_svg_2,
            R.drawable.ic_checkmark_circle_green_589500_svg_2,
            R.drawable.ic_checkmark_circle_teal_369a8b_svg,
            R.drawable.ic_checkmark_circle_light_blue_28aae1_svg,
            R.drawable.ic_checkmark_circle_blue_2857a6_svg,
            R.drawable.ic_checkmark_circle_purple_672f8f_svg,
            R.drawable.ic_checkmark_circle_pink_purple_a82883_svg,
            R.drawable.ic_checkmark_circle_pink_ec1e79_svg
        )

    }

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_activity_item, parent, false)

        // The holder gets the adapter itself so selectActivity can set
        // activeActivityTypesViewHolder and read items.
        val holder = ActivityTypesViewHolder(listener, view, this)

        holder.setListener(object : ActivityTypesViewHolder.ChooseActivityListener {
            override fun followActivity(basemapActivity: Int) {
                activeActivityTypesViewHolder
                    ?: // Silently return when no view holder is active
                    return

                // If the item is already followed, a follow request becomes an unfollow, so this
                // method works as a toggle.
                if (holder.activityTypesAdapter.getItem(activeActivityTypesViewHolder!!.adapterPosition).basemapActivity!!.isChecked) {
                    unfollowActivity()
                    return
                } else {
                    val groupID: Int =
                        holder.activityTypesAdapter.getItem(activeActivityTypesViewHolder!!.adapterPosition).basemapActivity!!.groupId
                    // The checkmark goes on the view of the holder that owns this listener, while
                    // the item is read through the active holder. selectActivity makes these the
                    // same holder before it calls.
                    holder.view.findViewById<ImageView>(R.id.activityChosenCheckmark)
                        .setImageResource(drawables[groupID - 1])

                    listener.onRecyclerviewClick(
                        getItem(
                            activeActivityTypesViewHolder!!.adapterPosition
                        ).basemapActivity!!.id
                    )
                    // isChecked is set only after the outer listener has been told, and
                    // onBindViewHolder reads it to redraw the checkmark.
                    holder.activityTypesAdapter.getItem(activeActivityTypesViewHolder!!.adapterPosition).basemapActivity!!.isChecked =
                        true
                }
            }

            override fun unfollowActivity() {
                activeActivityTypesViewHolder
                    ?: // Silently return when no view holder is active
                    return

                // For an unchecked item the else branch calls followActivity(0), which checks it;
                // that method ignores the 0.
                if (holder.activityTypesAdapter.getItem(activeActivityTypesViewHolder!!.adapterPosition).basemapActivity!!.isChecked) {
                    holder.view.findViewById<ImageView>(R.id.activityChosenCheckmark)
                        .setImageDrawable(null)
                    listener.onRecyclerviewUnClick(
                        getItem(
                            activeActivityTypesViewHolder!!.adapterPosition
                        ).basemapActivity!!.id
                    )
                    holder.activityTypesAdapter.getItem(activeActivityTypesViewHolder!!.adapterPosition).basemapActivity!!.isChecked =
                        false
                } else followActivity(0)
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ActivityTypesViewHolder) {
            // Binding sets the checkmark for checked items and clears it for the rest. A holder is reused
            // only for the same view type, and getItemViewType returns the position, so a holder
            // comes back only to its own position.
            val listItem: ActivityListItem = allActivities[position]
            renderMarker(holder, listItem)
            holder.view.findViewById<TextView>(R.id.activityTypeName).text = listItem.basemapActivity!!.name
        }
    }

    fun applyCheckmark(viewHolder: ActivityTypesViewHolder) {
        val groupID: Int =
            viewHolder.activityTypesAdapter.getItem(viewHolder.adapterPosition).basemapActivity!!.groupId
        viewHolder.view.findViewById<ImageView>(R.id.activityChosenCheckmark).setImageResource(drawables[groupID - 1])
    }

    fun createActivityCircle(viewHolder: ActivityTypesViewHolder, activityListItem: ActivityListItem) {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.cornerRadius = 2f
        shape.setSize(50, 50)
        // The activity colour must be set, or the !! throws. The ring is an oval with an 8-pixel
        // stroke, set as the icon view's background behind the Glide image.
        shape.setStroke(8, activityListItem.basemapActivity?.color!!)

        viewHolder.view.findViewById<ImageView>(R.id.activityTypeIcon).background = shape
    }

    private fun renderMarker(viewHolder: ActivityTypesViewHolder, listItem: ActivityListItem) {
        // These resource sizes, in pixels, go to Glide's override so the icon is decoded at the
        // marker size.
        val width = context.resources.getDimension(R.dimen.marker_type_width).toInt()
        val height = context.resources.getDimension(R.dimen.marker_type_height).toInt()

        // Show the checkmark for checked items, then load the activity icon URL

        if (listItem.basemapActivity!!.isChecked) applyCheckmark(viewHolder)
        else viewHolder.view.findViewById<ImageView>(R.id.activityChosenCheckmark).setImageDrawable(null)
        Glide.with(viewHolder.view.findViewById<ImageView>(R.id.activityTypeIcon).context)
            .load(listItem.basemapActivity!!.iconUrl)
            .apply(RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height))
            .into(viewHolder.view.findViewById(R.id.activityTypeIcon))
        createActivityCircle(viewHolder, listItem)
    }

    /**
     * Ids are positions, so after insertAll replaces the list, whatever item lands at position 2
     * gets id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun getItem(position: Int): ActivityListItem {
        return allActivities[position]
    }

    /**
     * This removes from index 0 once per original element and then sends one range notification;
     * an empty list sends none. The active holder reference is left unchanged.
     */
    fun removeAll() {
        val size = allActivities.size

        if (size > 0) {
            for (i in 0 until size) {
                allActivities.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * A null argument leaves the current list as it is. Otherwise the contents are replaced and
     * the whole list is redrawn.
     */
    fun insertAll(basemapActivities: List<ActivityListItem>?) {

        if (basemapActivities == null) return

        allActivities.clear()
        allActivities.addAll(basemapActivities)

        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return allActivities.size
    }
}
