/*
 * Draws a per-year bar chart of hunter success for one hunt, with one bar series for the male
 * share and one for the female share of harvests. The first record after sorting supplies the
 * weapon name and icon, the hunt number and the two series titles. bind sorts the records by year
 * and sums hunters and harvests per year, turning each sum into a percentage of hunters. It then
 * frames the chart with one blank padding year on each side, adds both series and attaches an
 * external legend when the layout has one.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.internal.LinkedTreeMap
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.series.DataPoint
import com.mobile.basemap.R
import com.mobile.basemap.libs.api.HarvestData
import com.mobile.basemap.ui.BaseMapHuntGraph
import com.mobile.basemap.ui.ExternalLegendRenderer
import java.util.Collections
import java.util.Comparator

class RecyclerviewHuntSuccessItemHolder : RecyclerviewTotalHuntersHolder {
    /**
     * Holds the list from the first bind, and its non-null value makes every later bind call
     * return at once, so a holder is filled only once.
     */
    private var mHarvestData: ArrayList<HarvestData>? = null

    constructor(view: View) : super(view)
    /**
     * Inflates with attachToRoot false, because RecyclerView attaches item views itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(inflater.inflate(R.layout.recyclerview_huntsuccess_item,parent, false))

    /**
     * Expects a non-empty list, since the first element is read right after the sort.
     */
    override fun bind(harvestData: ArrayList<HarvestData>) {
        if (mHarvestData != null) {
            return
        }
        mHarvestData = harvestData

        if (mHarvestData == null) {
            return
        }
        // Sorts the caller's list in place by year. Everything after this relies on that order:
        // firstHarvestData is the earliest year, the last element is the latest, and years are added
        // to the map in ascending order.
        Collections.sort(mHarvestData, HarvestDataComparator())
        val firstHarvestData = mHarvestData!![0]
        if (firstHarvestData.weapon != null) {
            view.findViewById<TextView>(R.id.tvWeapon).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvWeapon).text = firstHarvestData.weapon!!.name
        } else {
            view.findViewById<TextView>(R.id.tvWeapon).visibility = View.GONE
        }

        if (firstHarvestData.huntNumber != null && firstHarvestData.huntNumber != "") {
            view.findViewById<TextView>(R.id.tvHuntNumber).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvHuntNumber).text = String.format(view.findViewById<TextView>(R.id.tvHuntNumber).context.getString(R.string.hunt_number_format), firstHarvestData.huntNumber)
        } else {
            view.findViewById<TextView>(R.id.tvHuntNumber).visibility = View.GONE
        }

        if(firstHarvestData.weapon != null) {
            view.findViewById<ImageView>(R.id.ivWeapon).visibility = View.VISIBLE
            Glide
                    .with(view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).context)
                    .load(firstHarvestData.weapon!!.iconUrl)
                    .into(view.findViewById(R.id.ivWeapon))
        } else {
            view.findViewById<ImageView>(R.id.ivWeapon).visibility = View.GONE
        }
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesOneTitle(firstHarvestData.maleDisplayName)
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).setSeriesTwoTitle(firstHarvestData.femaleDisplayName)

        // Gson's LinkedTreeMap iterates in insertion order, so the years come back ascending as
        // inserted. Index 0 of each array is hunters, 1 is male harvest and 2 is female harvest.
        val hunterSuccess: MutableMap<Int, IntArray> = LinkedTreeMap()

        for (i in mHarvestData!!.indices) {
            val curHarvestData = mHarvestData!![i]

            // Records from the same year are summed into one array, so two 2019 rows with 100 and
            // 50 hunters give 150.
            var yearDataArray = hunterSuccess[curHarvestData.year]
            if (yearDataArray == null)
                yearDataArray = IntArray(4) { 0 }

            yearDataArray[0] += curHarvestData.totalHunters
            yearDataArray[1] += curHarvestData.totalHarvestedMale
            yearDataArray[2] += curHarvestData.totalHarvestedFemale
            hunterSuccess[curHarvestData.year] = yearDataArray
        }

        for (year in hunterSuccess.keys) {
            val totalHunters = hunterSuccess[year]!![0].toDouble()
            val totalHarvestMale = hunterSuccess[year]!![1].toDouble()
            val totalHarvestFemale = hunterSuccess[year]!![2].toDouble()

            var totalHarvestMalePercent = 0.0
            var totalHarvestFemalePercent = 0.0

            // With zero hunters both percentages stay 0, which avoids a division by zero. For
            // example, 200 hunters with 30 males and 10 females give 15.0 and 5.0.
            if (totalHunters != 0.0) {
                totalHarvestMalePercent = totalHarvestMale / totalHunters * 100
                totalHarvestFemalePercent = totalHarvestFemale / totalHunters * 100
            }
            // A zero percentage appends no point, so that year has no bar in that series.
            // GraphView's appendData expects rising x values, which the ascending years supply,
            // and it keeps at most 100 points.
            if (totalHarvestMalePercent != 0.0) {
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne.appendData(
                    DataPoint(year.toDouble(), totalHarvestMalePercent),
                    true,
                    100
                )
            }
            if (totalHarvestFemalePercent != 0.0) {
                view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesTwo.appendData(
                    DataPoint(year.toDouble(), totalHarvestFemalePercent),
                    true,
                    100
                )
            }
        }

        // Pads the x range by one year at each end, so years 2018 to 2020 give a viewport of 2017
        // to 2021.
        val firstYear = firstHarvestData.year - 1
        val lastDataYear = mHarvestData!![mHarvestData!!.size - 1].year
        val lastYear = lastDataYear + 1

        // One label per year plus the two padding years, which gives 5 labels in that example. The
        // labels fall on whole years when the years are contiguous.
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.numHorizontalLabels =
            hunterSuccess.size + 2
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMinX(firstYear.toDouble())
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).viewport.setMaxX(lastYear.toDouble())

        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                // X labels show the year; the padding years at both ends stay blank
                if (isValueX) {
                    val year = value.toInt()
                    return if (year <= firstYear || year >= lastYear) "" else year.toString()
                }
                return super.formatLabel(value, isValueX)
            }
        }

        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).addSeries(view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesOne)
        view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).addSeries(view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).seriesTwo)

        // The legend is built only when the inflated layout contains the external legend list.
        if (view.findViewById<RecyclerView>(R.id.rvExternalLegend) != null) {
            val exLegend = ExternalLegendRenderer(
                view.findViewById(R.id.gvHarvestData),
                view.findViewById(R.id.rvExternalLegend),
                2,
                1
            )
            view.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).legendRenderer = exLegend
        }
    }

    /**
     * Orders records by year alone, so records from the same year may come out in any order.
     */
    private inner class HarvestDataComparator : Comparator<HarvestData> {
        override fun compare(first: HarvestData, second: HarvestData): Int {
            return first.year.compareTo(second.year)
        }
    }
}
