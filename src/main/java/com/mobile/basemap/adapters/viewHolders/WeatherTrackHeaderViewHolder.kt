/*
 * Binds a header row by writing the weather item's label into its text view; the value fields are
 * not used.
 */
package com.mobile.basemap.adapters.viewHolders

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

import android.view.View

class WeatherTrackHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(weatherItem: WeatherItem) {
        view.findViewById<TextView>(R.id.txHeaderLabel).text = weatherItem.label
    }
}
