/*
 * Hosts the layer browser as three pager tabs (layer tree, active layers and favorites) and is the
 * single receiver for callbacks from its fragments, adapters, dialogs, presenter and billing
 * client. The intent mode and extras are read in onCreate before the pager adapter is built,
 * because the adapter bakes the mode, the activity flags and the extras into every fragment it
 * creates. Layer taps toggle layers on the map through MapController, persist the change in the
 * data model and broadcast "action_layers_changed". Taps on layers the user has not subscribed to
 * open SubscriptionActivity instead. The persisted last visited node id, together with mTempNode,
 * drives the back arrow, the header title and banner, and what back navigation does. The presenter
 * is subscribed in onResume and unsubscribed in onPause.
 */
package com.mobile.basemap.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.instabug.bug.BugReporting
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.adapters.viewHolders.BasemapOptionsViewHolder
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.common.VendorCacheManager
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.LayerFragmentPayload
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerNodeHeaderWrapper
import com.mobile.basemap.datamodel.LayerNodeWrapper
import com.mobile.basemap.datamodel.LayerSwitchItem
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.viewPresenter.LayersPresenter.BaseMapActivitiesPresenter
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.dialogs.ActivitySelectorListDialog
import com.mobile.basemap.dialogs.VendorInfoDialog
import com.mobile.basemap.fragments.ActiveLayersFragment
import com.mobile.basemap.fragments.CustomOfflineMapFragment
import com.mobile.basemap.fragments.FavoritesLayersFragment
import com.mobile.basemap.fragments.LayerFragmentHolder
import com.mobile.basemap.fragments.LayersFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.LayersUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.removeWhitespaces
import com.mobile.basemap.setSafeOnClickListener

import java.util.ArrayList

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_layer.*

