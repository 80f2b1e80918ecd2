/*
 * Shows a bottom sheet with two tabs of hunt research for one map feature: season dates and
 * harvest success. The host builds it with newInstance, which stores the layer, feature, feature
 * response and position as parcelables in the arguments. When the weapon loader finishes, loadData
 * reads those arguments back into fields and loadUI fills the header and the pager. The inner
 * pager adapter reads the same fields and mTabCount to build its pages. The host activity must
 * implement Listener, which is told about setup, teardown, resume, upgrade clicks and tab changes.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.libs.api.HarvestData
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.loaders.WeaponLoader
import javax.inject.Inject
import kotlin.jvm.JvmStatic

/**
 * Listens for the weapon loader so that weapons are ready before loadUI copies them onto the
 * harvest rows.
 */
class HuntResearchFragment : BottomSheetDialogFragment(), LoaderManager.LoaderCallbacks<Array<Any>> {

    /**
     * Number of pages the adapter reports. loadUI lowers it to 1 when there is no harvest data,
     * and nothing in this class raises it back to 2.
     */
    private var mTabCount = 2
    private lateinit var mView: View
    private lateinit var mHuntResearchPagerAdapter: HuntResearchPagerAdapter
    private lateinit var mViewPager: ViewPager
    /**
     * Stays false until the first tab selection has been seen, so the selection made while the
     * tabs are set up does not notify the listener.
     */
    private var viewPagerLoaded = false
    /**
     * Cleared in onCreateView when the view is rebuilt from saved state, so a finished load does
     * not fill a sheet that is being popped.
     */
    private var mShouldLoad = true

    private lateinit var mListener: Listener

    private var layerFeature: LayerFeature? = null
    private var layer: Layer? = null

    private lateinit var mLytSampleData: RelativeLayout
    private lateinit var mLytUnitName: RelativeLayout

    @Inject
    lateinit var mDataModel: BasemapDataModel

    private var mLayerFeatureResponse: LayerFeatureResponse? = null

    private var latLng: LatLng? = null

    private var mSetup: Boolean = false

    private val ARG_LAYER = "arg_layer"
    private val ARG_LAT_LNG = "arg_lat_lng"
    private val ARG_LAYER_FEATURES = "layer_features"
    private val ARG_LAYER_FEATURE_RESPONSE = "layer_feature_responses"

