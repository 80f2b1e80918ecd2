/*
 * Shows a list of trap types, with an icon, a name and a radio button on each row, and passes taps
 * on to a listener. One selectedPosition in the adapter decides which radio button is checked
 * whenever rows are bound. A tap stores the tapped holder's position and triggers a full redraw.
 * Each TrapListItem keeps its own isChecked flag, which the tap flips. Glide loads each icon with
 * all disk caching enabled and hides the row's progress bar when the load finishes or fails.
 */
package com.mobile.basemap.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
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
import com.mobile.basemap.datamodel.TrapListItem
import com.mobile.basemap.gone

class HarvestLogTrapsAdapter(
    private val traps: MutableList<TrapListItem>,
    private val listener: HarvestLogTrapListener
) : RecyclerView.Adapter<HarvestLogTrapsAdapter.HarvestLogTrapsViewHolder>() {

    interface HarvestLogTrapListener {
        fun chooseTrap(name: String)
    }

    /**
     * Starts at -1, which matches no adapter position, so no radio button is checked before the
     * first tap.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HarvestLogTrapsViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.harvest_log_item, viewGroup, false)
        return HarvestLogTrapsViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: HarvestLogTrapsViewHolder, position: Int) {
        // The radio button is reset on every bind, so a reused view does not carry over the check
        // mark of its previous item.
        viewHolder.view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = selectedPosition == position
        // This adapter is handed to the holder so that a tap can trigger a redraw of all rows.
        viewHolder.bindTraps(traps[position], listener, this)
    }

    override fun getItemCount(): Int {
        return traps.size
    }

    inner class HarvestLogTrapsViewHolder(val view: View ): RecyclerView.ViewHolder(view) {

        /**
         * A fresh click listener is attached on each bind and replaces the earlier one, so it
         * always closes over the trap currently shown.
         */
        fun bindTraps( trap: TrapListItem, listener: HarvestLogTrapListener, harvestLogTrapsAdapter: HarvestLogTrapsAdapter ) {
            view.findViewById<ImageView>(R.id.ivIcon).let {
                Glide.with(view.context)
                    .load(trap.trapType.iconUrl)
                    .apply( RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) )
                    .listener(object: RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean): Boolean {
                            view.findViewById<ProgressBar>(R.id.progressBar).gone()
                            // False leaves setting the drawable on the ImageView to Glide.
                            return false
                        }
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?, target: Target<Drawable>,
                            isFirstResource: Boolean): Boolean {
                            view.findViewById<ProgressBar>(R.id.progressBar).gone()
                            // False keeps Glide's normal failure handling on the target.
                            return false
                        }
                    })
                    .into(it)
            }
            view.findViewById<TextView>(R.id.tvName).text = trap.trapType.name

            view.setOnClickListener {
                // adapterPosition is taken at tap time, so it reflects the row's current place
                // rather than its position at bind time.
                selectedPosition = adapterPosition
                traps.forEach { if (it !== trap) it.isChecked = false }
                // The full rebind is what moves the checked radio button off the row selected
                // before.
                harvestLogTrapsAdapter.notifyDataSetChanged()
                // The trap's isChecked flag picks the branch, so tapping the same row twice goes
                // from checked to unchecked. chooseTrap gets the same name either way.
                if(!trap.isChecked){
                    view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = true
                    trap.isChecked = true
                    listener.chooseTrap(trap.trapType.name)
                }else{
                    view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = false
                    trap.isChecked = false
                    listener.chooseTrap(trap.trapType.name)
                }

            }
        }
    }

}
