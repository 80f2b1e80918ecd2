/*
 * Shows a dialog that lists the enabled marker groups, each as a header row followed by a row of
 * selectable marker types, optionally narrowed by a usage filter passed in the arguments.
 * onCreateView starts MarkerFragmentLoader through LoaderManager, and onLoadFinished hands the
 * result to onMarkerGroupsLoaded, then setupMarkerFragmentPayload, then setupAdapter. Each new
 * MarkersGroupAdapter flattens the groups into the shared mItemList when it is built. The host
 * activity must implement both listener interfaces. Picking a marker type updates the active type,
 * tells the host and dismisses the dialog.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.MarkerOptionsViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemHeader
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerGroup
import com.mobile.basemap.datamodel.MarkerGroup
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.loaders.MarkerFragmentLoader
import com.mobile.basemap.loaders.MarkerFragmentPayload
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.LogUtil

import javax.inject.Inject

class MarkerSelectorGroupListDialog : DialogFragment(),
    View.OnClickListener,
    LoaderManager.LoaderCallbacks<MarkerFragmentPayload> {
  /**
   * Set in onAttach by casting the host context, so a host that does not implement Listener fails
   * there with a ClassCastException.
   */
  private lateinit var mListener: Listener
  private lateinit var rootView: View
  private lateinit var mMarkerSelectorGroupListDialogListener: MarkerSelectorGroupListDialogListener
  private lateinit var rvMarkerGroupSelector: RecyclerView
  /**
   * Flattened adapter rows in header-then-options pairs; it is shared with every
   * MarkersGroupAdapter, and each new adapter clears and rebuilds it.
   */
  internal var mItemList: MutableList<Any> = ArrayList()
  @Inject internal lateinit var mDataModel: BasemapDataModel
  private val mMarkerGroups: MutableList<MarkerGroup> = ArrayList()
  /**
   * Holds the last loaded groups so that onResume can rebuild the adapter without loading again.
   */
  private val mMarkerFragmentPayload: MutableList<MarkerGroup> = ArrayList()
  /**
   * Null means no filtering; when set, it narrows both which groups appear and which marker types
   * each row shows.
   */
  private var usageFilter: Int? = null
  /**
   * Passed to each MarkerOptionsViewHolder and replaced when the user picks a type.
   */
  private var activeMarkerType: MarkerType? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    // Throws if the activity is gone, and throws ClassCastException if the application is not
    // BaseMap; injection is skipped when netComponent is null.
    val netComponent = ((activity?.applicationContext
      ?: throw NullPointerException("null cannot be cast to non-null type com.mobile.basemap.BaseMap")) as BaseMap)
      .netComponent
    netComponent?.inject(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    rootView = inflater.inflate(R.layout.marker_selector_group_list_dialog, container, false)
    rvMarkerGroupSelector = rootView.findViewById(R.id.rvMarkerGroupSelector)
    rvMarkerGroupSelector.layoutManager = LinearLayoutManager(context)
    rootView.findViewById<Button>(R.id.btnDone)
      .setOnClickListener(this)
    // Read before any view holder is created, because holders receive it in onCreateViewHolder.
    activeMarkerType = MapController.getActiveMarkerType()
    // With no cached groups, the loader is started with the dialog's arguments, and forceLoad
    // makes it run now instead of depending on the loader's own start logic.
    if (mMarkerGroups.isEmpty()) {
      activity?.let {
        LoaderManager.getInstance(it)
          .initLoader(MARKER_LOADER_ID, arguments, this)
          .forceLoad()
      }
    } else {
      setupAdapter(mMarkerGroups)
    }
    rootView.findViewById<TextView>(R.id.tvTitle)
      .text = getString(R.string.select_a_marker)
    return rootView
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    mListener = context as Listener
    mMarkerSelectorGroupListDialogListener = context as MarkerSelectorGroupListDialogListener
  }

  override fun onResume() {
    super.onResume()
    // The filter is restored before the adapter is rebuilt so that populateItemList applies it.
    if (arguments?.containsKey(EXTRA_USAGE_FILTER) == true) {
      usageFilter = arguments?.getInt(EXTRA_USAGE_FILTER)
    }
    setupMarkerFragmentPayload(mMarkerFragmentPayload)
  }

  /**
   * Redraws every row regardless of the position passed, so holders can show the new
   * activeMarkerType.
   */
  fun refreshMarkers(position: Int) {
    rvMarkerGroupSelector.adapter?.notifyDataSetChanged()
  }

  fun setupMarkerFragmentPayload(markerFragmentPayload: List<MarkerGroup>) {
    // Copy first: the argument may be mMarkerFragmentPayload itself
    val groups = markerFragmentPayload.toList()
    mMarkerFragmentPayload.clear()
    mMarkerFragmentPayload.addAll(groups)
    setupAdapter(mMarkerFragmentPayload)
  }

  override fun onClick(view: View) {
    when (view.id) {
      R.id.btnDone -> dismiss()
    }
  }

  /**
   * Needs rootView, so it can only run after onCreateView; every call replaces the adapter and
   * repopulates mItemList.
   */
  private fun setupAdapter(markerGroups: List<MarkerGroup>) {
    val rvMarkers = rootView.findViewById<RecyclerView>(R.id.rvMarkerGroupSelector)
    val adapter = MarkersGroupAdapter(markerGroups)
    rvMarkers.adapter = adapter
  }

  /**
   * A null payload leaves the stored groups empty and leaves the current adapter in place.
   */
  fun onMarkerGroupsLoaded(markerFragmentPayload: MarkerFragmentPayload?) {
    mMarkerFragmentPayload.clear()
    if (markerFragmentPayload != null) {
      mMarkerFragmentPayload.addAll(markerFragmentPayload.markerGroupArrayList)
      setupMarkerFragmentPayload(markerFragmentPayload.markerGroupArrayList)
    }
  }

  override fun onCreateLoader(id: Int, args: Bundle?): Loader<MarkerFragmentPayload> {
    // Uses the application context so the loader does not hold a reference to the activity.
    return MarkerFragmentLoader(rootView.context.applicationContext)
  }

  override fun onLoadFinished(
    loader: Loader<MarkerFragmentPayload>,
    markerFragmentPayload: MarkerFragmentPayload
  ) {
    // A result that arrives after the dialog is detached is ignored; destroying the loader means a
    // later onCreateView starts a fresh load.
    if (isAdded) {
      onMarkerGroupsLoaded(markerFragmentPayload)
      activity?.let {
        LoaderManager.getInstance(it)
          .destroyLoader(MARKER_LOADER_ID)
      }
    }
  }

  override fun onLoaderReset(loader: Loader<MarkerFragmentPayload>) {}

  inner class MarkersGroupAdapter(private val markerGroups: List<MarkerGroup>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
      populateItemList()
    }

    /**
     * Example: if A is enabled and has matching types, B is disabled, and C has no type that
     * matches the filter, the list becomes ["A", wrapper(A)].
     */
    fun populateItemList() {
      mItemList.clear()
      for (i in markerGroups.indices) {
        val markerGroup = markerGroups[i]
        if (markerGroup.isEnabled) {
          // With a usage filter, groups without any matching marker type are skipped
          if (usageFilter?.let { filter ->
              markerGroup.markerType.none { markerType -> markerType.matchesUsage(filter) }
            } != true) {
            // A gear-drop group is added by its name string, like any other group header.
            if (markerGroup is GearDropMarkerGroup) {
              mItemList.add(markerGroup.name)
              mItemList.add(MarkerGroupOptionsWrapper(markerGroup))
            } else {
              mItemList.add(markerGroup.name)
              mItemList.add(
                MarkerGroupOptionsWrapper(
                  markerGroup
                )
              )
            }
          }
        } else {
          LogUtil.d("marker group disabled, it will not be added to the list: " + markerGroup.name)
        }
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      // Re-reads the filter in case holders are created before onResume has run.
      if (arguments?.containsKey(EXTRA_USAGE_FILTER) == true) {
        usageFilter = arguments?.getInt(EXTRA_USAGE_FILTER)
      }
      return when (viewType) {
        VIEW_TYPE_MARKERGROUP_HEADER -> {
          val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_markers_group_header_item, parent, false)
          RecyclerViewItemHeader(view)
        }
        VIEW_TYPE_MARKERTYPE_LIST -> {
          val markerTypesListView = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_markertypes_carousel, parent, false)
          MarkerOptionsViewHolder(markerTypesListView, false, activeMarkerType)
        }
        else -> throw IllegalArgumentException("Unknown view type")
      }
    }

    override fun getItemViewType(position: Int): Int {
      // A String maps to a header row and a wrapper maps to a marker-type row; anything else
      // returns -1, which onCreateViewHolder rejects.
      return when (val element = mItemList[position]) {
        is String -> {
          VIEW_TYPE_MARKERGROUP_HEADER
        }
        is MarkerGroupOptionsWrapper -> {
          VIEW_TYPE_MARKERTYPE_LIST
        }
        else -> {
          -1
        }
      }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
      if (viewHolder is RecyclerViewItemHeader) {
        val markerGroup = mItemList[position] as String
        viewHolder.bind(markerGroup)
      } else if (viewHolder is MarkerOptionsViewHolder) {
        val markerGroupOptionsWrapper = mItemList[position] as MarkerGroupOptionsWrapper
        // The wrapper's tag is the MarkerGroup; its types are filtered again so a row shows only
        // types that match the usage.
        var markerTypes =
          (markerGroupOptionsWrapper.tag as MarkerGroup).markerType
        usageFilter?.let { usage ->
          markerTypes = markerTypes.filter { it.matchesUsage(usage) }
        }
        viewHolder.bind(markerTypes, markerItemClickListener =
          object :  Listener {
            // Order matters: store the new active type, redraw the rows, notify the host, then
            // close the dialog.
            override fun onMarkerTypeChanged(markerType: MarkerType) {
              activeMarkerType = markerType
              refreshMarkers(viewHolder.getAdapterPosition())
              mListener.onMarkerTypeChanged(markerType)
              dismiss()
            }
          }
        )
      }
    }

    override fun getItemCount(): Int {
      return mItemList.size
    }

    /**
     * Wraps a group so that getItemViewType can tell an options row apart from a header row.
     */
    open inner class GroupWrapper(val tag: Any)
    inner class MarkerGroupOptionsWrapper(markerGroupItem: Any) : GroupWrapper(markerGroupItem)
  }

  interface Listener {
    fun onMarkerTypeChanged(markerType: MarkerType)
  }
  /**
   * Declares no methods, but onAttach still requires the host to implement it.
   */
  interface MarkerSelectorGroupListDialogListener {}
  companion object {
    const val TAG = "MarkerSelectorGroupListDialog"
    /**
     * Identifies this dialog's loader for initLoader and destroyLoader.
     */
    const val MARKER_LOADER_ID = 12
    val EXTRA_USAGE_FILTER = "arg_usage_filter"
    val EXTRA_CURRENT_MARKERTYPE = "arg_current_markertype"
    const val VIEW_TYPE_MARKERGROUP_HEADER = 0
    const val VIEW_TYPE_MARKERTYPE_LIST = 1

    @JvmStatic
    fun newInstance(usageFilter: Int?): MarkerSelectorGroupListDialog {
      val fragment = MarkerSelectorGroupListDialog()
      usageFilter?.let {
        val args = Bundle()
        args.putInt(EXTRA_USAGE_FILTER, usageFilter)
        fragment.arguments = args
      }
      return fragment
    }
  }
}
