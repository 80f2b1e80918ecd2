/*
 * Renders one row of a multi-choice activity list with a name, a checkbox and an icon. The
 * checkbox state is copied from the activity's isChecked flag. Only the checkbox is wired to this
 * holder's onClick, which passes the checkbox and the holder's current adapter position to the
 * listener, so the listener finds the changed item by position.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.dialogs.ActivitySelectorListDialog

class ActvivitySelectorViewHolder(val view: View, val selectorListListener: ActivitySelectorListDialog.SelectorListListener) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    private var basemapActivity: BasemapActivity? = null

    fun bind(basemapActivity: BasemapActivity) {
        this.basemapActivity = basemapActivity
        view.findViewById<TextView>(R.id.tvActivityName).text = basemapActivity.name
        view.findViewById<CheckBox>(R.id.cbActivity).isChecked = basemapActivity.isChecked

        // The request uses the name view's context and caches on disk with DiskCacheStrategy.ALL.
        // The hunting placeholder shows while the icon loads.
        Glide.with(view.findViewById<TextView>(R.id.tvActivityName).context)
            .load(basemapActivity.iconUrl)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_hunting))
            .into(view.findViewById<ImageView>(R.id.ivActivity))

        view.findViewById<CheckBox>(R.id.cbActivity).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The position is read when the click happens, so it follows later moves in the adapter.
        // It is RecyclerView.NO_POSITION if the item was removed before the tap.
        selectorListListener.onSelectItem(view.findViewById<CheckBox>(R.id.cbActivity), adapterPosition)
    }

}
