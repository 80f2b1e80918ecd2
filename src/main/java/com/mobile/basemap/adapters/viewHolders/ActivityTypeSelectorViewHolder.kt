/*
 * Renders one row of a single-choice list of activities and reports the user's pick. The radio
 * button is checked only when the row's activity id equals currentActivityId. Tapping the radio,
 * the name or the row itself sends that activity to the listener's onActivitySelected.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog

class ActivityTypeSelectorViewHolder(val view: View, val listener: ActivityTypeSelectorListDialog.Listener): RecyclerView.ViewHolder(view) {

    private var basemapActivity: BasemapActivity? = null

    fun bind(basemapActivity: BasemapActivity, currentActivityId: Int) {
        view.findViewById<TextView>(R.id.tvActivityName).text = basemapActivity.name
        // The check state comes only from the id match, so rebinding a recycled holder clears a
        // check left over from another activity.
        view.findViewById<RadioButton>(R.id.rbActivity).isChecked = currentActivityId == basemapActivity.id

        view.findViewById<RadioButton>(R.id.rbActivity).setOnClickListener {
            listener.onActivitySelected(basemapActivity)
        }

        view.findViewById<TextView>(R.id.tvActivityName).setOnClickListener {
            // A tap on the label or the row does not toggle the radio by itself, so the radio is
            // checked here before the listener is told; a tap on the radio already checks it.
            view.findViewById<RadioButton>(R.id.rbActivity).isChecked = true
            listener.onActivitySelected(basemapActivity)
        }

        itemView.setOnClickListener {
            view.findViewById<RadioButton>(R.id.rbActivity).isChecked = true
            listener.onActivitySelected(basemapActivity)
        }
    }
}
