/*
 * Shows a drawer for naming and sizing an offline map cache, with two horizontal lists: the active
 * layers and the auto-selected layers. Taps and swipes on the header, and focus on the name field,
 * switch mDrawerState between expanded and collapsed. Every switch goes through changeDrawerState,
 * which reports the new state to the host's Listener and scrolls the content back to the top when
 * collapsing. The host pushes text and layer lists in through the setters and reads the name and
 * the auto-selected layers back. All of these call requireView, which throws when no view exists,
 * so they must run only while the fragment's view is alive.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.toPx
import com.mobile.basemap.ui.CustomGestureListener
import com.mobile.basemap.ui.NoAutoFillEditText
import com.mobile.basemap.ui.SwippeableRelativeLayout
import com.mobile.basemap.utils.LogUtil
import android.graphics.Bitmap

class OfflineMapDetailFragment : Fragment() {

    companion object {
        const val TAG = "OfflineMapDetailFragment"
        /**
         * These are the only two values stored in mDrawerState and passed to
         * Listener.onChangeDrawerState.
         */
        const val DRAWER_STATE_EXPANDED = 0
        const val DRAWER_STATE_COLLAPSED = 1

        fun newInstance() = OfflineMapDetailFragment()
    }

    /**
     * The host sets this; every call on it is null-safe, so with no listener the drawer state
     * still changes locally but nothing outside is told.
     */
    var listener: Listener? = null

    private var mGestureDetector: GestureDetector? = null
    /**
     * The drawer starts collapsed, so the first tap or upward swipe on the header expands it.
     */
    private var mDrawerState = DRAWER_STATE_COLLAPSED

    /**
     * The host implements these; onViewCreated is called once, after the header is wired up but
     * before the two lists receive their layout managers.
     */
    interface Listener {
        fun onAddLayerClick()
        fun onChangeDrawerState(state: Int)
        fun onLayerRemove(layerId: String)
        fun onViewCreated()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offline_map_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mGestureDetector = GestureDetector(activity, object : CustomGestureListener() {
            override fun onSwipeUp(): Boolean {
                // An upward swipe only expands a collapsed drawer; on an expanded drawer it does
                // nothing, so repeated swipes are harmless.
                if (mDrawerState == DRAWER_STATE_COLLAPSED) {
                    changeDrawerState(DRAWER_STATE_EXPANDED)
                }

                return false
            }

            override fun onSwipeDown(): Boolean {
                if (mDrawerState == DRAWER_STATE_EXPANDED) {
                    changeDrawerState(DRAWER_STATE_COLLAPSED)
                }

                return false
            }

            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            // Unlike the swipes, a touch always flips the state: collapsed becomes expanded and
            // expanded becomes collapsed.
            override fun onTouch(): Boolean {
                when (mDrawerState) {
                    DRAWER_STATE_COLLAPSED -> changeDrawerState(DRAWER_STATE_EXPANDED)
                    DRAWER_STATE_EXPANDED -> changeDrawerState(DRAWER_STATE_COLLAPSED)
                }

                return false
            }

            override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                return false
            }
        })

        requireView().findViewById<SwippeableRelativeLayout>(R.id.rlHeader).setOnTouchListener { _, event ->
            val handled = !mGestureDetector!!.onTouchEvent(event)
            handled
        }
        // The same detector is also handed to the layout's own gestureDetector property.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.rlHeader).gestureDetector = mGestureDetector!!
        // A click toggles the state the same way as onTouch in the gesture listener.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.rlHeader).setOnClickListener {
            when (mDrawerState) {
                DRAWER_STATE_EXPANDED -> changeDrawerState(DRAWER_STATE_COLLAPSED)
                DRAWER_STATE_COLLAPSED -> changeDrawerState(DRAWER_STATE_EXPANDED)
            }
        }

        listener?.onViewCreated()

        // Both lists scroll horizontally; this is skipped when the fragment has no context.
        context?.let {
            requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_active_selected_rv).layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv).layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
        }

        // Focusing the name field expands the drawer so the field is not left hidden in a
        // collapsed drawer. Losing focus changes nothing.
        requireView().findViewById<NoAutoFillEditText>(R.id.fragment_offline_map_detail_name).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (mDrawerState != DRAWER_STATE_EXPANDED)
                    changeDrawerState(DRAWER_STATE_EXPANDED)
            }
        }
    }

    /**
     * The setters write straight into the views; nothing is cached, so text set before the view
     * exists is not kept.
     */
    fun setAvailableStorage(text: String) {
        if (requireView().findViewById<TextView>(R.id.tvAvailableStorageValue) == null) return

        requireView().findViewById<TextView>(R.id.tvAvailableStorageValue).text = text
    }

    fun setEstimateCacheSize(text: String) {
        if (requireView().findViewById<TextView>(R.id.tvEstimatedFileSizeValue) == null) return

        requireView().findViewById<TextView>(R.id.tvEstimatedFileSizeValue).text = text
    }

    fun setCacheName(text: String) {
        if (requireView().findViewById<NoAutoFillEditText>(R.id.fragment_offline_map_detail_name) == null) return

        requireView().findViewById<NoAutoFillEditText>(R.id.fragment_offline_map_detail_name).setText(text)
    }

    /**
     * Auto-selected layers get an adapter without remove support or a listener, so their items
     * show a gray border and do not respond to taps.
     */
    fun setAutoSelectedLayers(layers: ArrayList<Layer>) {
        if (requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv) == null) return

        val items = ArrayList<Any>()
        items.addAll(layers)
        requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv).adapter = CacheLayersAdapter(items)
    }

    fun setActiveLayers(layers: ArrayList<Layer>) {
        if (requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_active_selected_rv) == null) return

        val items = ArrayList<Any>()
        items.addAll(layers)
        // A non-layer item is shown as the "add layer" button
        items.add(1)

        // For example, three layers become four items, and position 3 binds as the add-layer
        // button. Remove support and the listener make layer taps call onLayerRemove.
        requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_active_selected_rv).adapter = CacheLayersAdapter(items, true, listener)
    }

    /**
     * This reads the layers back from the current adapter rather than from stored state; it
     * returns an empty list if no adapter has been set yet.
     */
    fun getAutoSelectedLayers(): ArrayList<Layer> {
        if (requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv) == null) return arrayListOf()

        val layers = arrayListOf<Layer>()
        val adapter = requireView().findViewById<RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv).adapter
        if (adapter is CacheLayersAdapter) {
            layers.addAll(adapter.getLayers())
        }

        return layers
    }

    /**
     * A fixed value, 135 passed through toPx, independent of the layout's content.
     */
    fun getMinSize(): Int {
        return 135.toPx()
    }

    fun getCacheName(): String {
        // "Offline Cache" is used only if the view lookup finds nothing; otherwise the field's
        // text is returned as is, even when empty.
        if (requireView().findViewById<NoAutoFillEditText>(R.id.fragment_offline_map_detail_name) == null) return "Offline Cache"

        return requireView().findViewById<NoAutoFillEditText>(R.id.fragment_offline_map_detail_name).text.toString()
    }

    /**
     * Items mix Layer objects with any other object, and each non-Layer item is drawn as the
     * add-layer button.
     */
    inner class CacheLayersAdapter(
            private val items: ArrayList<Any>,
            private val removeable: Boolean = false,
            val listener: Listener? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var VIEW_TYPE_LAYER = 0
            private set
        val VIEW_TYPE_ADD_LAYER = 1

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The view type depends only on the item's class: Layer gives 0, and anything else gives
         * 1.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is Layer -> VIEW_TYPE_LAYER
                else -> VIEW_TYPE_ADD_LAYER
            }
        }

        /**
         * Both view types use the same plain holder class, so binding looks up child views on the
         * item view every time.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == VIEW_TYPE_LAYER) {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_offline_cache_layer, parent, false)
                return CacheLayerViewHolder(itemView)
            }

            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_offline_cache_add_layer, parent, false)
            return CacheLayerViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            with(holder.itemView) {
                when (item) {
                    is Layer -> {
                        findViewById<TextView>(R.id.layerName).text = item.name
                        // The large image is preferred when it is non-null and non-empty;
                        // otherwise imageUrl is used.
                        val imageUrl = if (item.largeImageUrl.isNullOrEmpty().not()) item.largeImageUrl else item.imageUrl
                        // The spinner is shown on every bind and hidden only when a bitmap
                        // arrives.
                        findViewById<ProgressBar>(R.id.pbImageProgress).show()
                        Glide.with(findViewById<ImageView>(R.id.layerThumbnail).context).asBitmap()
                                .load(imageUrl)
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Bitmap>,
                                            isFirstResource: Boolean
                                    ): Boolean {
                                        LogUtil.d(e?.message)
                                        // Returning false lets Glide carry on with its normal
                                        // failure handling. The failure is only logged, and the
                                        // spinner stays visible.
                                        return false
                                    }

                                    override fun onResourceReady(
                                            resource: Bitmap,
                                            model: Any,
                                            target: Target<Bitmap>?,
                                            dataSource: DataSource,
                                            isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning false lets Glide still put the bitmap into the
                                        // ImageView after the spinner is hidden.
                                        findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
                                        return false
                                    }
                                })
                                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(findViewById<ImageView>(R.id.layerThumbnail))

                        // In the active list, the green border marks an item as removable and a
                        // tap on it asks the host to remove the layer by its id. The adapter
                        // itself does not change its items.
                        if (removeable) {
                            findViewById<View>(R.id.borderView).background = ContextCompat.getDrawable(context, R.drawable.rounded_corners_green_border)
                            setOnClickListener { listener?.onLayerRemove(item.id) }
                        } else {
                            findViewById<View>(R.id.borderView).background = ContextCompat.getDrawable(context, R.drawable.rounded_border_gray)
                        }
                    }
                    else -> {
                        // This uses setSafeOnClickListener here, unlike the plain click listener
                        // on layer items.
                        setSafeOnClickListener { listener?.onAddLayerClick() }
                    }
                }
            }
        }

        /**
         * This drops the add-layer marker, so callers get only real layers in list order.
         */
        fun getLayers(): List<Layer> {
            return items.filterIsInstance<Layer>()
        }

        private inner class CacheLayerViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    private fun changeDrawerState(drawerState: Int) {
        // The listener is told before mDrawerState changes; the new value is passed in the call.
        listener?.onChangeDrawerState(drawerState)

        mDrawerState = drawerState

        // Collapsing resets the scroll view to the top, so the next expansion starts from the top;
        // expanding leaves the scroll position unchanged.
        if (drawerState == DRAWER_STATE_COLLAPSED) {
            if (requireView().findViewById<ScrollView>(R.id.fragment_offline_map_detail_scroll_view) == null) return

            requireView().findViewById<ScrollView>(R.id.fragment_offline_map_detail_scroll_view).scrollTo(0, 0)
        }
    }

}
