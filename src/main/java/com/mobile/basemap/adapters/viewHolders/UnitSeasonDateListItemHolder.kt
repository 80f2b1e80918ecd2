/*
 * Binds one season-date record to a row inflated from the season-date item layout. The secondary
 * constructor inflates the row, and bind fills it. bind first writes the tag, unit, hunt-type and
 * year text. It then goes through a series of optional sections, and each section is shown only
 * when its source field has content and is set to GONE otherwise.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.libs.api.SeasonDate
import com.mobile.basemap.libs.utils.BaseMapTextUtils

/**
 * The row view is kept in view, and bind looks up every child by id on each call, so no child
 * reference is cached between binds.
 */
class UnitSeasonDateListItemHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Passing false for attachToRoot leaves adding the row to RecyclerView, while parent still
     * lets the layout's params resolve against it.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        inflater.inflate(
            R.layout.fragment_seasondateitem_list_item,
            parent, false
        )
    )

    /**
     * A recycled row keeps the text and visibility left by its previous record, so every optional
     * section sets VISIBLE or GONE in both branches.
     */
    fun bind(seasonDate: SeasonDate) {
        view.findViewById<TextView>(R.id.tvTagName).text = BaseMapTextUtils.formatNullOrBlank(seasonDate.tagName)
        view.findViewById<TextView>(R.id.tvTagDisplay).text =
            BaseMapTextUtils.formatNullOrBlank(seasonDate.tagDisplay)
        view.findViewById<TextView>(R.id.tvUnit).text = BaseMapTextUtils.formatNullOrBlank(seasonDate.unitName)
        view.findViewById<TextView>(R.id.tvHuntType).text = seasonDate.huntTypeDisplayText
        // The year is put into a string resource's format, so the words around the number come
        // from resources.
        view.findViewById<TextView>(R.id.tvSeasonDateYear).text = String.format(
            itemView.context.getString(R.string.season_date_year_formatted),
            seasonDate.year
        )
        // Null and the empty string both count as missing here, but a string of spaces would still
        // show the section.
        if (seasonDate.huntNumber == null || seasonDate.huntNumber == "") {
            view.findViewById<LinearLayout>(R.id.lytApplicationCode).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytApplicationCode).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvApplicationCode).text = seasonDate.huntNumber
        }

        // When huntType is present, its name replaces the display text that was written to
        // tvHuntType earlier in bind.
        if (seasonDate.huntType == null) {
            view.findViewById<LinearLayout>(R.id.lytHuntType).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytHuntType).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvHuntType).text = seasonDate.huntType!!.name
        }

        if (seasonDate.uniqueStateEntry == null || seasonDate.uniqueStateEntry == "") {
            view.findViewById<TextView>(R.id.tvUniqueStateEntry).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvUniqueStateEntry).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvUniqueStateEntry).text = seasonDate.applicationCode
        }
        // This block runs after the one above and sets tvUniqueStateEntry again, so it decides
        // that view's final text and visibility.
        if (BaseMapTextUtils.isNullEmpty(seasonDate.uniqueStateEntry)) {
            view.findViewById<LinearLayout>(R.id.lytUniqueStateEntry).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytUniqueStateEntry).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvUniqueStateEntryDisplay).text =
                seasonDate.uniqueStateEntryDisplay
            view.findViewById<TextView>(R.id.tvUniqueStateEntry).text =
                seasonDate.uniqueStateEntry
        }

        if (seasonDate.tagOption == null || seasonDate.tagOption == "") {
            view.findViewById<LinearLayout>(R.id.lytTagOptions).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytTagOptions).visibility = View.VISIBLE
            // The label is tagDisplay with a fixed suffix, so a tagDisplay of "Elk" gives "Elk
            // option: ".
            view.findViewById<TextView>(R.id.tvTagOptionDisplay).text =
                seasonDate.tagDisplay + " option: "
            view.findViewById<TextView>(R.id.tvTagOption).text = seasonDate.tagOptionValue
        }

        // The resident, either-residency and non-resident quota rows follow the same show-or-hide
        // pattern, each checked with isNullEmpty.
        if (BaseMapTextUtils.isNullEmpty(seasonDate.residentTags)) {
            view.findViewById<LinearLayout>(R.id.lytResidentQuota).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytResidentQuota).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvResidentQuota).text = seasonDate.residentTags
        }
        if (BaseMapTextUtils.isNullEmpty(seasonDate.eitherResidencyTags)) {
            view.findViewById<LinearLayout>(R.id.lytEitherResidentQuota).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytEitherResidentQuota).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvEitherResidentQuota).text =
                seasonDate.eitherResidencyTags
        }
        if (BaseMapTextUtils.isNullEmpty(seasonDate.nonResidentTags)) {
            view.findViewById<LinearLayout>(R.id.lytNonResidentQuota).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lytNonResidentQuota).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvNonResidentQuota).text = seasonDate.nonResidentTags
        }
    }
}
