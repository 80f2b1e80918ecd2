/*
 * Shows season dates grouped by hunt code in a nested list: an outer RecyclerView with one row per
 * group, and inside each row a RecyclerView of that group's dates. newInstance puts the dates into
 * the arguments as a parcelable list. onViewCreated injects mDataModel, fills in missing hunt
 * types from it, and groups the dates into SeasonDateWrapper objects keyed by hunt code. The outer
 * adapter sorts the groups by hunt type name. The inner adapter sorts each group's dates by start
 * date and looks up each date's weapon before binding, and tapping a notes label opens a dialog.
 */
package com.mobile.basemap.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.UnitSeasonDateListItemHolder
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.SeasonDateWrapper
import com.mobile.basemap.libs.api.SeasonDate

import java.text.ParseException
import java.util.Collections

import javax.inject.Inject

class SeasonDateFragment : Fragment() {

    /**
     * Keeps the last notes dialog so its Close button can dismiss it; it is replaced each time a
     * notes label is tapped.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mSetup: Boolean = false
    private var seasonDatesHuntTypeGroup: ArrayList<SeasonDate>? = null
    /**
     * Maps each hunt code to the wrapper that collects every date with that code; rebuilt each
     * time onViewCreated runs.
     */
    var hmSeasonDatesByHuntCode = HashMap<String, SeasonDateWrapper>()

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    private var mListener: Listener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_seasondateitem_list_dialog, container, false)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must come before the loop below, which reads mDataModel for hunt types, and
        // before the inner adapter, which reads it for weapons.
        activity?.applicationContext?.let { (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this) }

        // Set the adapter
        with(view as RecyclerView) {
            // The inflated root is cast to RecyclerView, so the layout's root must be a
            // RecyclerView or the cast throws.
            layoutManager = LinearLayoutManager(this@SeasonDateFragment.context)
            seasonDatesHuntTypeGroup = arguments?.getParcelableArrayList<SeasonDate>(ARG_LAYER_FEATURES)
            hmSeasonDatesByHuntCode.clear()

            seasonDatesHuntTypeGroup?.let {
                for (sd in it) {
                    if (sd.huntType == null) {
                        mDataModel.getHuntType(sd.huntTypeId)?.let { sd.huntType = it }
                    }
                    // Example: dates with hunt codes A, B, A give two wrappers, with A holding the
                    // first and third dates and B the second.
                    val seasonDateArr = hmSeasonDatesByHuntCode[sd.huntCode]
                    if (seasonDateArr == null) {
                        hmSeasonDatesByHuntCode[sd.huntCode] = SeasonDateWrapper(sd)
                    } else {
                        seasonDateArr.add(sd)
                    }
                }
            }

            // HashMap values come in no set order, so the only ordering is the adapter's sort.
            adapter = SeasonDateWrapperItemAdapter(ArrayList(hmSeasonDatesByHuntCode.values))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement Listener, or this cast throws ClassCastException on attach.
        mListener = context as Listener
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    private inner class SeasonDateWrapperItemAdapter(var seasonDateWrappers: ArrayList<SeasonDateWrapper>) : RecyclerView.Adapter<UnitSeasonDateListItemHolder>() {

        init {
            Collections.sort(seasonDateWrappers,
                    SeasonDateComparator()
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitSeasonDateListItemHolder {
            val layoutInflater = LayoutInflater.from(parent.context)

            return UnitSeasonDateListItemHolder(layoutInflater, parent)
        }

        override fun onBindViewHolder(holder: UnitSeasonDateListItemHolder, position: Int) {
            val seasonDateWrapperItem = seasonDateWrappers[position]

            // Each bind creates a new layout manager and a new SeasonDateItemAdapter for the row's
            // inner list, so the sort and the weapon lookup run again every time a row is rebound.
            holder.view.findViewById<RecyclerView>(R.id.rvSeasonDates).layoutManager = LinearLayoutManager(context)
            holder.view.findViewById<RecyclerView>(R.id.rvSeasonDates).setHasFixedSize(true)
            holder.view.findViewById<RecyclerView>(R.id.rvSeasonDates).adapter = SeasonDateItemAdapter(seasonDateWrapperItem.seasonDates)
            // The !! throws if the wrapper's seasonDate is null.
            holder.bind(seasonDateWrapperItem.seasonDate!!)
        }

        override fun getItemCount(): Int {
            return seasonDateWrappers.size
        }
        private inner class SeasonDateComparator : Comparator<SeasonDateWrapper> {
            override fun compare(sd1: SeasonDateWrapper, sd2: SeasonDateWrapper): Int {
                // If either hunt type is null, the pair counts as equal; otherwise names are
                // compared as strings, so Archery sorts before Rifle.
                return if (sd1.seasonDate.huntType == null) {
                    0
                } else if (sd2.seasonDate.huntType == null) {
                    0
                } else sd1.seasonDate.huntType.name.compareTo(sd2.seasonDate.huntType.name)
            }
        }
    }

    private inner class SeasonDateItemViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.recyclerview_item_season_date, parent, false)) {
        var hasNotes: Boolean = false
        private var notesText: String? = null
        /**
         * Fills one row with the notes label, sex text, weapon icon and date range.
         */
        fun bind(seasonDate: SeasonDate) {
            val notes = java.lang.StringBuilder()
            hasNotes = false

            if (seasonDate.note1 != null && seasonDate.note1 != "") {
                // With note1 A and note2 B, the text is Notes 1: A, then a line break, then Notes
                // 2: B.
                notes.append("Notes 1: " + seasonDate.note1)
                hasNotes = true
            }

            if (seasonDate.note2 != null && seasonDate.note2 != "") {
                notes.append("\n")
                notes.append("Notes 2: " + seasonDate.note2)
                hasNotes = true
            }

            notesText = notes.toString()

            // INVISIBLE rather than GONE keeps the label's space in the row when there are no
            // notes.
            itemView.findViewById<TextView>(R.id.tvNotes).visibility = if (hasNotes) View.VISIBLE else View.INVISIBLE

            itemView.findViewById<TextView>(R.id.tvNotes).setOnClickListener { view ->
                if (hasNotes) {
                    val alertDialogBuilder = AlertDialog.Builder(context)
                    alertDialogBuilder.setMessage(notes.toString())
                    alertDialogBuilder.setNeutralButton("Close") { dialogInterface, i -> mAlertDialog?.dismiss() }
                    mAlertDialog = alertDialogBuilder.show()
                }
            }

            itemView.findViewById<TextView>(R.id.tvSex).text = seasonDate.sex

            if (context != null && seasonDate.weapon != null) {
                // Glide loads the weapon icon from its URL into the row's image; this is skipped
                // when the fragment has no context or the date has no weapon.
                Glide.with(context!!)
                        .load(seasonDate.weapon.iconUrl)
                        .into(itemView.findViewById<ImageView>(R.id.ivWeapon))
            }

            try {
                var startDateDay: String? = null
                var startDateMonth: String? = null
                var endDateDay: String? = null
                var endDateMonth: String? = null
                val seasonStartDate = seasonDate.seasonStartDate
                if (seasonStartDate != null) {
                    startDateDay = DateFormat.format("dd", seasonStartDate) as String
                    startDateMonth = DateFormat.format("MMM", seasonStartDate) as String
                }

                val seasonEndDate = seasonDate.seasonEndDate
                if (seasonEndDate != null) {
                    endDateDay = DateFormat.format("dd", seasonEndDate) as String
                    endDateMonth = DateFormat.format("MMM", seasonEndDate) as String
                }

                // A range needs both dates, and each date is shown as its month abbreviation and
                // two-digit day: a start of Oct 05 and an end of Nov 20 show as Oct 05 - Nov 20,
                // and if either date is missing the text is N/A.
                itemView.findViewById<TextView>(R.id.tvStartDate).text = if (seasonStartDate != null && seasonEndDate != null) startDateMonth + " " +
                        startDateDay + " - " + endDateMonth + " " + endDateDay else "N/A"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
    }

    private inner class SeasonDateItemAdapter internal constructor(var seasonDates: ArrayList<SeasonDate>) : RecyclerView.Adapter<SeasonDateItemViewHolder>() {

        init {
            // Dates in the group are put in start-date order, and each date's weapon is replaced
            // with what the data model returns for its weaponId as a string.
            Collections.sort(seasonDates,
                    SeasonDateWrapperComparator()
            )

            for (seasonDate in seasonDates) {
                seasonDate.weapon = mDataModel.getWeapon(seasonDate.weaponId.toString())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonDateItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)

            return SeasonDateItemViewHolder(layoutInflater, parent)
        }

        override fun onBindViewHolder(holder: SeasonDateItemViewHolder, position: Int) {
            holder.bind(seasonDates[position])
        }

        override fun getItemCount(): Int {
            return seasonDates.size
        }
    }

    interface Listener {
        fun onSeasonDateItemClicked(position: SeasonDate)
    }

    companion object {

        private const val ARG_LAYER_FEATURES = "layer_features"

        const val TAG = "SeasonDateFragment"

        /**
         * Stores the dates in the arguments bundle, where onViewCreated reads them back under the
         * same key.
         */
        fun newInstance(seasonDateWrappers: ArrayList<SeasonDate>): SeasonDateFragment {
            val fragment = SeasonDateFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_LAYER_FEATURES, seasonDateWrappers)
            fragment.arguments = args
            return fragment
        }
    }

    private class SeasonDateWrapperComparator : Comparator<SeasonDate> {
        override fun compare(sd1: SeasonDate, sd2: SeasonDate): Int {
            try {
                // If either start date is null, the pair counts as equal; otherwise the dates are
                // compared in time order.
                if (sd1.seasonStartDate == null) {
                    return 0
                } else if (sd2.seasonStartDate == null) {
                    return 0
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }

            try {
                return sd1.seasonStartDate.compareTo(sd2.seasonStartDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return 0
        }
    }
}
