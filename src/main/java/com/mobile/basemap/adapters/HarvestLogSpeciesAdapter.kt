/*
 * Shows a list of species as rows with an icon, a name and a radio button, and reports each tap to
 * a listener. The adapter holds one selectedPosition. onBindViewHolder checks the radio button
 * only on the row at that position. The click handler sets it from the tapped holder and then
 * redraws every row. Each SpeciesListItem also carries its own isChecked flag, which a tap flips.
 * Icons load through Glide with full disk caching, and the row's progress bar is hidden once the
 * load ends, whether it succeeded or failed.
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
import com.mobile.basemap.datamodel.SpeciesListItem
import com.mobile.basemap.gone

class HarvestLogSpeciesAdapter(
    private val species: MutableList<SpeciesListItem>,
    private val listener: HarvestLogSpeciesListener
) : RecyclerView.Adapter<HarvestLogSpeciesAdapter.HarvestLogSpeciesViewHolder>() {

    interface HarvestLogSpeciesListener {
        fun chooseSpecies(name: String)
    }

    /**
     * -1 means no row is selected. Adapter positions start at 0, so no row matches until the first
     * tap.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HarvestLogSpeciesViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.harvest_log_item, viewGroup, false)
        return HarvestLogSpeciesViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: HarvestLogSpeciesViewHolder, position: Int) {
        // The radio state is set on every bind because a recycled row would otherwise keep the
        // check mark of the item it showed before.
        viewHolder.view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = selectedPosition == position
        // The adapter itself is passed in so the click handler can call notifyDataSetChanged on
        // it.
        viewHolder.bindSpecies(species[position], listener, this)
    }

    override fun getItemCount(): Int {
        return species.size
    }

    inner class HarvestLogSpeciesViewHolder( val view: View ): RecyclerView.ViewHolder(view) {

        /**
         * Each bind installs a new click listener, which replaces the one set for the item this
         * view showed before.
         */
        fun bindSpecies( species: SpeciesListItem, listener: HarvestLogSpeciesListener, harvestLogSpeciesAdapter: HarvestLogSpeciesAdapter ) {
            view.findViewById<ImageView>(R.id.ivIcon).let {
                Glide.with(view.context)
                    .load(species.speciesType.iconUrl)
                    .apply( RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) )
                    .listener(object: RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean): Boolean {
                            view.findViewById<ProgressBar>(R.id.progressBar).gone()

                            // Returning false lets Glide go on and put the drawable into the
                            // ImageView itself.
                            return false
                        }
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?, target: Target<Drawable>,
                            isFirstResource: Boolean): Boolean {
                            view.findViewById<ProgressBar>(R.id.progressBar).gone()

                            // Returning false here too, so Glide's own failure handling on the
                            // target still runs.
                            return false
                        }
                    })
                    .into(it)
            }
            view.findViewById<TextView>(R.id.tvName).text = species.speciesType.name
            view.setOnClickListener {
                // The position is read when the tap happens rather than captured at bind time, so
                // it follows the row's current place in the list.
                this@HarvestLogSpeciesAdapter.species.getOrNull(selectedPosition)?.takeIf { it !== species }?.isChecked = false
                selectedPosition = adapterPosition
                // Every row is rebound, so onBindViewHolder clears the radio button on the row
                // that was checked before and checks it on this one.
                harvestLogSpeciesAdapter.notifyDataSetChanged()
                // The item's own flag decides which way the tap goes. The listener receives the
                // same species name in both branches.
                if(!species.isChecked){
                    view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = true
                    species.isChecked = true
                    listener.chooseSpecies(species.speciesType.name)
                }else{
                    view.findViewById<RadioButton>(R.id.rbSelectedChoice).isChecked = false
                    species.isChecked = false
                    listener.chooseSpecies(species.speciesType.name)
                }

            }
        }
    }

}