    /**
     * The id of the weapon loader that each sheet starts on its own LoaderManager.
     */
    private val WEAPON_LOADER_ID = 13

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
        // The adapter uses the child fragment manager, so its page fragments belong to this sheet.
        mHuntResearchPagerAdapter = HuntResearchPagerAdapter(childFragmentManager)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored sheet is dismissed instead of being shown again
        if (savedInstanceState != null) {
            // Pops the activity back stack, so a sheet recreated after a configuration change or
            // process death is removed instead of being shown with empty fields.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_hunt_research, container, false)

        if (savedInstanceState != null) {
            mShouldLoad = false
        }

        mViewPager = mView.findViewById(R.id.viewpager)

        mLytUnitName = mView.findViewById(R.id.lytUnitName)
        mLytSampleData = mView.findViewById(R.id.lytSampleData)

        val tabLayout = mView.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.run {
            addTab(newTab().setText(getString(R.string.season_dates)))
            addTab(newTab().setText(getString(R.string.harvest_success)))
            tabGravity = TabLayout.GRAVITY_FILL
            // setupWithViewPager links the tabs to the pager, and the pager's adapter then
            // controls the tab titles.
            setupWithViewPager(mViewPager)
        }

        val tvUpgrade = mView.findViewById<TextView>(R.id.tvUpgrade)
        tvUpgrade?.setOnClickListener {
            mListener.onUpgradeSelected()
        }

        // Example: the first onTabSelected only sets viewPagerLoaded. A later tap on the second
        // tab moves the pager and calls onHuntResearchTabSelected. Reselecting a tab also
        // notifies, but only after the first selection.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                if(viewPagerLoaded)
                    mListener.onHuntResearchTabSelected()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                mViewPager.currentItem = tab.position
                // On each layout the sheet takes the first nested-scrolling list it finds (the season dates') as the one a
                // finger scrolls; a drag on any other list moves the sheet instead. So only the shown page's lists (1:
                // harvest) scroll nested.
                childFragmentManager.fragments.forEach { it.view?.let { page -> nestLists(page, (it is HarvestDataFragment) == (tab.position == 1)) } }
                mView.requestLayout()
                if(viewPagerLoaded)
                    mListener.onHuntResearchTabSelected()
                viewPagerLoaded = true
            }
        })
        activity?.apply {
            // The loader is registered with this sheet's own LoaderManager, so a later sheet gets a
            // new loader. forceLoad starts the work right away, and its completion drives onLoadFinished.
            LoaderManager.getInstance(this@HuntResearchFragment).initLoader( WEAPON_LOADER_ID, arguments, this@HuntResearchFragment).forceLoad()
        }
        return mView
    }

    /** Turns nested scrolling on or off for every list in [view]. */
    private fun nestLists(view: View, nested: Boolean) {
        if (view is RecyclerView) view.isNestedScrollingEnabled = nested
        if (view is ViewGroup) view.children.forEach { nestLists(it, nested) }
    }

    /**
     * Has to run before loadUI, because loadUI and the adapter read only the fields set here. It
     * also resets viewPagerLoaded, so the next tab selection after a reload is silent.
     */
    private fun loadData() {
        arguments?.run {
            layer = getParcelable(ARG_LAYER)
            layerFeature = getParcelable(ARG_LAYER_FEATURES)
            mLayerFeatureResponse = getParcelable(ARG_LAYER_FEATURE_RESPONSE)
            latLng = getParcelable(ARG_LAT_LNG)
            viewPagerLoaded = false
        }
    }

    private fun loadUI() {
        // Sample data hides the unit name. The sample notice shows only for sample data in builds
        // that are not IGAAP builds.
        mLytUnitName.visibility = if (layerFeature?.isSampleData == true) View.INVISIBLE else View.VISIBLE
        mLytSampleData.visibility = if (layerFeature?.isSampleData == true && !BaseMap.isIgaapBuild()) View.VISIBLE else View.INVISIBLE

        // A null list gives one tab too: size is then null rather than 0, but
        // areHuntersOrHarvestDataAvailable(null) returns false. Rows that all have zero hunters
        // and zero harvest likewise give one tab, so only season dates are shown.
        if (layerFeature?.harvestData?.size == 0 || !areHuntersOrHarvestDataAvailable(layerFeature?.harvestData)) {
            mTabCount = 1
        } else {
            layerFeature?.harvestData?.forEach {
                // Rows whose weaponId is not found in the data model keep the weapon they already
                // had.
                val weapon = mDataModel.getWeapon(it.weaponId)
                weapon?.let { wp ->
                    it.weapon = wp
                }
            }
        }

        // This local layer hides the field. The field supplies the id, and the active layer found
        // for it supplies the species.
        val layer = mDataModel.getActiveLayerById(layer?.id)
        layer?.run {
            // Checking context skips the header when the fragment is no longer attached, because
            // requireContext would throw there.
            if(species != null && context != null) {
                if (requireView().findViewById<ImageView>(R.id.ivSpeciesIcon) != null) {
                    Glide.with(requireContext())
                        .load(layer.species?.iconUrl)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(requireView().findViewById(R.id.ivSpeciesIcon))
                }

                val tvLayerFeatureName = requireView().findViewById<TextView>(R.id.tvUnitId)
                if (tvLayerFeatureName != null) {
                    tvLayerFeatureName.text = species.name
                }
            }
        }

        // The adapter is set only the first time. Later loads call notifyDataSetChanged so the
        // pager picks up a changed mTabCount.
        if (mViewPager.adapter == null) {
            mViewPager.adapter = mHuntResearchPagerAdapter
        } else {
            (mHuntResearchPagerAdapter).notifyDataSetChanged()
        }

    }

    /**
     * Returns true as soon as any row has hunters or harvest above zero. It returns false for null
     * or empty input.
     */
    private fun areHuntersOrHarvestDataAvailable(allHarvestData: ArrayList<HarvestData>?): Boolean {
        allHarvestData?.forEach {
            if (it.totalHunters > 0 || it.totalHarvest > 0) {
                return true
            }
        }
        return false
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Array<Any>> {
        return WeaponLoader(context)
    }

    /**
     * The loader's result is not read here. Its completion only marks when the arguments are read
     * and the UI is built.
     */
    override fun onLoadFinished(loader: Loader<Array<Any>>, data: Array<Any>) {
        if (mShouldLoad) {
            loadData()
            loadUI()
        }
    }

    override fun onLoaderReset(loader: Loader<Array<Any>>) {
        activity?.apply {
            LoaderManager.getInstance(this).destroyLoader(WEAPON_LOADER_ID)
        }    }

    override fun onResume() {
        super.onResume()
        // onSetupHuntResearchFragment fires only on the first resume of this instance, while
        // onFragmentLoaded fires on every resume.
        if (!mSetup) {
            mListener.onSetupHuntResearchFragment()
        }
        mSetup = true
        mListener.onFragmentLoaded()
    }

    override fun onDetach() {
        super.onDetach()
        mListener.tearDownHuntResearchFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener. Otherwise this cast throws when the fragment
        // attaches.
        mListener = context as Listener
    }

    interface Listener {
        fun onSetupHuntResearchFragment()

        fun tearDownHuntResearchFragment()

        fun onFragmentLoaded()

        fun onUpgradeSelected()

        fun onHuntResearchTabSelected()
    }

    inner class HuntResearchPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Position 0 holds the season dates of the feature. Every other position, which in
         * practice is only 1, gets the whole feature response.
         */
        override fun getItem(position: Int): Fragment {
            if (position == 0) {
                return SeasonDateHolderFragment.newInstance(layerFeature?.getSeasonDates())
            } else {
                return HarvestDataFragment.newInstance(mLayerFeatureResponse)
            }
        }

        override fun getCount(): Int {
            return mTabCount
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // getString needs an attached fragment, so no title is returned while the fragment is
            // detached.
            if (this@HuntResearchFragment.isAdded) {
                if (position == 0) {
                    return getString(R.string.season_dates)
                } else {
                    return getString(R.string.harvest_success)
                }
            } else {
                return null
            }
        }
    }

    companion object {
        const val TAG = "HuntResearchFragment"
        @JvmStatic
        fun newInstance(
          latLng: LatLng,
          featureWithSeasonDates: LayerFeature,
          layer: Layer,
          layerFeatureResponse: LayerFeatureResponse
        ): HuntResearchFragment {
            return HuntResearchFragment().apply {
                // getBundle takes the layer before the feature, so the arguments are reordered
                // here.
                arguments = getBundle(latLng, layer, featureWithSeasonDates, layerFeatureResponse)
            }
        }

        @JvmStatic
        fun getBundle(
          latLng: LatLng,
          layer: Layer,
          featureWithSeasonDates: LayerFeature,
          layerFeatureResponse: LayerFeatureResponse
        ): Bundle {
            return Bundle().apply {
                // These literal keys must match the ARG_ constants that loadData reads. If they
                // differ, the fields load as null.
                putParcelable("arg_layer", layer)
                putParcelable("layer_features", featureWithSeasonDates)
                putParcelable("layer_feature_responses", layerFeatureResponse)
                putParcelable("arg_lat_lng", latLng)
            }
        }
    }
}
