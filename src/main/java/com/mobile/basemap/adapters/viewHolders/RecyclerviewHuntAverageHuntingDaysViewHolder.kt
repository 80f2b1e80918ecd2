/*
 * Draws a line graph of average hunting days per hunter for each year from a list of harvest
 * records. Bind sorts the records by year, adds up hunters and hunting days per year in insertion
 * order, and plots days divided by hunters as one point per year. It then fits the axes around the
 * data. The x axis gets one padding year at each end, and the y axis gets twice the highest
 * average. A holder draws its graph only once, because the first list it binds is remembered and
 * later calls are ignored.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.internal.LinkedTreeMap
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.series.DataPoint
import com.mobile.basemap.R
import com.mobile.basemap.libs.api.HarvestData
import com.mobile.basemap.ui.BaseMapHuntGraph

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.Locale

class RecyclerviewHuntAverageHuntingDaysViewHolder : RecyclerviewTotalHuntersHolder {

    private var mHarvestData: ArrayList<HarvestData>? = null
    private val mDecimalFormat: DecimalFormat

    constructor(view: View) : super(view) {
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.decimalSeparator = '.'
        symbols.groupingSeparator = ','
        mDecimalFormat = DecimalFormat("#.#", symbols)
        mDecimalFormat.roundingMode = RoundingMode.CEILING
    }

    constructor(inflater: LayoutInflater, parent: ViewGroup?) : this(inflater.inflate(R.layout.recyclerview_average_hunting_days_item, parent, false))

    override fun bind(harvestData: ArrayList<HarvestData>) {
        // The first bind stores the list. Any later call, even with new data, returns without
        // redrawing the graph.
        if (mHarvestData == null) {
            mHarvestData = harvestData
            if (harvestData == null || harvestData.isEmpty()) {
                return
            }
            // Sorting reorders the caller's list in place, ascending by year. After that, index 0
            // is the earliest year and the last index is the latest, which the axis bounds below
            // depend on.
            Collections.sort(harvestData, HarvestDataComparator())
            var data = harvestData[0]
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesOneTitle(data.maleDisplayName)
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesTwoTitle(data.femaleDisplayName)
            // Gson's LinkedTreeMap iterates in insertion order, and the input is sorted, so years
            // come out ascending, as appending points left to right needs.
            val years: MutableMap<Int?, IntArray> = LinkedTreeMap()
            val size = harvestData.size
            var counts : IntArray? = null
            for (i in 0 until size) {
                val harvestItem = harvestData[i]
                counts = years[harvestItem.year]
                // Each year gets a four-slot array, but only slot 0 (total hunters) and slot 1
                // (hunting days) are filled. Several records for one year add up: 10 and 5 hunters
                // with 40 and 20 days make 60/15 = 4.0.
                if (counts == null) counts = intArrayOf(0, 0, 0, 0)
                counts[0] += harvestItem.totalHunters
                counts[1] += harvestItem.huntingDays
                years[harvestItem.year] = counts
            }
            var max = 0.0
            var hunterCount = 0
            var hunterDaysCount = 0
            for (year in years.keys) {
                counts = years[year]
                hunterCount = counts!![0]
                hunterDaysCount = counts[1]
                val avg = hunterDaysCount.toDouble()/hunterCount.toDouble()
                if (max < avg) max = avg
                // A year whose average is exactly zero gets no point. appendData scrolls to the
                // end and keeps at most 100 points.
                if (avg != 0.0) view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne.appendData(DataPoint(year!!.toDouble(), mDecimalFormat.format(avg).toDouble()), true, 100)
            }
            // The axis runs from one year before the first data year to one after the last. For
            // 2016–2020 that gives 2015 to 2021, and years.size + 2 = 7 horizontal labels, one per
            // year.
            val firstYear = data.year - 1
            val lastYear = harvestData[harvestData.size - 1].year + 1
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numHorizontalLabels = years.size + 2
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMinX(firstYear.toDouble())
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxX(lastYear.toDouble())
            // Doubling the highest average puts the tallest point at about half the graph height.
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxY(max * 2.0)
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxYAxisSize(max * 2.0)
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).legendRenderer.isVisible = false
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numVerticalLabels = 3
            // The padding years at both ends of the x axis get no label
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                override fun formatLabel(value: Double, isValueX: Boolean): String {
                    return if (isValueX) {
                        if (value == firstYear.toDouble() || value == lastYear.toDouble()) {
                            ""
                        } else {
                            // Year values are shown as whole numbers, so 2018.0 becomes "2018".
                            value.toInt().toString()
                        }
                    } else {
                        super.formatLabel(value, isValueX)
                    }
                }
            }
            // The series is added only after the viewport, labels and legend have been set up.
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).addSeries(view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne)
        }
    }

    private inner class HarvestDataComparator : Comparator<HarvestData> {
        /**
         * Orders records only by year, oldest first. Records with the same year compare as equal,
         * so their relative order does not matter to the per-year totals.
         */
        override fun compare(first: HarvestData, second: HarvestData): Int {
            return first.year.compareTo(second.year)
        }
    }
}
