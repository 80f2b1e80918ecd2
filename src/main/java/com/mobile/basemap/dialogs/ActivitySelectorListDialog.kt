/*
 * Shows BasemapActivity items as a checkbox list and hands the edited list back to the host when
 * the fragment is destroyed. newInstance keeps only enabled filter-layer activities and passes
 * them through the arguments bundle. onViewCreated reads that bundle back and builds the adapters
 * over the same list. Taps reach onSelectItem through the view holder and flip isChecked on the
 * shared objects. The hosting context must implement Listener, because onAttach casts to it.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.ActvivitySelectorViewHolder
import com.mobile.basemap.datamodel.BasemapActivity

import java.util.ArrayList

class ActivitySelectorListDialog : DialogFragment(), View.OnClickListener {

    /**
     * Set only when the arguments hold a list. While it stays null, onDestroy reports nothing.
     */
    private var basemapActivities: List<BasemapActivity>? = null
    private var mListener: Listener? = null
    /**
     * onSelectItem reads items through this instance, while the RecyclerView is given its own
     * adapter over the same list, so both refer to the same BasemapActivity objects.
     */
    private var mActivityAdapter: ActivityAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_selector_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // layout manager for recycler view
        val layoutManager = LinearLayoutManager(context)
        this.requireView().findViewById<RecyclerView>(R.id.rvActivitySelector).layoutManager = layoutManager

        // set the title
        this.requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_activities)

        // retrieve the basemap activities
        val activities: ArrayList<BasemapActivity>? =
            arguments?.getParcelableArrayList(EXTRA_BASEMAP_ACTIVITIES)

        // When the argument is missing, no adapter is attached and the list shows no rows.
        activities?.let {
            basemapActivities = activities
            mActivityAdapter = ActivityAdapter(basemapActivities ?: listOf())
            this.requireView().findViewById<RecyclerView>(R.id.rvActivitySelector).apply {
                adapter = ActivityAdapter(basemapActivities ?: listOf())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement Listener.
        mListener = context as Listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the whole list, with its current isChecked flags, every time the fragment is
        // destroyed, even if nothing was toggled.
        basemapActivities?.let {
            mListener?.onActivitiesSelected(it)
        }
    }

    override fun onClick(v: View) {

    }

    companion object {

        const val TAG = "MoreListDialog"
        const val EXTRA_BASEMAP_ACTIVITIES = "arg_basemap_activities"

        /**
         * Keeps only activities that are both enabled and a filter layer. For example, [A
         * enabled+filter, B enabled only, C filter only] becomes [A]. A null input stores null
         * under the key.
         */
        fun newInstance(
            basemapActivities: ArrayList<BasemapActivity>?
        ): ActivitySelectorListDialog {
            val dialog = ActivitySelectorListDialog()
            val args = Bundle()

            basemapActivities?.let {
                val filteredActivities = ArrayList<BasemapActivity>()
                it.forEach { activity ->
                    if (activity.isEnabled && activity.isFilterLayer)
                        filteredActivities.add(activity)
                }

                args.putParcelableArrayList(EXTRA_BASEMAP_ACTIVITIES, filteredActivities)
            } ?: run {
                args.putParcelableArrayList(EXTRA_BASEMAP_ACTIVITIES, basemapActivities)
            }

            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Each view holder gets this adapter as its SelectorListListener to report checkbox taps.
     */
    private inner class ActivityAdapter(
        val basemapActivities: List<BasemapActivity>
    ) : RecyclerView.Adapter<ActvivitySelectorViewHolder>(), SelectorListListener {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActvivitySelectorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_item_activity_selector, parent, false)
            return ActvivitySelectorViewHolder(view, this)
        }

        override fun onBindViewHolder(holder: ActvivitySelectorViewHolder, position: Int) {
            holder.bind(basemapActivities[position])
        }

        override fun getItemCount(): Int {
            return basemapActivities.size
        }

        /**
         * Ignores positions at or past the end of the list. Otherwise it inverts the item's
         * isChecked and sets the checkbox to match: a checked item at position 2 becomes unchecked
         * in both the view and the model.
         */
        override fun onSelectItem(cbActivity: CheckBox, adapterPosition: Int) {
            mActivityAdapter?.let {
                if (it.basemapActivities.size <= adapterPosition)
                    return

                if (it.basemapActivities[adapterPosition].isChecked) {
                    cbActivity.isChecked = false
                    it.basemapActivities[adapterPosition].isChecked = false
                } else {
                    cbActivity.isChecked = true
                    it.basemapActivities[adapterPosition].isChecked = true
                }
            }
        }
    }

    /**
     * Implemented by the hosting context; it receives the list after the dialog is destroyed.
     */
    interface Listener {
        fun onActivitiesSelected(basemapActivities: List<BasemapActivity>)
    }

    /**
     * Called by a view holder with its checkbox and adapter position when the row is tapped.
     */
    interface SelectorListListener {
        fun onSelectItem(cbActivity: CheckBox, adapterPosition: Int)
    }
}