class LayersActivity : BaseActivity(), LayersFragment.ILayersFragmentListener, View.OnClickListener,
        BasemapOptionsViewHolder.Listener, LayerCategoryAdapter.Listener, ActivitySelectorListDialog.Listener,
        LayerItemClickListener, BasemapActivitiesPresenterContract.View {

    // Called from the BaseMapActivitiesPresenter constructor in onCreate; the stored presenter is
    // then subscribed and unsubscribed in step with onResume and onPause.
    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        mPresenter = presenter
    }

    // Keeps the activity list the presenter loads; the filter button reads it and shows a wait
    // toast while it is still null.
    override fun setActivities(activities: List<BasemapActivity>?) {
        mBasemapActivities = activities
    }

    // This callback and the following contract callbacks up to logOut have empty bodies, so these
    // presenter results change nothing on this screen.
    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
    }

    override fun setFollowActivity(activityId: Long) {

    }

    override fun setUnfollowActivity(activityId: Long) {
    }

    override fun onLocationLoaded(elevationMeters: Int) {
    }

    override fun onNetworkError(throwable: Throwable) {

    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {

    }

    override fun onFollowActivitiesChangeFinished() {
    }

    override fun setJournalSetupComplete() {
    }

    override fun logOut() {
    }

    // Adapter clicks on a layer row go through the same toggle-or-upgrade path as the fragment
    // callback.
    override fun onClick(layer: Layer) {
        onLayerClick(layer)
    }

    override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {
        onVendorClick(vendorId, layerNodeId)
    }

    override fun onMoreLayerInformationClick(layer: Layer) {
        onLayerMoreInfoClick(layer)
    }

    override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {
        onVendorLocation(vendorId, layerNodeId)
    }

    override fun onRemoveLayerFromList(adapterPosition: Int) {
        //no op
    }

    // Puts an outfitter marker at the cached vendor's coordinates and finishes so the map is
    // shown; an unknown vendor, a null coordinate or a coordinate of exactly 0.0 leaves the screen
    // open with no marker.
    override fun onVendorLocation(vendorId: Int, layerNodeId: Int?) {
        val vendor: Vendor?
        vendor = mVendorCacheManager.getVendorById(vendorId)
        if (vendor != null && vendor.latitude != null && vendor.longitude != null
                && vendor.latitude!=0.0 && vendor.longitude!=0.0) {
            val latLng = LatLng(vendor.latitude!!, vendor.longitude!!)
            MapController.addOutfitterLocationMarker(latLng)
            finish();
        }
    }

    // Holds the most recent description dialog so its Close button can dismiss it; each new dialog
    // replaces the reference.
    private var mAlertDialog: AlertDialog? = null
    @Inject
    internal lateinit var mDataModel: BasemapDataModel
    private var mPresenter: BasemapActivitiesPresenterContract.Presenter? = null
    private var mBasemapActivities: List<BasemapActivity>? = null
    @Inject
    internal lateinit var mVendorCacheManager: VendorCacheManager
    // Mode from EXTRA_MODE; LayersUtil decides whether it counts as cached-map, create-map or
    // gear-drop mode, which picks the fragment factories in the pager adapter and in
    // setLayerFragment.
    private var mCurrentMode: Int = 0
    // Last node opened from the tree; it restores the header when the user swipes back to the
    // layers tab and is cleared when back navigation returns to the root.
    private var mTempNode: LayerNode? = null

    // Shows or creates the child fragment for the clicked node, then sets the title and banner
    // from it and remembers it for tab switches.
    override fun onLayerNodeClick(layerNodeWrapper: LayerNodeWrapper) {
        mSectionsPagerAdapter?.setLayerFragment(layerNodeWrapper.layerNode.id)
        setupUi(layerNodeWrapper.layerNode)
        mTempNode = layerNodeWrapper.layerNode
    }

    // Header clicks only switch fragments; unlike onLayerNodeClick they leave the title, banner
    // and mTempNode as they were.
    override fun onLayerHeaderNodeClick(layerNodeWrapper: LayerNodeHeaderWrapper) {
        mSectionsPagerAdapter?.setLayerFragment(layerNodeWrapper.layerNode.id)
    }

    companion object{
        /**
         * Id of the top of the layer tree; when the last visited node equals it, the back arrow is
         * hidden and a back press leaves the screen.
         */
        const val ROOT_NODE_ID = 1
        const val EASTMANS_LAYER_NODE_ID = 519
        const val HUNTING_LAYER_NODE_ID = 183
        const val EXTRA_MODE = "extra_mode"
        const val EXTRA_ZOOM_LEVELS = "extra_zoom_levels"
        const val EXTRA_AUTO_SELECTED_LAYERS = "extra_auto_selected_layers"

        /**
         * Key of the CachedBasemap parcelable list that onCreate reads in cached-map mode.
         */
        const val EXTRA_CACHED_BASEMAP = "extra_layer_node"
        const val EXTRA_CURRENT_MAP_TYPE_ID = "extra_current_map_type_id"

        /**
         * These indexes must match the order in which onCreate adds the tabs and the positions for
         * which the pager adapter returns fragments.
         */
        private const val TAB_LAYERS_POSITION = 0
        private const val TAB_ACTIVE_LAYERS_POSITION = 1
        private const val TAB_FAVORITES_POSITION = 2

        /**
         * onCreate reads the zoom levels only when LayersUtil treats the given mode as create-map
         * mode.
         */
        fun newActivityWithCreateMode(context: Context, mode: Int, zoomLevels: ArrayList<Int>?) {
            val intent = Intent(context, LayersActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode)
            intent.putIntegerArrayListExtra(EXTRA_ZOOM_LEVELS, zoomLevels)
            context.startActivity(intent)
        }

        /**
         * Also passes auto-selected layer ids, which are likewise read only in create-map mode.
         */
        fun newActivityWithCreateMode(context: Context, mode: Int, zoomLevels: ArrayList<Int>?, autoSelectedLayers: ArrayList<Int>) {
            val intent = Intent(context, LayersActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode)
            intent.putIntegerArrayListExtra(EXTRA_ZOOM_LEVELS, zoomLevels)
            intent.putIntegerArrayListExtra(EXTRA_AUTO_SELECTED_LAYERS, autoSelectedLayers)
            context.startActivity(intent)
        }

        /**
         * Mode 0 is the same value onCreate falls back to when no mode extra is present.
         */
        fun newActivity(context: Context) {
            val intent = Intent(context, LayersActivity::class.java)
            intent.putExtra(EXTRA_MODE,0)
            context.startActivity(intent)
        }
    }

    private var applicationAnalytics: BaseMap? = null
    private var mBillingClient: BillingClient? = null
    private var mLayerFragmentPayload: LayerFragmentPayload? = null
    private var mLayerClicked: Layer? = null
    // Read from the intent only in cached-map mode and passed only to the cached-map fragment
    // factories.
    private var mCurrentMapTypeId = 0
    private var mCachedBasemaps = ArrayList<CachedBasemap>()
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    // Bitmask built by computeActivityFlag from checked activity ids and handed to every
    // LayerFragmentHolder and LayersFragment created here.
    var activityFlags: Int = 0
    // Public and only read here, by the analytics event sent when a purchase is cancelled.
    var mSubscriptionId: String = ""
    // Stays empty unless create-map mode fills it from the intent.
    private var mZoomLevels = ArrayList<Int>()
    private var mAutoSelectedLayers = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layer)
        (applicationContext as BaseMap).netComponent.inject(this)
        val myToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(myToolbar)
        window.setNavigationBarColor(resources.getColor(R.color.Black))

        // A missing extra gives mode 0.
        mCurrentMode = intent.getIntExtra(EXTRA_MODE, 0)
        mZoomLevels = ArrayList<Int>()


        // The extras of the two modes are exclusive: in cached-map mode the zoom levels and
        // auto-selected layers stay empty, and a missing list extra becomes an empty list, so
        // later code never sees null.
        if (LayersUtil.isCachedMapMode(mCurrentMode)) {
            mCachedBasemaps = intent.getParcelableArrayListExtra<CachedBasemap>(EXTRA_CACHED_BASEMAP) ?: ArrayList<CachedBasemap>()
            mCurrentMapTypeId =  intent.getIntExtra(EXTRA_CURRENT_MAP_TYPE_ID,0)
        }else if(LayersUtil.isCreateMapMode(mCurrentMode)){
            mZoomLevels = intent.getIntegerArrayListExtra(EXTRA_ZOOM_LEVELS) ?: ArrayList<Int>()
            mAutoSelectedLayers = intent.getIntegerArrayListExtra(EXTRA_AUTO_SELECTED_LAYERS) ?: ArrayList<Int>()
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        applicationAnalytics = application as BaseMap
        // The presenter registers itself through setPresenter
        BaseMapActivitiesPresenter(mDataModel, this)
        setTitle("")
        setTitleByMode()
        // Flags are computed from the persisted selection before the adapter exists, because
        // getItem copies activityFlags into the first fragments; with nothing checked they become
        // 255.
        computeActivityFlag(mDataModel!!.seletedActivities)
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        tabLayout.visibility = View.VISIBLE
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.layers)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.active_layers)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorites)))

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // Once the adapter is set, the linked TabLayout rebuilds its tabs from getPageTitle, so
        // those titles must stay in step with the three tabs added above.
        tabLayout.setupWithViewPager(container)
        // A limit of 2 keeps all three pages alive, so the cached tab fragments and the layer
        // holder's child fragments survive tab swipes.
        container.offscreenPageLimit = 2
        container.adapter = mSectionsPagerAdapter

        // Only the first purchase in the list is examined; a non-OK response or a state other than
        // PURCHASED stops processing before anything is stored.
        mBillingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    if (purchases != null && !purchases.isEmpty()) {
                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK
                                || purchases[0].purchaseState != Purchase.PurchaseState.PURCHASED) {
                            return@setListener
                        }
                        // Each SKU of that purchase is stored as a user plan with its purchase
                        // time, order id and profile id; plan id 4 or 8 additionally resets the
                        // default layers and invalidates the map layers.
                        for (mSku in purchases[0].skus) {
                            val mUserSubscriptionPlan = UserSubscriptionPlan.from(mDataModel!!.getSubscriptionPlan(mSku), purchases[0].purchaseTime)
                            mUserSubscriptionPlan.setOrderId(purchases[0].getOrderId())
                            mUserSubscriptionPlan.setUserId(mDataModel!!.profile!!.getId())
                            mDataModel!!.insertUserSubscripitonPlan(mUserSubscriptionPlan)
                            if (mUserSubscriptionPlan.subscriptionPlanId == 4) {
                                mDataModel!!.setDefaultLayersPaid()
                                MapController.invalidateLayers()
                            }
                            if (mUserSubscriptionPlan.subscriptionPlanId == 8) {
                                mDataModel!!.setDefaultLayersHuntResearch()
                                MapController.invalidateLayers()
                            }
                        }
                        // Flags the layer fragment's data as changed, then marks the last tapped
                        // layer subscribed, so the next tap on it toggles it instead of opening
                        // the upgrade screen.
                        notifyFragment()
                        mLayerClicked?.setIsSubscribed(true)
                    } else if (purchases == null) {
                        BaseMapAnalytics.newCountlyEvent("Subscription Name", mDataModel!!.getSubscriptionPlan(mSubscriptionId).name, "Purchase Cancel")
                    }
                }.build()

        val ivFilter = findViewById<ImageView>(R.id.ivFilter)
        ivFilter.setSafeOnClickListener {
            val selectedActivities = mDataModel!!.seletedActivities
            if (mBasemapActivities != null) {
                // With no saved selection, every enabled filter-layer activity is pre-checked.
                // Otherwise each presenter activity whose id matches a saved one takes the saved
                // checked state, and unmatched ones keep their own. The merged list is saved in
                // both cases.
                if (selectedActivities.size == 0) {
                    for (basemapActivity in mBasemapActivities!!) {
                        if (basemapActivity.isEnabled && basemapActivity.isFilterLayer)
                            basemapActivity.setChecked(true)
                    }
                    mDataModel!!.saveSelectedActivities(mBasemapActivities!!)
                } else {
                    for (selectedBasemapActivity in selectedActivities) {
                        for (basemapActivity in mBasemapActivities!!) {
                            if (selectedBasemapActivity.id == basemapActivity.id) {
                                basemapActivity.setChecked(selectedBasemapActivity.isChecked)
                            }
                        }
                    }
                    mDataModel!!.saveSelectedActivities(mBasemapActivities!!)
                }
                // The dialog gets its own ArrayList copy; the user's choice comes back through
                // onActivitiesSelected.
                val activitySelectorListDialog = ActivitySelectorListDialog.newInstance(ArrayList<BasemapActivity>(mBasemapActivities!!))
                activitySelectorListDialog
                        .show(supportFragmentManager, "MoreListDialog")
            } else {
                BaseMapToast.makeText(this, getString(R.string.please_wait_while_layers_load), Toast.LENGTH_SHORT)
            }
        }

        val ivClose = findViewById<ImageButton>(R.id.ivCloseLayer)
        ivClose.setSafeOnClickListener {
            onBackPressed()
        }
        // The back arrow shows whenever the persisted last visited node is not the root, even on
        // first display.
        setVisibilityForBackArrow(mDataModel!!.getLastVisitedNodeId())
        attachChangeTabListener()
    }
    // Cached-map mode titles the screen as offline caches; every other mode uses the layers title.
    private fun setTitleByMode() {
        if (LayersUtil.isCachedMapMode(mCurrentMode)) {
            findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.offline_caches))
        } else {
            findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.layers))
        }
    }

    private fun setVisibilityForBackArrow(layerNodeId: Int) {
        if(layerNodeId == ROOT_NODE_ID){
            ivCloseLayer.visibility  = View.GONE
        }else{
            ivCloseLayer.visibility = View.VISIBLE
        }
    }
    private fun attachChangeTabListener() {
        container?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Going back to the layers tab re-shows the persisted last visited node and restores
            // the header from mTempNode, which falls back to the tab title when it is null. The
            // other tabs hide the back arrow and show their tab title with the default icon.
            override fun onPageSelected(position: Int) {
                when (position) {
                    TAB_LAYERS_POSITION -> {
                        mSectionsPagerAdapter?.setLayerFragment(mDataModel?.getLastVisitedNodeId()!!)
                        setupUi(mTempNode)
                    }
                    TAB_ACTIVE_LAYERS_POSITION, TAB_FAVORITES_POSITION -> {
                        ivCloseLayer.visibility = View.GONE
                        setupUi(null)
                    }
                    else -> {
                        ivCloseLayer.visibility = View.GONE
                        setupUi(null)
                    }
                }
            }
        })
    }

    // Replaces the arguments of the fragment tagged "LayerFragment" with a data-changed flag;
    // nothing happens when no fragment has that tag or it is not a LayersFragment.
    private fun notifyFragment() {
        val layersFragment = supportFragmentManager.findFragmentByTag("LayerFragment")
        if (layersFragment != null && layersFragment is LayersFragment) {
            val args = Bundle()
            args.putBoolean("arg_layer_data_changed", true)
            layersFragment.arguments = args
        }
    }

    /*
    Layer section
     */

    override fun setupLayerFragment(layerFragmentPayload: LayerFragmentPayload) {
        // The payload is kept and its node drives the title and banner.
        mLayerFragmentPayload = layerFragmentPayload
        setupUi(layerFragmentPayload.layerNode)
    }

    // With a node, the root shows the mode title and any other node shows its name, and the banner
    // loads the node's icon with no disk cache. Without a node, the title is the current tab's and
    // a null model is loaded, so Glide shows the layers drawable.
    private fun setupUi(node: LayerNode?) {
        if(node!=null) {
            if (node.id == ROOT_NODE_ID) {
                setTitleByMode()
            } else {
                findViewById<TextView>(R.id.tvTitle).setText(node.name)
            }
            Glide.with(applicationContext)
                    .asBitmap()
                    .load(node.iconUrl)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_layers_black_24dp))
                    .into(findViewById<ImageView>(R.id.ivBanner))

        }

        if(node == null){
            findViewById<TextView>(R.id.tvTitle).setText(mSectionsPagerAdapter?.getPageTitle(container.currentItem))
            Glide.with(applicationContext)
                    .asBitmap()
                    .load(null as String?)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_layers_black_24dp))
                    .into(findViewById<ImageView>(R.id.ivBanner))
        }
    }
    override fun onLayerClick(layer: Layer) {
        // Disabled layers ignore taps entirely and are not remembered as the last clicked layer.
        if (layer.isDisabledNow) {
            return
        }
        // Remembered so the billing listener can mark it subscribed after a purchase completes.
        mLayerClicked = layer
        if (layer.isSubscribed) {
            // Flipping on turns the layer on, filters the map's layers against it, adds it to the
            // active layers and records an analytics event with whitespace-stripped name and id;
            // flipping off turns it off and removes it.
            layer.setActive(!layer.isActive)
            if (layer.isActive) {
                MapController.turnOnLayer(layer)
                MapController.filterOutLayers(layer)
                mDataModel!!.addtoActiveLayers(layer)
                if(layer.id == "24"){
                    FacebookEventsUtil.logEvent(applicationContext, "SelectedNationwideGovernmentLand")
                }
                if(layer.id == "24"){
                    FacebookEventsUtil.logEvent(applicationContext, "SelectedPrivateParcels")
                }

                val eventParams = Bundle()
                eventParams.putString("LayerName", layer.name.removeWhitespaces())
                eventParams.putString("LayerID",layer.id.removeWhitespaces())
                BaseMapAnalytics.recordFirebaseEvent(eventParams, "LayerMenu");
            } else {
                MapController.turnOffLayer(layer)
                mDataModel!!.removeFromActiveLayers(layer)
            }
            // Sent on both paths so in-process receivers refresh their layer lists.
            val intent = Intent("action_layers_changed")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        } else {
            // Bit test on the layer's plan flag: 12 has bit 8 set, so the screen opens asking to
            // scroll to id 8, while 4 opens the plain subscription screen.
            if ((layer.getSubscriptionPlanIdFlag() and 8) == 8) {
                val intent = Intent(applicationContext, SubscriptionActivity::class.java)
                val args = Bundle()
                args.putBoolean("has_season_date_info", false)
                args.putBoolean("return_back_to_settings", false)
                args.putInt("extra_scroll_to_id", 8)
                intent.putExtras(args)
                startActivity(intent)
            } else {
                val intent = Intent(applicationContext, SubscriptionActivity::class.java)
                startActivity(intent)
            }
            BaseMapAnalytics.newCountlyEvent("Initiated From", "Layers", "Upgrade")
        }
    }

    // Unknown vendor ids do nothing; a known vendor opens a cancelable info dialog.
    override fun onVendorClick(vendorId: Int, layerNodeId: Int?) {
        val vendor: Vendor?
        vendor = mVendorCacheManager.getVendorById(vendorId)
        if (vendor != null) {
            val vendorInfoDialog = VendorInfoDialog(this, vendor)
            vendorInfoDialog.setCancelable(true)
            vendorInfoDialog.show()
        }
    }

    /**
     * onLayerMoreInfoClick
     * @param layer triggered Layer object
     */
    override fun onLayerMoreInfoClick(layer: Layer) {
        // The Close button dismisses through mAlertDialog, which is set to the dialog that show
        // returns.
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(layer.description)
        alertDialogBuilder.setNeutralButton("Close") { dialogInterface, i -> mAlertDialog?.dismiss() }
        mAlertDialog = alertDialogBuilder.show()
    }

    // Only ivClose, registered in onCreate, is handled here; ivCloseLayer goes through
    // onBackPressed instead.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivClose -> {
                finish()
            }
        }
    }

    // The topo option id is always stored, but it is parsed, applied to the map and saved as the
    // current option type only when the current switch item's label contains "topo", ignoring
    // case; a non-numeric id there throws NumberFormatException.
    override fun onBaseMapOptionsClick(iMap: IMap?) {
        if (iMap == null) {
            return
        }
        val current: LayerSwitchItem? = mDataModel!!
                .layerSwitchConfiguration.getCurrent(mDataModel!!.currentBasemapTypeId)
        val isTopoOptionsShown = current?.label?.contains("topo", true) == true
        if (isTopoOptionsShown) {
            MapController.setBaseMapOptionType(Integer.parseInt(iMap.id))
            mDataModel!!.saveCurrentBaseMapOptionTypeID(Integer.parseInt(iMap.id))
        }
        mDataModel!!.setCurrentTopoOptionId(iMap.id)
    }

    override fun onBaseMapInfoClick(layerId: String) {
        if (layerId == null) {
            return
        }
        // An id with no stored layer shows nothing.
        val layer = mDataModel!!.getLayerById(layerId)
        if (layer != null) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(layer.description)
            alertDialogBuilder.setNeutralButton("Close") { dialogInterface, i -> mAlertDialog?.dismiss() }
            mAlertDialog = alertDialogBuilder.show()
        }
    }

    // A null option does nothing; otherwise it opens the subscription screen and logs where the
    // upgrade started.
    override fun onBaseMapOptionsNotSubscribedClick(iMap: IMap?) {
        if (iMap == null) {
            return
        }
        val intent = Intent(applicationContext, SubscriptionActivity::class.java)
        startActivity(intent)
        BaseMapAnalytics.newCountlyEvent("Initiated From", "Layers", "Upgrade")
    }

    // An empty or missing saved selection starts from the default high-res list. add appends even
    // when the id is already present, and remove drops only the first match before the list is
    // saved.
    override fun onBaseMapHighResOptionsClick(basemapType: IMap, add: Boolean) {
        if (basemapType == null) {
            return
        }
        var defaultHighResOption: MutableList<String>? = mDataModel!!.selectedHighResBaseMapOptionTypes
        if (defaultHighResOption == null || defaultHighResOption.isEmpty()) {
            defaultHighResOption = ArrayList<String>(CustomOfflineMapFragment.defaultListHighResSelected)
        }
        if (add) {
            defaultHighResOption.add(basemapType.id)
        } else {
            defaultHighResOption.remove(basemapType.id)
        }
        mDataModel!!.saveSelectedHighResBaseMapOptionTypes(defaultHighResOption)
    }

    // Unlike onBaseMapHighResOptionsClick, an empty saved selection starts from an empty list
    // rather than the defaults.
    override fun onBaseMapNewCacheClick(basemapType: IMap, add: Boolean) {
        if (basemapType == null) {
            return
        }
        var selectedHighResBaseMapOptionTypes: MutableList<String>? = mDataModel!!.selectedHighResBaseMapOptionTypes
        if (selectedHighResBaseMapOptionTypes == null || selectedHighResBaseMapOptionTypes.isEmpty()) {
            selectedHighResBaseMapOptionTypes = ArrayList<String>()
        }
        if (add) {
            selectedHighResBaseMapOptionTypes.add(basemapType.id)
        } else {
            selectedHighResBaseMapOptionTypes.remove(basemapType.id)
        }
        mDataModel!!.saveSelectedHighResBaseMapOptionTypes(selectedHighResBaseMapOptionTypes)
    }

    // Wide-view topo is a single choice: the saved list is replaced by this one id, and the option
    // is shown on the map without being saved as the current option type.
    override fun onBaseMapWideViewTopoOptionsClick(basemapType: IMap?) {
        if (basemapType == null) {
            return
        }
        val selectedHighResBaseMapOptionTypes: MutableList<String> = ArrayList()
        selectedHighResBaseMapOptionTypes.add(basemapType.id)
        mDataModel!!.saveSelectedWideViewTopoBaseMapOptionTypes(selectedHighResBaseMapOptionTypes)
        setTemporaryBaseMapOptionType(basemapType.id.toInt())
    }


    // Layers are invalidated before the option type changes; unlike the private
    // setBaseMapOptionType, nothing is persisted.
    fun setTemporaryBaseMapOptionType(basemapOptionTypeId: Int) {
        MapController.invalidateLayers()
        MapController.setBaseMapOptionType(basemapOptionTypeId)
    }

    // Refuses removal only when the id is the sole entry of the saved list, or of the defaults
    // when none is saved: ["3"] with "3" gives false, ["3","5"] gives true, and an absent id gives
    // true.
    override fun canBeRemovedSelectedHighRes(basemapType: IMap): Boolean {
        if (basemapType == null) {
            return false
        }
        var defaultHighResOption: MutableList<String>? = mDataModel!!.selectedHighResBaseMapOptionTypes
        if (defaultHighResOption == null || defaultHighResOption.isEmpty()) {
            defaultHighResOption = ArrayList<String>(CustomOfflineMapFragment.defaultListHighResSelected)
        }
        return if (defaultHighResOption.contains(basemapType.id) && defaultHighResOption.size == 1) {
            false
        } else true
    }



    // Same single-entry rule for wide-view topo, falling back to a copy of the default wide-view
    // list when nothing is saved.
    override fun canBeRemovedSelectedWideViewTopo(basemapType: IMap): Boolean {
        if (basemapType == null) {
            return false
        }
        val highResDefaultSelected = mDataModel!!.selectedWideViewTopoBaseMapOptionTypes
        if (highResDefaultSelected == null || highResDefaultSelected.isEmpty()) {
            val defaultSelected = ArrayList<String>(CustomOfflineMapFragment.defaultListWideViewTopoSelected)
            return !defaultSelected.contains(basemapType.id) || defaultSelected.size != 1
        }
        return !highResDefaultSelected.contains(basemapType.id) || highResDefaultSelected.size != 1
    }

    // The string must be numeric, because toInt throws otherwise.
    private fun setBaseMapOptionType(s: String) {
        val basemapOptionTypeId = s.toInt()
        setBaseMapOptionType(basemapOptionTypeId)
    }

    // Applies the option to the map and persists it as the current option type.
    private fun setBaseMapOptionType(basemapOptionTypeId: Int) {
        MapController.setBaseMapOptionType(basemapOptionTypeId)
        mDataModel!!.saveCurrentBaseMapOptionTypeID(basemapOptionTypeId)
    }

    /**
     * saveLayerToFavorites
     * @param layer object to favorite value state
     */
    override fun saveLayerToFavorites(layer: Layer) {
        // Persists first, then broadcasts so the favorites views reload the new state.
        mDataModel!!.addToFavoriteLayers(layer)
        notifyLayerPreferencesChanged()
    }

    /**
     * removeFromLayerFavorites
     * @param layer object to favorite value state
     */
    override fun removeFromLayerFavorites(layer: Layer) {
        mDataModel!!.removeFromLayerFavorites(layer)
        notifyLayerPreferencesChanged()
    }

    override fun doNotShowRatingAgain() {
        mDataModel!!.setShowRating(false)
    }

    override fun onLaunchInstabug() {
        BugReporting.show(1)
    }

    // Tries the market scheme first and, if no app handles it, the web store page; if that also
    // has no handler, the exception propagates.
    override fun launchRating() {
        val url = "market://details"
        try {
            startActivity(rateIntentForUrl(url))
        } catch (e: ActivityNotFoundException) {
            var url = "https://play.google.com/store/apps/details"
            startActivity(rateIntentForUrl(url))
        }

    }

    // Builds "<url>?id=<package name>". Rating prompts are switched off while the intent is built,
    // so even a launch that fails counts as rated.
    private fun rateIntentForUrl(url: String): Intent {
        mDataModel!!.setShowRating(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, applicationContext.packageName)))
        // No history plus multiple task; new-document is added from API 21, and older devices get
        // clear-when-task-reset instead.
        var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        } else {
            @Suppress("DEPRECATION")
            flags = flags or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        }
        intent.addFlags(flags)
        return intent
    }

    // LocalBroadcastManager delivers only to receivers registered in this process.
    private fun notifyLayerPreferencesChanged() {

        val intent = Intent("action_layers_changed")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /*
    Filter Activity section
     */

    /**
     * onActivitiesSelected
     * @param basemapActivities updated list
     */
    override fun onActivitiesSelected(basemapActivities: List<BasemapActivity>) {
        // Recomputing the flags also saves the selection; the result goes out through
        // Context.sendBroadcast, not the local manager used for layer changes.
        computeActivityFlag(basemapActivities)
        val intent = Intent("action_activities_changed")
        LogUtil.d("ACTIVITY FLAG >>>>>>; " + activityFlags)
        intent.putExtra("arg_activity_flags", activityFlags)
        sendBroadcast(intent);
    }

    // Checked activity ids are ORed together: ids 1 and 4 give 5, and overlapping ids 1 and 3 give
    // 3. When nothing is checked the result is 0, which is replaced by 255. The list is saved in
    // every case.
    private fun computeActivityFlag(basemapActivities: List<BasemapActivity>) {
        activityFlags = 0
        for (basemapActivity in basemapActivities) {
            if (basemapActivity.isChecked) {
                activityFlags = activityFlags or basemapActivity.id
            }
        }
        if (activityFlags == 0) {
            activityFlags = 255
        }
        LogUtil.d("ACTIVITY FLAG COMPUTE >>>>>>; " + activityFlags)
        mDataModel!!.saveSelectedActivities(basemapActivities)
    }

    // Inner class so it can read the activity's mode, flags and extras; each tab fragment is
    // cached in a field so getItem returns the same instance every time.
    inner class SectionsPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mActiveFragment:ActiveLayersFragment? = null
        private var mFavoriteLayerFragment: FavoritesLayersFragment? = null
        private var mLayerFragmentHolder: LayerFragmentHolder? = null

        /**
         * The layer holder is built once, with a factory chosen by mode, where gear-drop mode has
         * its own branch; position 2 and any other index return the favorites fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                TAB_LAYERS_POSITION -> {
                    if (mLayerFragmentHolder == null) {
                        mLayerFragmentHolder = if (LayersUtil.isCachedMapMode(mCurrentMode)) {
                            LayerFragmentHolder.newInstanceCachedMap(activityFlags, mCachedBasemaps, mCurrentMapTypeId)
                        } else if (LayersUtil.isCreateMapMode(mCurrentMode)) {
                            LayerFragmentHolder.newInstanceWithMode(activityFlags, mCurrentMode, mZoomLevels, mAutoSelectedLayers)
                        } else if (LayersUtil.isGearDropMode(mCurrentMode)) {
                            LayerFragmentHolder.newInstanceWithMode(activityFlags, mCurrentMode)
                        } else {
                            LayerFragmentHolder.newInstance(activityFlags)
                        }
                    }
                    return mLayerFragmentHolder!!
                }

                TAB_ACTIVE_LAYERS_POSITION -> {
                    if (mActiveFragment == null) {
                        mActiveFragment = ActiveLayersFragment.newInstance()
                    }
                    return mActiveFragment!!
                }

                else -> {
                    if (mFavoriteLayerFragment == null) {
                        mFavoriteLayerFragment = FavoritesLayersFragment.newInstance()
                    }
                    return mFavoriteLayerFragment!!
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                TAB_LAYERS_POSITION -> getString(R.string.layers)
                TAB_ACTIVE_LAYERS_POSITION -> getString(R.string.active_layers)
                TAB_FAVORITES_POSITION -> getString(R.string.favorites)
                else -> ""
            }
        }
        /**
         * Updates the back arrow first and does nothing more until the holder exists. An existing
         * child tagged with the node id is shown, every other child is hidden and the node is
         * saved as last visited. Otherwise a new LayersFragment is added under that tag.
         */
        fun setLayerFragment(layerNodeId: Int){
            setVisibilityForBackArrow(layerNodeId)
            if(mLayerFragmentHolder!=null) {
                val fragment = mLayerFragmentHolder!!.childFragmentManager.findFragmentByTag(layerNodeId.toString())
                if(fragment!=null) {
                  for(fr in mLayerFragmentHolder!!.childFragmentManager.fragments){
                      // Every child of the holder is cast to LayersFragment, so any other child
                      // type throws; comparing node ids keeps the target itself from being hidden.
                      if((fragment as LayersFragment).layerNodeId!=(fr as LayersFragment).layerNodeId){
                          mLayerFragmentHolder!!.childFragmentManager.beginTransaction().hide(fr).commit()
                      }
                  }
                  mDataModel!!.saveLastVisitedLayerNode(layerNodeId)
                  mLayerFragmentHolder!!.childFragmentManager.beginTransaction().show(fragment).commit()
                }else{
                    // Cached-map mode adds without a back stack entry; create-map and all other
                    // modes, gear-drop included, add with one.
                    if(LayersUtil.isCachedMapMode(mCurrentMode)) {
                        mLayerFragmentHolder!!.childFragmentManager.beginTransaction().add(R.id.layerFragmentContainer,
                                LayersFragment.newInstanceCachedMap(layerNodeId, activityFlags, mCachedBasemaps, mCurrentMapTypeId), layerNodeId.toString()).commit()
                    }else if(LayersUtil.isCreateMapMode(mCurrentMode)){
                        mLayerFragmentHolder!!.childFragmentManager.beginTransaction().add(R.id.layerFragmentContainer,
                                LayersFragment.newInstanceWithMode(layerNodeId, activityFlags, mCurrentMode, mZoomLevels, mAutoSelectedLayers), layerNodeId.toString()).addToBackStack(null).commit()
                    } else{
                        mLayerFragmentHolder!!.childFragmentManager.beginTransaction().add(R.id.layerFragmentContainer,
                                LayersFragment.newInstance(layerNodeId, activityFlags), layerNodeId.toString()).addToBackStack(null).commit()
                    }
                }
            }
        }
        /**
         * Fixed at three pages, matching the three tab position constants.
         */
        override fun getCount(): Int {
            return 3
        }
    }

    // On the layers tab away from the root, back returns to the root fragment, resets the title
    // and banner and clears mTempNode. On any other tab, or at the root, it saves the list state
    // of the fragment tagged "LayerFragment", which must then be a LayersFragment, brings
    // MainActivity to the front and finishes.
    override fun onBackPressed() {
        if (mDataModel?.getLastVisitedNodeId() != ROOT_NODE_ID &&
                container.currentItem == TAB_LAYERS_POSITION) {
            mSectionsPagerAdapter?.setLayerFragment(ROOT_NODE_ID)
            setTitleByMode()
            mTempNode = null
            Glide.with(applicationContext)
                    .asBitmap()
                    .load(null as String?)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_layers_black_24dp))
                    .into(findViewById<ImageView>(R.id.ivBanner))
        } else {
            val layersFragment = supportFragmentManager.findFragmentByTag("LayerFragment")
            if (layersFragment != null) {
                (layersFragment as LayersFragment).saveRecyclerViewState()
            }
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            finish()
        }
    }


    // The presenter is created in onCreate, so each resume subscribes it and each pause
    // unsubscribes it.
    override fun onResume() {
        super.onResume()
        if (mPresenter != null) {
            mPresenter!!.subscribe()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mPresenter != null) {
            mPresenter!!.unsubscribe()
        }
    }

}
