/*
 * Shows hunt types as tiles with a remotely loaded icon and a name, letting the user pick one. The
 * adapter keeps selectedPosition, the row that shows the check mark and green border. A tile's
 * click listener, set in the inner view holder, updates that position, rebinds every row, flips
 * the item's isChecked flag and reports the hunt type id to the listener. onBindViewHolder first
 * sets the selection visuals from selectedPosition, then hands the item to the view holder.
 */
package com.mobile.basemap.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.HuntTypeListItem
import com.mobile.basemap.gone
import com.mobile.basemap.show

class HarvestLogHuntTypeAdapter(
    private val huntTypes: List<HuntTypeListItem>,
    private val listener: HarvestLogHuntTypeListener
) : RecyclerView.Adapter<HarvestLogHuntTypeAdapter.HarvestLogHuntTypeViewHolder>() {

    /**
     * A value of -1 means no row is selected, so every row starts without the check mark and
     * border.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): HarvestLogHuntTypeViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.harvest_log_hunt_type_item, viewGroup, false)
        return HarvestLogHuntTypeViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: HarvestLogHuntTypeViewHolder,
        position: Int
    ) {
        // Rows are recycled, so both the shown and the hidden state must be set on each bind;
        // otherwise a reused row could keep a stale check mark.
        if (this.selectedPosition == position) {
            viewHolder.view.findViewById<ImageView>(R.id.ivCheckMark).show()
            viewHolder.view.findViewById<View>(R.id.vGreenBorder).show()
        } else {
            viewHolder.view.findViewById<ImageView>(R.id.ivCheckMark).gone()
            viewHolder.view.findViewById<View>(R.id.vGreenBorder).gone()
        }
        viewHolder.bind(huntTypes[position], listener, this)
    }

    override fun getItemCount(): Int {
        return huntTypes.size
    }

    /**
     * The class is inner so that its click listener can write the adapter's selectedPosition.
     */
    inner class HarvestLogHuntTypeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(huntType: HuntTypeListItem, listener: HarvestLogHuntTypeListener, harvestLogHuntTypeAdapter: HarvestLogHuntTypeAdapter) {
            // Images are cached on disk in both original and transformed forms. The progress bar
            // is hidden whether the load succeeds or fails, and returning false lets Glide go on
            // to set the image or run its normal error handling.
            Glide.with(view.context)
                .load(huntType.huntType.iconUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(object : RequestListener<Drawable> {

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        view.findViewById<ProgressBar>(R.id.progressBar).gone()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        view.findViewById<ProgressBar>(R.id.progressBar).gone()
                        return false
                    }
                })
                .into(view.findViewById<ImageView>(R.id.ivIcon))

            view.findViewById<TextView>(R.id.tvName).text = huntType.huntType.name

            view.setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind, so it
                // reflects the row's current place.
                this@HarvestLogHuntTypeAdapter.selectedPosition = adapterPosition
                harvestLogHuntTypeAdapter.notifyDataSetChanged()
                // isChecked is kept on the model and follows selectedPosition: only the tapped
                // item stays checked. The listener receives the tapped tile's id.
                huntTypes.forEach { it.isChecked = false }
                if (!huntType.isChecked) {
                    huntType.isChecked = true
                    view.findViewById<ImageView>(R.id.ivCheckMark).show()
                    view.findViewById<View>(R.id.vGreenBorder).show()
                    listener.chooseHuntType(huntType.huntType.id)
                }
                else{
                    huntType.isChecked = false
                    view.findViewById<ImageView>(R.id.ivCheckMark).gone()
                    view.findViewById<View>(R.id.vGreenBorder).gone()
                    listener.chooseHuntType(huntType.huntType.id)
                }
            }
        }
    }

    interface HarvestLogHuntTypeListener {
        fun chooseHuntType(id: Int)
    }
}
