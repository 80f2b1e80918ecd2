/*
 * Lets the user pick one activity type from the enabled BasemapActivity items, sorted by name
 * without regard to case. The caller must supply the list and the current activity id through the
 * setters before the view is created, because onViewCreated builds the adapter from those fields
 * at that point. None of the three values is kept in the arguments bundle, so a fragment recreated
 * by the system starts with no list, id 0 and no listener. Choosing a row forwards it to the
 * listener and closes the dialog.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.ActivityTypeSelectorViewHolder
import com.mobile.basemap.datamodel.BasemapActivity

import java.util.ArrayList

class ActivityTypeSelectorListDialog : DialogFragment() {

    /**
     * A filtered, sorted copy of the caller's list. Null means no rows are shown.
     */
    private var basemapActivityList: MutableList<BasemapActivity>? = null
    /**
     * Passed with each item to the view holder. It defaults to 0 when no id is set.
     */
    private var currentActivityId = 0

    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    /**
     * Read only in onViewCreated, so a later call does not affect an adapter that already exists.
     */
    fun setCurrentActivityId(currentActivityId: Int) {
        this.currentActivityId = currentActivityId
    }

    /**
     * Copies only enabled items into a new list, leaving the caller's list unchanged, then sorts
     * the copy by name ignoring case: "trail", "Bike", "atv" become "atv", "Bike", "trail". A null
     * argument clears the list.
     */
    fun setBasemapActivityList(basemapActivityList: List<BasemapActivity>?) {
        basemapActivityList?.let { activityList ->
            this.basemapActivityList = ArrayList()
            activityList.forEach {
                if (it.isEnabled) {
                    this.basemapActivityList?.add(it)
                }
            }

            this.basemapActivityList?.sortWith(
                Comparator
                { o1, o2 ->
                    o1.name.compareTo(o2.name, true)
                })
        } ?: run {
            this.basemapActivityList = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_type_selector_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvActivitySelector).layoutManager =
            LinearLayoutManager(context)

        // Create underline text
        val spannableString = SpannableString(getString(R.string.select_type_activity_close))
        val underlineSpan = UnderlineSpan()
        // The underline spans the whole label, from 0 to its length.
        spannableString.setSpan(underlineSpan, 0, spannableString.length, 0)
        requireView().findViewById<TextView>(R.id.tvClose).text = spannableString

        // Divider item
        val div = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be loaded, the decoration keeps the default divider.
        context?.let { context ->
            ContextCompat.getDrawable(context, R.drawable.recycler_item_divider)?.let { drawable ->
                div.setDrawable(drawable)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvActivitySelector).addItemDecoration(div)

        // OnClick close
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            // Closes the dialog without calling the listener.
            dismiss()
        }

        // Adapter and data
        requireView().findViewById<RecyclerView>(R.id.rvActivitySelector).adapter =
            ActivityTypeSelectorAdapter(
                basemapActivityList,
                currentActivityId
            )
    }

    /**
     * Holds the list and id as they were when onViewCreated ran; later setter calls do not reach
     * it.
     */
    private inner class ActivityTypeSelectorAdapter(
        private val basemapActivityList: List<BasemapActivity>?,
        private val currentActivityId: Int
    ) : RecyclerView.Adapter<ActivityTypeSelectorViewHolder>(), Listener {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityTypeSelectorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_item_activity_type_selector, parent, false)
            return ActivityTypeSelectorViewHolder(view, this)
        }

        override fun onBindViewHolder(holder: ActivityTypeSelectorViewHolder, i: Int) {
            // The !! holds because getItemCount returns 0 for a null list, so binding happens only
            // when the list exists.
            holder.bind(basemapActivityList!![i], currentActivityId)
        }

        override fun getItemCount(): Int {
            return basemapActivityList?.size ?: 0
        }

        /**
         * Forwards the choice when a listener is set, then always dismisses the dialog.
         */
        override fun onActivitySelected(basemapActivity: BasemapActivity) {
            listener?.onActivitySelected(basemapActivity)
            dialog?.dismiss()
        }
    }

    companion object {

        const val TAG = "ActivityTypeSelectorListDialog"

        /**
         * Create a new [ActivityTypeSelectorListDialog] instance to show a list of items
         *
         * @param listener a callback when the user click on an item
         */
        fun newInstance(listener: Listener?): ActivityTypeSelectorListDialog {
            // The listener is held only in a field, not in the arguments bundle.
            val dialog = ActivityTypeSelectorListDialog()
            dialog.listener = listener
            return dialog
        }
    }

    /**
     * A listener for callbacks when interact with the activity type items.
     */
    interface Listener {
        /**
         * Callback when the item is selected
         *
         * @param basemapActivity the selected [BasemapActivity] object
         */
        fun onActivitySelected(basemapActivity: BasemapActivity)
    }
}
