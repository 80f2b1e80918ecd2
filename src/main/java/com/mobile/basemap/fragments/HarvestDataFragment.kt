/*
 * Builds a scrollable harvest statistics screen from a LayerFeatureResponse passed in the fragment
 * arguments. onCreate reads the response and injects mDataModel. It then walks every feature's
 * harvest records, keeping them all in allHarvestData and grouping them by weapon id in
 * mHmHarvestData. onViewCreated picks one of two private adapters. If any record reports hunters,
 * the list shows two summary headers followed by one row per weapon group; otherwise it shows a
 * single total-harvest row. The host context is told through HarvestDataListener when the fragment
 * attaches and detaches.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.HuntDataViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerviewHuntAverageHuntingDaysViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerviewHuntSuccessItemHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerviewTotalHarvestHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerviewTotalHuntersHolder
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.api.HarvestData
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.libs.api.SeasonDate
import javax.inject.Inject

class HarvestDataFragment : Fragment() {

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Every harvest record from every usable feature, in the order found. Both adapters bind their
     * summary rows to this whole list.
     */
    private val allHarvestData = arrayListOf<HarvestData>()
    /**
     * Records grouped by weapon id. Records whose weapon lookup returns null are gathered under
     * the key "0". Each value list becomes one row of the hunters adapter.
     */
    private val mHmHarvestData = hashMapOf<String, ArrayList<HarvestData>>()
    private var mLayerFeatureResponse: LayerFeatureResponse? = null
    /**
     * Set from the host context in onAttach and called again in onDetach.
     */
    private var mListener: HarvestDataListener? = null
    private var mSeasonDate: SeasonDate? = null

    interface HarvestDataListener {
        fun onSetupHarvestDataFragment()
        fun onTearDownHarvestDataFragment()
    }

    /**
     * Lays out two header rows followed by one row per weapon group, so the row count is always
     * the group count plus HEADER_COUNT.
     */
    private class HarvestDataItemAdapter : RecyclerView.Adapter<HuntDataViewHolder> {

        companion object {
            /**
             * View type ids returned by getItemViewType and matched in onCreateViewHolder. Any
             * other type falls back to the hunt success holder.
             */
            private const val TOTAL_HUNTER_VIEW_ID = 26
            private const val AVERAGE_DAYS_VIEW_ID = 27
            private const val HARVEST_DATA_ID = 28
            /**
             * Adapter positions of the two header rows.
             */
            private const val TOTAL_HUNTER_VIEW_INDEX = 0
            private const val AVERAGE_DAYS_VIEW_INDEX = 1

        }

        private val allHarvestData: ArrayList<HarvestData>
        var harvestData: ArrayList<ArrayList<HarvestData>> = arrayListOf()
        private val HEADER_COUNT = 2

        constructor(
            harvestDataMap: HashMap<String, ArrayList<HarvestData>>,
            allHarvestData: ArrayList<HarvestData>
        ) : super() {
            // Copies only the map's value lists, so row order follows the HashMap's iteration
            // order, which is unspecified.
            this.harvestData.addAll(harvestDataMap.values)
            this.allHarvestData = allHarvestData
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HuntDataViewHolder {
            return when (viewType) {
                TOTAL_HUNTER_VIEW_ID -> RecyclerviewTotalHuntersHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                AVERAGE_DAYS_VIEW_ID -> RecyclerviewHuntAverageHuntingDaysViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                else -> RecyclerviewHuntSuccessItemHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
            }
        }

        override fun onBindViewHolder(holder: HuntDataViewHolder, position: Int) {
            when (position) {
                // Both header rows summarize the whole record list rather than one group.
                TOTAL_HUNTER_VIEW_INDEX, AVERAGE_DAYS_VIEW_INDEX -> holder.bind(allHarvestData)
                else -> {
                    // Positions after the headers are shifted down by HEADER_COUNT. For example,
                    // position 3 binds harvestData[1], the second weapon group.
                    val item = harvestData[position - HEADER_COUNT]
                    holder.bind(item)
                }
            }
        }

        /**
         * With groups for two weapons this returns 4: the hunters header, the average days header
         * and two group rows.
         */
        override fun getItemCount(): Int {
            return harvestData.size + HEADER_COUNT
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                TOTAL_HUNTER_VIEW_INDEX -> TOTAL_HUNTER_VIEW_ID
                AVERAGE_DAYS_VIEW_INDEX -> AVERAGE_DAYS_VIEW_ID
                else -> HARVEST_DATA_ID
            }
        }
    }

    /**
     * Used when no record reports hunters. It shows exactly one row, bound to the whole record
     * list with a total harvest holder.
     */
    private class HarvestNotHuntersDataItemAdapter : RecyclerView.Adapter<HuntDataViewHolder> {

        private var TOTAL_HARVEST_VIEW_INDEX = 0
        private  val TOTAL_HARVEST_VIEW_ID = 26
        private val allHarvestData: ArrayList<HarvestData>
        var harvestData: ArrayList<ArrayList<HarvestData>> = arrayListOf()

        constructor(harvestDataMap: HashMap<String, ArrayList<HarvestData>>,
                    allHarvestData: ArrayList<HarvestData>) : super() {
            this.harvestData.addAll(harvestDataMap.values)
            this.allHarvestData = allHarvestData
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HuntDataViewHolder {
            // Both branches build the same holder type, so every row uses
            // RecyclerviewTotalHarvestHolder.
            return when (viewType) {
                TOTAL_HARVEST_VIEW_ID ->
                    RecyclerviewTotalHarvestHolder(
                        LayoutInflater.from(parent.context),
                        parent
                    )
                else -> RecyclerviewTotalHarvestHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
            }
        }

        /**
         * Only position 0 is bound. Because getItemCount returns 1, no other position is
         * requested.
         */
        override fun onBindViewHolder(holder: HuntDataViewHolder, position: Int) {
            when (position) {
                0 -> holder.bind(allHarvestData)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when(position) {
                TOTAL_HARVEST_VIEW_INDEX -> TOTAL_HARVEST_VIEW_ID
                else -> TOTAL_HARVEST_VIEW_ID
            }
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    companion object {
        /**
         * Argument key under which newInstance stores the parcelable response and onCreate reads
         * it back.
         */
        private const val ARG_LAYER_FEATURE_RESPONSES = "param2"

        /**
         * Passes the response in the arguments Bundle rather than a constructor parameter, because
         * the fragment framework keeps arguments across recreation.
         */
        fun newInstance(layerFeatureResponse: LayerFeatureResponse?) =
            HarvestDataFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_LAYER_FEATURE_RESPONSES, layerFeatureResponse)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement HarvestDataListener. Otherwise this cast throws
        // ClassCastException before the setup callback runs.
        mListener = context as HarvestDataListener
        mListener?.onSetupHarvestDataFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injects mDataModel through the application's component when the application is a
        // BaseMap. It must be set before the loop below calls getWeapon.
        activity?.applicationContext
            ?.let { context ->
                (context as? BaseMap)?.netComponent?.inject(this)
            }
        arguments?.let {
            mLayerFeatureResponse = it.getParcelable(ARG_LAYER_FEATURE_RESPONSES)
        }

        // Without a response or feature list nothing is collected. The view then shows the
        // single-row adapter, because no record reports hunters.
        val layerFeatures = mLayerFeatureResponse?.features ?: return

        for (layerFeature in layerFeatures) {
            val seasonDates = layerFeature.seasonDates
            val harvestDatas = layerFeature.harvestData

            // Features lacking season dates or harvest records add nothing to either collection.
            if (seasonDates == null || seasonDates.size <= 0 || harvestDatas == null)
                continue

            for (harvestData in harvestDatas) {
                allHarvestData.add(harvestData)
                // Stores the looked-up weapon on the record itself, so the holders that bind the
                // record can read it.
                val weapon = mDataModel.getWeapon(harvestData.weaponId)
                harvestData.weapon = weapon
                // Example: records with weapon ids A and A plus one unmatched id yield {"A": [r1,
                // r2], "0": [r3]}, while allHarvestData holds all three.
                val key = if (weapon == null) "0" else weapon.id
                val harvestDataForWeapon = mHmHarvestData[key]
                // The first record for a key starts a new list; later records are appended to that
                // list.
                if (harvestDataForWeapon == null) {
                    var newHarvestDataForWeapon = arrayListOf(harvestData)
                    mHmHarvestData[key] = newHarvestDataForWeapon
                    continue
                }

                harvestDataForWeapon.add(harvestData)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_harvest_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both adapters use the lists already filled in onCreate, which runs before this method.
        requireView().findViewById<RecyclerView>(R.id.rvHunterSuccess).layoutManager =
            LinearLayoutManager(context)

        // Chooses the adapter once, from the data gathered in onCreate.
        if (areHuntersDataAvailable(allHarvestData)) {
            requireView().findViewById<RecyclerView>(R.id.rvHunterSuccess).adapter =
                HarvestDataItemAdapter(mHmHarvestData, allHarvestData)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvHunterSuccess).adapter =
                HarvestNotHuntersDataItemAdapter(mHmHarvestData, allHarvestData)
        }
    }

    /**
     * Returns true as soon as any record has a positive totalHunters. A null or empty list, or one
     * where every count is zero or below, gives false.
     */
    private fun areHuntersDataAvailable(allHarvestData: ArrayList<HarvestData>?): Boolean {
        if (allHarvestData != null) {
            for(data in allHarvestData){
                if(data.totalHunters > 0){
                   return true
                }
            }
        }
        return false
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the setup call in onAttach, so the host can undo what it did on attach.
        mListener?.onTearDownHarvestDataFragment()
    }
}
