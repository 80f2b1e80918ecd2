/*
 * Shows a feature comparison table: the view inflates a fixed layout into itself, and setupUI
 * picks one of three hard-coded item lists and hands it to LinearLayoutAdapter. The adapter fills
 * the layout's LinearLayout with one inflated row per item as soon as it is constructed, so
 * creating it is what draws the table. setupUI acts at most once per view, because any created
 * adapter makes later calls return immediately.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.mobile.basemap.R
import com.mobile.basemap.asVisibility
import com.mobile.basemap.gone
import com.mobile.basemap.show

class SubscriptionsFeatureTable : ConstraintLayout {

    /**
     * One table row: the label plus whether the Basic and Pro check marks are shown.
     */
    data class LineItem(val name: String, val availableBasic: Boolean, val availablePro: Boolean)

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        /**
         * Attaches the inflated layout to this view, which is why setupUI can find the table's
         * children with findViewById.
         */
        inflate(context, R.layout.subscriptions_feature_table, this)
    }

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(attrs, defStyle)
    }

    /**
     * Builds all row views eagerly rather than on demand; with a null linearLayout every remove
     * and add is a no-op, so no rows appear.
     */
    class LinearLayoutAdapter(
        private val context: Context,
        private val dataSource: List<LineItem>,
        private val linearLayout: LinearLayout?
    ) {

        internal lateinit var inflater: LayoutInflater

        init {
            // The inflater must be assigned before notifyDataSetChanged, since getView uses it for
            // every row.
            this.inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            this.notifyDataSetChanged()
        }

        private fun notifyDataSetChanged() {
            // Clearing first means a second adapter on the same LinearLayout replaces the rows
            // instead of appending to them.
            linearLayout?.removeAllViews()
            for (i in 0 until getSize()) {
                linearLayout?.addView(getView(i, null))
            }
        }

        private fun getSize(): Int {
            return dataSource.size
        }

        private fun getView(position: Int, parent: ViewGroup?): View {
            val rowView =
                inflater.inflate(R.layout.subscription_list_view_item, parent, false)
            rowView.findViewById<TextView>(R.id.subscription_list_view_item_label)?.text =
                dataSource[position].name
            rowView.findViewById<ImageView>(R.id.subscription_list_view_item_basic_check_mark)?.visibility =
                dataSource[position].availableBasic.asVisibility()
            rowView.findViewById<ImageView>(R.id.subscription_list_view_item_pro_check_mark)?.visibility =
                dataSource[position].availablePro.asVisibility()

            // set alternating background color
            if (position % 2 == 0) {
                rowView.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.subscriptions_list_light_gray
                    )
                )
            }

            return rowView
        }
    }

    /**
     * Rows for the Basic/Pro comparison; only this set also shows the Basic and Pro column labels.
     */
    private val basicProItems: List<LineItem> = listOf(
        LineItem("GPS Location/Tracking", true, true),
        LineItem("XDR Navigation", true, true),
        LineItem("Map Tools", true, true),
        LineItem("Photo Marker", true, true),
        LineItem("Detailed Weather", true, true),
        LineItem("Offline Maps", false, true),
        LineItem("Public/Private Land Boundaries", false, true),
        LineItem("Remote Markers", false, true),
        LineItem("Live Location Sharing", false, true),
        LineItem("3D Maps", false, true),
        LineItem("HuntWind", false, true),
        LineItem("Export Data", false, true),
        LineItem("Unlimited Data", false, true),
        LineItem("BaseMap Connect", false, true),
    )

    /**
     * The last row has both flags false, so it shows no check mark in either column.
     */
    private val huntResearchItems: List<LineItem> = listOf(
        LineItem("Eastmans' MRS Map Layers", false, true),
        LineItem("Detailed harvest statistics", false, true),
        LineItem("Detailed season dates", false, true),
        LineItem("Hunt unit filtering (desktop)", false, true),
        LineItem("Coverage for AL, AZ, CA, CO, ID,\nMT, NV, OR, UT, WA, WY", false, false),
    )

    private val globalResearchItems: List<LineItem> = listOf(
        LineItem("Professional medical advisory services", false, true),
        LineItem("24/7 field rescue and evacuation", false, true),
        LineItem("In-app contact with Global Rescue", false, true),
        LineItem("Nationwide protection", false, true),
        LineItem("BaseMap® exclusive offer", false, true),
    )

    /**
     * Being initialized marks that setupUI already ran; it stays uninitialized if no flag is true.
     */
    internal lateinit var linearLayoutAdapter: LinearLayoutAdapter

    fun setupUI(
        proBasic: Boolean? = null,
        huntResearch: Boolean? = null,
        globalRescue: Boolean? = null
    ) {
        /*
         * ensure that the table has not already been set up
         * prevent multiple init of the view
         */
        if (::linearLayoutAdapter.isInitialized)
            return

        // The flags are checked in turn, not exclusively: each true one creates a new adapter that
        // clears the rows, so the last wins, e.g. proBasic and globalRescue both true leave the
        // rescue rows with the Basic and Pro labels still shown.
        if (proBasic == true) {
            linearLayoutAdapter = LinearLayoutAdapter(
                context, basicProItems, findViewById(R.id.subscriptions_feature_table_linearlayout)
            )
            findViewById<TextView?>(R.id.subscriptions_feature_table_basic_label)?.show()
            findViewById<TextView?>(R.id.subscriptions_feature_table_pro_label)?.show()
            // The pro bundle is hidden in every branch; with all flags null or false nothing
            // changes and a later call can still set the table up.
            findViewById<ConstraintLayout?>(R.id.subscriptions_feature_table_pro_bundle)?.gone()
        }

        if (huntResearch == true) {
            linearLayoutAdapter = LinearLayoutAdapter(
                context,
                huntResearchItems,
                findViewById(R.id.subscriptions_feature_table_linearlayout)
            )
            findViewById<ConstraintLayout?>(R.id.subscriptions_feature_table_pro_bundle)?.gone()
        }

        if (globalRescue == true) {
            linearLayoutAdapter = LinearLayoutAdapter(
                context,
                globalResearchItems,
                findViewById(R.id.subscriptions_feature_table_linearlayout)
            )
            findViewById<ConstraintLayout?>(R.id.subscriptions_feature_table_pro_bundle)?.gone()
        }
    }

}
