/*
 * Draws a line graph of hunter counts by year on a card in the hunt data list. bind sorts the
 * records by year and sums totalHunters for each year into a map. It appends one data point per
 * year to the graph's first series, then sets the viewport with one padding year on each side and
 * a y range of twice the largest yearly count. Only the first bind draws; later calls see the
 * stored list and return without touching the graph.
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

open class RecyclerviewTotalHuntersHolder constructor(val view: View): HuntDataViewHolder(view) {
    /**
     * Set on the first bind and never reset; while it is non-null, bind does nothing.
     */
    private var mHarvestData: ArrayList<HarvestData>? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(view = inflater.inflate(R.layout.recyclerview_total_hunters_item, parent, false))

    override fun bind(harvestData: ArrayList<HarvestData>) {
        if (mHarvestData == null) {
            mHarvestData = harvestData

            if (harvestData != null && harvestData.isNotEmpty()) {
                // Sorts the caller's list in place so the years ascend. The map keeps insertion
                // order, and the series needs its points in that order. At least one record is
                // required for the get(0) below.
                Collections.sort(harvestData, HarvestDataComparator())
                val firstRecord = harvestData.get(0)

                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesOneTitle( view.findViewById<CardView>(R.id.cvLytTwo).context.getString(
                    R.string.hunter_totals))

                // Slot 0 of each year's array collects that year's hunters, so records of 30 and
                // 10 for 2020 give 40.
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
                    counts[0] += element.totalHunters
                    // The totals only grow, so checking after each addition leaves max equal to
                    // the largest yearly count: with 2020 at 40 and 2021 at 25 it is 40.
                    if (counts[0] > max) {
                        max = counts[0]
                    }
                    map[element.getYear()] = counts
                    i++
                }
                val iterator = map.keys.iterator()
                while (iterator.hasNext()) {
                    val year = iterator.next()
                    val counts = map.get(year)!!
                    val total = counts[0].toDouble()
                    // Points arrive in ascending year order. Passing true scrolls the view to the
                    // last point, and the series keeps at most 100 points.
                    view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne.appendData(
                        DataPoint(
                            year.toDouble(),
                            total
                        ),true, 100)
                }


                // For records from 2020 to 2021, the x range is 2019 to 2022.
                val firstYear = firstRecord.year-1
                val lastYear = harvestData.get(harvestData.size -1).year + 1

                // Two data years plus two padding years give 4 labels, so each label falls on a
                // whole year from 2019 to 2022.
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numHorizontalLabels = map.size + 2
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).legendRenderer.isVisible =  false
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMinX(firstYear.toDouble())
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxX(lastYear.toDouble())
                // With max at 40 the y axis ends at 80, so the highest point sits halfway up.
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
                            // Y labels keep the default formatting; only the x labels are changed.
                            label = super.formatLabel(value, isValueX)
                        }
                        return label
                    }

                }

                // The series is attached last, after its points and the viewport are set.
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
