/*
 * Draws a line graph of harvest totals by year on a card in the hunt data list. bind sorts the
 * records by year and sums getTotalHarvest for each year into a map. It appends one data point per
 * year to the graph's first series, then sizes the viewport with one padding year on each side and
 * a y range of twice the largest yearly total. The holder draws only once: the first bind stores
 * the list, and later binds leave the graph unchanged.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView

import com.google.gson.internal.LinkedTreeMap
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.series.DataPoint
import com.mobile.basemap.R
import com.mobile.basemap.libs.api.HarvestData
import com.mobile.basemap.ui.BaseMapHuntGraph

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class RecyclerviewTotalHarvestHolder constructor(val view: View): HuntDataViewHolder(view) {
    /**
     * Set on the first bind and never cleared, so once it is non-null every later bind call does
     * nothing.
     */
    private var mHarvestData: ArrayList<HarvestData>? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(view = inflater.inflate(R.layout.recyclerview_total_harvest_item, parent, false))

    override fun bind(harvestData: ArrayList<HarvestData>) {
        if (mHarvestData == null) {
            mHarvestData = harvestData

            if (harvestData != null && harvestData.isNotEmpty()) {
                // Sorts the caller's list in place. The years must ascend because the map below
                // keeps insertion order and the series takes its points in that order, from left
                // to right. An empty list skips the graph, since get(0) below needs a record.
                Collections.sort(harvestData, HarvestDataComparator())
                val firstRecord = harvestData.get(0)

                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesOneTitle(view.findViewById<CardView>(R.id.cvLytTwo).context.getString(
                    R.string.harvest_totals))

                // Maps each year to an array whose slot 0 holds the running total for that year.
                // Records for the same year add together, so 2018 with 5 and 7 gives 12.
                val map = LinkedTreeMap<Int, IntArray>()
                var i = 0
                val size = harvestData.size
                var max = 0
                while (i < size) {
                    val element = harvestData.get(i)
                    var counts = map.get(element.getYear())
                    if (counts == null) {
                        counts = intArrayOf(0, 0, 0, 0)
                    }
                    counts[0] += element.getTotalHarvest()
                    // max is checked after every addition and the totals only grow, so it ends as
                    // the largest yearly total: with 2018 at 12 and 2019 at 20 it is 20.
                    if (counts[0] > max) {
                        max = counts[0]
                    }
                    map.set(element.getYear(), counts)
                    i++
                }
                val iterator = map.keys.iterator()
                while (iterator.hasNext()) {
                    val year = iterator.next()
                    val counts = map.get(year)!!
                    val total = counts[0].toDouble()
                    // Passing true makes appendData scroll to the newest point, and the series is
                    // capped at 100 points.
                    view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne.appendData(DataPoint(year.toDouble(), total), true, 100)
                }


                // For records from 2018 to 2019, the x axis runs from 2017 to 2020.
                val firstYear = firstRecord.year-1
                val lastYear = harvestData.get(harvestData.size -1).year + 1

                // Two years of data plus the two padding years give 4 labels, one for each whole
                // year from 2017 to 2020.
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numHorizontalLabels = map.size + 2
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).legendRenderer.setVisible(false)
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMinX(firstYear.toDouble())
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxX(lastYear.toDouble())
                // With max at 20 the y axis tops out at 40, which leaves headroom above the
                // highest point.
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxY(max * 2.0)
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxYAxisSize(max * 2.0)
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numVerticalLabels = 10
                // Padding years at both ends of the x axis get no label
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                    override fun formatLabel(value: Double, isValueX: Boolean): String {
                        var label =  ""
                        if (isValueX) {
                            label = if(value == firstYear.toDouble() || value == lastYear.toDouble())  "" else value.toInt().toString()
                        }
                        else {
                            // Only x labels are customised; y values keep the default formatting.
                            label = super.formatLabel(value, isValueX)
                        }
                        return label
                    }

                }

                // The series is added only after all points and viewport settings are in place.
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).addSeries(view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne)
            }
        }

    }

    private inner class HarvestDataComparator : Comparator<HarvestData> {
        override fun compare(first: HarvestData, second: HarvestData): Int {
            return first.year.compareTo(second.year)
        }
    }
}
