/*
 * Shows the user's past gear drops as a paged, vertically scrolling list. onCreateView inflates
 * the layout, attaches a scroll listener and requests the first page from the injected data model.
 * Each response is observed on the main thread: the first one installs a private adapter, later
 * ones append to it, and both start background downloads of any marker icons missing from the gear
 * drop cache. The two load methods and the scroll listener share the paging fields, and isLoading
 * keeps a scroll from starting a second request while one is running. Clicks and setup and
 * teardown events go out through the Listener, which must be set before attach for onSetupFragment
 * to reach it.
 */
package com.mobile.basemap.fragments.geardrop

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
import com.mobile.basemap.addTo
import com.mobile.basemap.adapters.viewHolders.PastDropViewHolder
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.gone
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_gear_drop_past_drops.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GearDropPastDropsFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): GearDropPastDropsFragment {
            return GearDropPastDropsFragment()
        }

        const val TAG = "GearDropPastDropsFragment"
        /**
         * Number of drops requested per page; a response shorter than this ends paging.
         */
        const val DEFAULT_PAGE_SIZE = 5
    }

    private val compositeDisposables: CompositeDisposable = CompositeDisposable()
    private lateinit var root: View

    private var mListener: Listener? = null
    /**
     * Page number sent with the next request, starting at 1 and incremented only after a
     * successful response.
     */
    private var mPage: Int = 1
    /**
     * Size of the most recent response; the scroll listener loads more only once the total item
     * count reaches it.
     */
    private var mPageSize: Int = DEFAULT_PAGE_SIZE
    private var mHasMorePages = true
    /**
     * True while a request is running, so scroll events cannot start an overlapping load.
     */
    private var isLoading = false

    /**
     * Passed unchanged to onTearDownFragment when the fragment detaches.
     */
    var resetTabs = true

    @Inject
    lateinit var basemapDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection fills basemapDataModel here, before onCreateView calls loadPastDrops, which
        // reads it.
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_gear_drop_past_drops, container, false)

        // The layout manager and scroll listener are set only when a context is available; without
        // them no further pages are requested.
        context?.let {
            root.rvPastDrops.layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            root.rvPastDrops.addOnScrollListener(recyclerViewOnScrollListener)
        }

        loadPastDrops()

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener?.onSetupFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing pending requests keeps their callbacks from touching root after detach.
        compositeDisposables.clear()
        mListener?.onTearDownFragment(resetTabs)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A non-null saved state means the fragment is being restored, and it removes itself by
        // popping the back stack instead of showing again.
        savedInstanceState?.let {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    fun closePastDrops() {
        activity?.supportFragmentManager?.popBackStack()
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * Resets the paging flags and, on success, replaces the adapter with a new one built from the
     * response, unlike loadNextPage, which appends to the existing adapter.
     */
    private fun loadPastDrops() {
        mPage = 1
        mPageSize = DEFAULT_PAGE_SIZE
        mHasMorePages = true
        isLoading = true

        basemapDataModel.getPastDrops(DEFAULT_PAGE_SIZE, mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                root.loadingProgress.gone()

                // The response list itself becomes the adapter's backing list, so later addItems
                // calls append to that same list.
                root.rvPastDrops.adapter = PastDropsAdapter(it, object : AdapterListener {
                    override fun onGearDropClick(gearDrop: GearDropModel) {
                        mListener?.onGearDropClick(gearDrop)
                    }
                })

                it.forEach {
                    context?.let { context ->
                        val cachedPath = it.getImageFilePath(context)
                        // An icon is downloaded only when no cached file exists at the drop's
                        // image path.
                        if (!FileUtil.localFileExists(cachedPath)) {
                            // Download the larger marker icon variant
                            var markerIconUrl = it.markerIconUrl
                            // A URL containing small35 is rewritten to request small75, the larger
                            // variant, before download.
                            if (markerIconUrl.contains("small35")) {
                                markerIconUrl = markerIconUrl.replace("small35", "small75")
                            }
                            // Downloads run in GlobalScope rather than in the Rx chain, so
                            // clearing compositeDisposables on detach does not cancel them.
                            GlobalScope.launch(Dispatchers.IO) {
                                ImageUtils.downloadImage(
                                    FileUtil.getGearDropCache(context),
                                    markerIconUrl,
                                    it.cachedFileName
                                )
                            }
                        }
                    }
                }

                // For example, a response of 3 drops sets mPageSize to 3, advances mPage, and
                // clears mHasMorePages because 3 is below 5.
                mPageSize = it.size
                mPage++
                if (it.size < DEFAULT_PAGE_SIZE) mHasMorePages = false
                isLoading = false
            }, {
                // On failure the spinner is hidden and the loading flag reset; no adapter is set,
                // so the list stays empty until past drops are opened again.
                LogUtil.d(it.message)
                root.loadingProgress.gone()
                isLoading = false
            }).addTo(compositeDisposables)
    }

    /**
     * Fetches page mPage and appends it to the adapter; it does nothing visible if the adapter is
     * not a PastDropsAdapter.
     */
    private fun loadNextPage() {
        isLoading = true

        basemapDataModel.getPastDrops(DEFAULT_PAGE_SIZE, mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                (root.rvPastDrops.adapter as? PastDropsAdapter)?.addItems(it)

                it.forEach {
                    context?.let { context ->
                        val cachedPath = it.getImageFilePath(context)
                        if (!FileUtil.localFileExists(cachedPath)) {
                            // Download the larger marker icon variant
                            var markerIconUrl = it.markerIconUrl
                            if (markerIconUrl.contains("small35")) {
                                markerIconUrl = markerIconUrl.replace("small35", "small75")
                            }
                            GlobalScope.launch(Dispatchers.IO) {
                                ImageUtils.downloadImage(
                                    FileUtil.getGearDropCache(context),
                                    markerIconUrl,
                                    it.cachedFileName
                                )
                            }
                        }
                    }
                }

                // Same bookkeeping as the first load: a short page ends paging, and a full page
                // keeps mPageSize at 5.
                mPageSize = it.size
                mPage++

                if (it.size < DEFAULT_PAGE_SIZE) mHasMorePages = false

                isLoading = false
            }, {
                LogUtil.d(it.message)
                isLoading = false
            }).addTo(compositeDisposables)
    }

    /**
     * Triggers loadNextPage when the last item becomes visible during a downward scroll or a
     * layout pass.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val mLayoutManager = root.rvPastDrops.layoutManager as? LinearLayoutManager

            if (mLayoutManager != null) {

                val visibleItemCount = mLayoutManager.childCount
                val totalItemCount = mLayoutManager.itemCount
                val pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition()

                // dy of 0 also counts, as on layout passes. Example: with 5 items, 4 visible and
                // the first visible at position 1, 4 + 1 >= 5 and 5 >= mPageSize, so the next page
                // loads.
                if (!isLoading && dy >= 0) {
                    // Scrolling down
                    if (mHasMorePages) {
                        // We have more pages available
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= mPageSize) {
                            // The data set count is larger than mPageSize, so we can
                            // validate we are at the bottom
                            loadNextPage()
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host. It receives onSetupFragment on attach, onTearDownFragment with
     * resetTabs on detach, and drop clicks.
     */
    interface Listener {
        fun onTearDownFragment(reset: Boolean)
        fun onSetupFragment()
        fun onGearDropClick(gearDrop: GearDropModel)
    }

    interface AdapterListener {
        fun onGearDropClick(gearDrop: GearDropModel)
    }

    /**
     * Inner class so it can use the fragment's layout resources; click events go through its
     * AdapterListener.
     */
    private inner class PastDropsAdapter(
        private var items: MutableList<GearDropModel>,
        val listener: AdapterListener
    ) : RecyclerView.Adapter<PastDropViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PastDropViewHolder {
            return PastDropViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_item_past_drop, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: PastDropViewHolder, position: Int) {
            holder.bind(items[position])
            // The click handler reads items at the position captured when the row was bound.
            holder.view.setOnClickListener {
                listener.onGearDropClick(items[position])
            }
        }

        override fun getItemCount(): Int = items.size

        fun addItems(newItems: List<GearDropModel>) {
            items.addAll(newItems)
            // Rebinds every row, not just the appended range.
            notifyDataSetChanged()
        }
    }
}
