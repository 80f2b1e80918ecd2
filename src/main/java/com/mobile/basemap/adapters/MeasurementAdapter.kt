/*
 * Carousel adapter for saved measurements: each row shows a thumbnail, the measurement name and
 * its short created date. The thumbnail call is also told whether MapController currently has that
 * measurement on the map.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.TimeUtil

class MeasurementAdapter(measurements: ArrayList<out ServerObject>?, listener: IHorizontalRecyclerviewListener)
    : CarouselAdapter<ServerObject>(measurements as? MutableList<ServerObject>, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CarouselViewHolder(listener,
                LayoutInflater.from(parent.context).inflate(R.layout.carousel_map_boundary, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is CarouselViewHolder) return

        // Items are stored as ServerObject and cast back to Measurement here; a null entry leaves
        // the row unbound.
        val measurement: Measurement? = items[position] as Measurement?

        if (measurement != null) {
            // The second argument is read from MapController at bind time, so the row shows the
            // map state only as of its last bind.
            holder.loadImageView(measurement.getThumbNailUri(holder.view.context), MapController.isMeasurementOnMap(measurement), true)
            holder.view.findViewById<TextView>(R.id.tvItemName).text = measurement.name
            holder.view.findViewById<TextView>(R.id.tvCreatedDate).text = TimeUtil.formattedShortDateString(measurement.created)
        }
    }
}
