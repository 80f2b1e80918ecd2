/*
 * Shows season dates as tabs, one per distinct huntTypeId, and each tab's page is a
 * SeasonDateFragment holding that group's dates. newInstance puts the list in the arguments.
 * onCreateView inflates the layout, injects the data model and adds a tab listener that restyles
 * tabs. onViewCreated then reads the arguments and calls loadUi, which groups the dates, links the
 * TabLayout to the ViewPager, sets the adapter and paints the tab backgrounds. Tab styling reads
 * mSeasonDateGroupings, so that list must exist before setupTabs or any tab callback runs.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.api.SeasonDate
import javax.inject.Inject
import android.graphics.drawable.GradientDrawable

class SeasonDateHolderFragment : Fragment() {
    /**
     * Filled by the injection in onCreateView and used by getPageTitle to look up hunt types that
     * a date lacks.
     */
    @Inject
    internal lateinit var mDataModel : BasemapDataModel

    private lateinit var mView : View
    /**
     * Radius for the outer corners of the first and last tabs.
     */
    private val RADIUS : Float = 16F
    private var mSeasonDates: ArrayList<SeasonDate>? = null
    /**
     * Holds one list per distinct huntTypeId, and its indexes are the tab and page positions. It
     * stays null until loadUi runs.
     */
    private var mSeasonDateGroupings : ArrayList<ArrayList<SeasonDate>>? =null

    companion object {
        private const val ARG_LAYER_FEATURES = "arg_layer_features"
        fun newInstance(seasonDates: ArrayList<SeasonDate>?): SeasonDateHolderFragment {
            val fragment = SeasonDateHolderFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_LAYER_FEATURES, seasonDates)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView, so mView is already inflated when loadUi uses it.
        mSeasonDates = arguments?.getParcelableArrayList(ARG_LAYER_FEATURES)
        loadUi()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_season_date_holder, container, false)
        // If the application is not a BaseMap, nothing is injected, and reading mDataModel would
        // then throw.
        val map = activity?.applicationContext as? BaseMap
        map?.netComponent?.inject(this)
        mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : com.google.android.material.tabs.TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                // The TabLayout's first child holds the tab views in tab order, so tab.position
                // indexes it directly.
                val vg = mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup
                val tabView = vg.getChildAt(tab.position)
                setTabBackGround(tabView, tab.position, false)
            }

            override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                val vg = mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup
                val tabV = vg.getChildAt(tab.position)
                setTabBackGround(tabV, tab.position, true)
            }

        })
        return mView
    }

    private fun setupTabs(){
        val numberOfTabs = mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabCount
        // Gives every tab except position 0 its unselected background.
        for (i in 1 until numberOfTabs) {
            val vg = mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup
            val tabView = vg.getChildAt(i)
            setTabBackGround(tabView, i, false)
        }
    }

    /**
     * cornerRadii takes four x/y pairs: top-left, top-right, bottom-right and bottom-left. The
     * first tab rounds its left corners, the last rounds its right corners, and the others stay
     * square. With 3 groups, position 0 is left-rounded, 2 is right-rounded and 1 is square. With
     * a single group, position 0 takes the first branch.
     */
    private fun setTabBackGround(tabView: View, selectedTabPosition: Int, isSelected: Boolean){
        var gd: GradientDrawable
        if(selectedTabPosition == 0) {
            if(isSelected){
                gd = resources.getDrawable(R.drawable.curved_tab_left_background_selected) as GradientDrawable
            }else{
                gd = resources.getDrawable(R.drawable.tab_left_background) as GradientDrawable
            }
            gd = gd.mutate() as GradientDrawable; gd.cornerRadii = floatArrayOf(RADIUS, RADIUS, 0f, 0f, 0f, 0f, RADIUS, RADIUS)
        }
        else if(selectedTabPosition == mSeasonDateGroupings!!.size -1){
            if(isSelected){
                gd = resources.getDrawable(R.drawable.curved_tab_left_background_selected) as GradientDrawable
            }else{
                gd = resources.getDrawable(R.drawable.tab_left_background) as GradientDrawable
            }
            gd = gd.mutate() as GradientDrawable; gd.cornerRadii = floatArrayOf(0f, 0f, RADIUS, RADIUS, RADIUS, RADIUS, 0f, 0f)
        }else{
            if(isSelected){
                gd = resources.getDrawable(R.drawable.curved_tab_left_background_selected) as GradientDrawable
            }else{
                gd = resources.getDrawable(R.drawable.tab_left_background) as GradientDrawable
            }
            gd = gd.mutate() as GradientDrawable; gd.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        }
        tabView.background = gd
    }

    private fun loadUi() {
        // Dates with a null huntTypeId are dropped, and the rest are appended to their id's list
        // in input order.
        var groupings = HashMap<String, ArrayList<SeasonDate>>()
        mSeasonDates?.forEach { date ->
            date.huntTypeId?.let {
                var grouping = groupings[it]
                if (grouping == null) {
                    grouping = ArrayList()
                    groupings[it] = grouping

                }

                grouping.add(date)
            }

        }
        // The group order follows the HashMap's iteration order, not the input order.
        mSeasonDateGroupings = ArrayList(groupings.values)

        mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).setupWithViewPager(mView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager))
        mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabGravity = com.google.android.material.tabs.TabLayout.GRAVITY_FILL
        // Elvis binds tighter than the comparison, so the test is (size ?: 1) > 2. For example, 3
        // groups give scrollable tabs and 2 give fixed tabs.
        mView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabMode = if (mSeasonDateGroupings?.size ?: 1 > 2) com.google.android.material.tabs.TabLayout.MODE_SCROLLABLE else com.google.android.material.tabs.TabLayout.MODE_FIXED
        mView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).adapter = SeasonDateFragmentAdapter(childFragmentManager)
        setupTabs()
    }

    inner class SeasonDateFragmentAdapter(fm: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            // A null grouping list gives the page an empty list.
            return SeasonDateFragment.newInstance(mSeasonDateGroupings?.get(position) ?: ArrayList())
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title comes from the group's first date. Groups are created only when a date is
            // added, so they are never empty.
            val date = mSeasonDateGroupings?.get(position)?.get(0)
            if (date?.huntType == null) {
                // The found hunt type is stored on the date, so later title requests skip the
                // lookup. If none is found, the title is empty.
                val huntType = mDataModel.getHuntType(date?.huntTypeId) ?: return ""
                date?.huntType = huntType
            }

            return if (date?.huntType?.name != null) date.huntType?.name ?: "" else ""
        }

        override fun getCount(): Int {
            // This is zero before loadUi fills the groupings.
            return mSeasonDateGroupings?.size ?: 0
        }
    }
}
