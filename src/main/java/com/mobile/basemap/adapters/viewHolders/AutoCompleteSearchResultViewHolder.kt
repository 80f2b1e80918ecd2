/*
 * One holder serves two kinds of row in an autocomplete search list: Google Places predictions and
 * landowner parcel records. Each bind overload stores its item in a field, shows its own layout
 * and hides the other one, so a recycled holder can switch between the two kinds. The click
 * listener is set once in init and reads those fields when a tap happens to choose which callback
 * fires.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.Typeface
import android.location.Location
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.AutoCompleteSearchResultsAdapter
import com.mobile.basemap.datamodel.BasemapLandowner
import com.mobile.basemap.utils.DistanceUtil

class AutoCompleteSearchResultViewHolder<T>(
    val view: View,
    val itemClickListener: AutoCompleteSearchResultsAdapter.OnAutoCompletePredictionClickListener?
) :
    RecyclerView.ViewHolder(view) {

    private var mPrediction: AutocompletePrediction? = null
    private var mLandowner: BasemapLandowner? = null

    /**
     * Passed to getPrimaryText so the parts of the prediction that match the query are shown in
     * bold.
     */
    private val STYLE_BOLD: CharacterStyle = StyleSpan(Typeface.BOLD)

    init {
        itemView.setOnClickListener {
            // What kind of search result was clicked?
            if (mPrediction != null) {
                itemClickListener?.onClick(mPrediction!!)
            }
            if (mLandowner != null) {
                // A tap on a landowner that is already selected reports a reset, and any other tap
                // reports a selection. The choice rests on isSelected as it stood when the row was
                // bound.
                if (mLandowner!!.isSelected) {
                    itemClickListener?.onResetClick(mLandowner!!)
                }
                else {
                    itemClickListener?.onClick(mLandowner!!)
                }
            }
        }
    }

    fun bind(prediction: AutocompletePrediction) {

        mPrediction = prediction
        mLandowner = null

        view.findViewById<RelativeLayout>(R.id.rlLocationSearch).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.clParcelSearch).visibility = View.GONE

        view.findViewById<TextView>(R.id.tvPrimaryText).text = prediction.getPrimaryText(STYLE_BOLD)
        // With null as the style, the secondary text comes back without spans.
        view.findViewById<TextView>(R.id.tvSecondaryText).text = prediction.getSecondaryText(null)

    }

    fun bind(landowner: BasemapLandowner, currentLocation: Location?) {
        mLandowner = landowner
        mPrediction = null

        view.findViewById<RelativeLayout>(R.id.rlLocationSearch).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.clParcelSearch).visibility = View.VISIBLE

        val name = landowner.ownerName
        // Each optional field is hidden when it is null or empty and made visible otherwise.
        // Recycled views keep their last visibility, so both branches are needed.
        if (name != null && name.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvName).text = name
        }
        else {
            view.findViewById<TextView>(R.id.tvName).visibility = View.GONE
        }

        val address1 = landowner.ownerAddress
        if (address1 != null && address1.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvAddress1).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvAddress1).text = address1
        }
        else {
            view.findViewById<TextView>(R.id.tvAddress1).visibility = View.GONE
        }

        val city = landowner.ownerCity
        val state = landowner.ownerState
        val zipcode = landowner.ownerZipCode
        // The line appears when any one of city, state or zip is non-empty. Missing parts become
        // empty strings and the separators stay, so a city of "Reno", no state and zip "89501"
        // give "Reno, , 89501".
        if ((city != null && city.isNotEmpty()) || (state != null && state.isNotEmpty()) || (zipcode != null && zipcode.isNotEmpty())) {
            view.findViewById<TextView>(R.id.tvAddress2).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvAddress2).text = String.format("%s, %s, %s",  city ?: "", state ?: "", zipcode ?: "")
        }
        else {
            view.findViewById<TextView>(R.id.tvAddress2).visibility = View.GONE
        }


        if (currentLocation != null) {
            // The distance from the parcel's center to the current location is formatted by
            // DistanceUtil.getDistance. It then fills the string pattern together with the long
            // unit name from UomManager.
            view.findViewById<TextView>(R.id.tvDistance).text = String.format(
                view.context.getString(R.string.distance_pattern_2),
                DistanceUtil.getDistance(
                    landowner.center.distanceFrom(currentLocation)
                ),
                UomManager.getInstance().distanceUnitLongText
            )
        }

        // Without a location the old distance text is left in place, and hiding the view keeps it
        // from showing.
        if (currentLocation == null) {
            view.findViewById<TextView>(R.id.tvDistance).visibility = View.GONE
        }
        else {
            view.findViewById<TextView>(R.id.tvDistance).visibility = View.VISIBLE
        }

        // A selected parcel gets a red-bordered background and a chevron. An unselected one sets
        // the background to null, which undoes the highlight on a recycled row.
        if (landowner.isSelected) {
            view.background = view.context.getDrawable(R.drawable.background_basemap_red_border)
            view.findViewById<ImageView>(R.id.ivChevron).visibility = View.VISIBLE
        }
        else {
            view.background = null
            view.findViewById<ImageView>(R.id.ivChevron).visibility = View.GONE
        }
    }
}
