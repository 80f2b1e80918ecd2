/*
 * Shows an options menu for a cached map, revealing one of four card sections chosen by `mode` and
 * wiring that card's buttons. The map Parcelable is read from the arguments in onCreateView, then
 * used in onViewCreated to fill in names and to pass to CachedMapListener callbacks. Most buttons
 * call the listener and then dismiss. Delete and cancel-download buttons instead open a
 * DeleteCachedMapConfirmationDialog, whose answer comes back through onConfirmationDelete or
 * onConfirmationCancel. The listener comes from setCachedMapListener or, failing that, from the
 * target fragment at attach time.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.mobile.basemap.R
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show

class MoreListDialogForCachedMap : MoreListDialog(), DeleteCachedMapConfirmationDialog.Listener {

    /**
     * Chooses which card onViewCreated reveals. It is held in this field and in the saved state,
     * not in the arguments, so an instance created without newInstance starts in MODE_DOWNLOADED_MAP.
     */
    var mode: Int = MODE_DOWNLOADED_MAP
    private lateinit var rootView: View
    private var parcelable: Parcelable? = null
    /**
     * Can be null, so every callback through it is a safe call and silently does nothing without a
     * listener.
     */
    var cachedMapListener: CachedMapListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is ignored, and the layout inflated below is what this dialog
        // displays.
        super.onCreateView(inflater, container, savedInstanceState)

        savedInstanceState?.let { mode = it.getInt(KEY_MODE, mode) }

        rootView = inflater.inflate(
            R.layout.fragment_more_list_dialog_cached_map, container, false
        )

        // Read here so the map is ready before onViewCreated fills in names and click handlers.
        parcelable = arguments?.getParcelable(KEY_MAP_ID)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any value outside the four constants reveals no card and wires no buttons.
        when (mode) {
            MODE_DOWNLOADED_MAP -> {
                requireView().findViewById<CardView>(R.id.cvDownloadedMap).show()

                // If the argument is not a CachedBasemap, the safe cast yields null and the name
                // field is cleared.
                requireView().findViewById<TextView>(R.id.offlineMapName).text =
                    (parcelable as? CachedBasemap)?.name

                requireView().findViewById<RelativeLayout>(R.id.btnRemoveFrom).setSafeOnClickListener {
                    // Passing true makes a confirmed delete take the local-delete path in
                    // onConfirmationDelete.
                    launchDeleteConfirmationDialog(true)
                }

                requireView().findViewById<RelativeLayout>(R.id.btnGoOffline).setSafeOnClickListener {
                   // dismiss runs even when there is no map, so the menu always closes on this
                   // press.
                   parcelable?.let {
                        cachedMapListener?.goOffline(it)
                    }
                    dismiss()
                }

                requireView().findViewById<RelativeLayout>(R.id.btnEdit).setSafeOnClickListener {
                    parcelable?.let {
                        listenerFragment?.onEditCarouselObject(it)
                    }
                    dismiss()
                }
            }

            MODE_REMOVED_MAP -> {
                requireView().findViewById<CardView>(R.id.cvRemovedMap).show()

                requireView().findViewById<TextView>(R.id.removedOfflineMapName).text =
                    (parcelable as? CachedBasemap)?.name

                requireView().findViewById<RelativeLayout>(R.id.btnDeleteFromServer).setSafeOnClickListener {
                    launchDeleteConfirmationDialog(false)
                }

                requireView().findViewById<RelativeLayout>(R.id.btnReDownload).setSafeOnClickListener {
                    // If the argument is not a CachedBasemap, the press returns early and the menu
                    // stays open.
                    val cachedMap = parcelable as? CachedBasemap ?: return@setSafeOnClickListener
                    cachedMapListener?.reDownloadPressed(cachedMap)
                    dismiss()
                }
            }

            MODE_OFFLINE_MAPS_CATEGORY -> {
                requireView().findViewById<CardView>(R.id.cvOfflineMapsCategory).show()

                // Labels currently hidden: offer to show them
                if (cachedMapListener?.getMapBoundariesLabelsVisibility(true) == false){
                    requireView().findViewById<TextView>(R.id.tvHideLabels).text =
                        context?.getString(R.string.my_content_show_labels)
                    requireView().findViewById<RelativeLayout>(R.id.btnHideLabels).setSafeOnClickListener {
                        cachedMapListener?.setMapBoundariesLabelsVisibility(true, true)
                        dismiss()
                    }
                } else {
                    // With labels shown, the press asks for labels to become hidden (labels=true,
                    // visible=false).
                    requireView().findViewById<RelativeLayout>(R.id.btnHideLabels).setSafeOnClickListener {
                        cachedMapListener?.setMapBoundariesLabelsVisibility(true, false)
                        dismiss()
                    }
                }

                // Boundaries currently hidden: offer to show them
                if (cachedMapListener?.getMapBoundariesLabelsVisibility(false) == false){
                    requireView().findViewById<TextView>(R.id.tvHideBoundaries).text =
                        context?.getString(R.string.my_content_show_boundaries)
                    requireView().findViewById<RelativeLayout>(R.id.btnHideBoundaries).setSafeOnClickListener {
                        cachedMapListener?.setMapBoundariesLabelsVisibility(false, true)
                        dismiss()
                    }
                } else {
                    // Same pattern for boundaries: the first argument false selects boundaries
                    // rather than labels.
                    requireView().findViewById<RelativeLayout>(R.id.btnHideBoundaries).setSafeOnClickListener {
                        cachedMapListener?.setMapBoundariesLabelsVisibility(false, false)
                        dismiss()
                    }
                }

                requireView().findViewById<RelativeLayout>(R.id.btnCategoryGoOffline).setSafeOnClickListener {
                    // Null is passed because this action applies to the whole category, not to a
                    // single map.
                    cachedMapListener?.goOffline(null)
                    dismiss()
                }
                requireView().findViewById<RelativeLayout>(R.id.btnRemoveAll).setSafeOnClickListener {
                    cachedMapListener?.onRemoveAllCachesFromDevice()
                    dismiss()
                }
            }

            MODE_DOWNLOADING_MAP -> {
                requireView().findViewById<CardView>(R.id.cvOfflineMapDownloading).show()
                // This returns from onViewCreated, so with no CachedBasemap the card is shown but
                // has no name and a cancel button that does nothing.
                val cachedMap = parcelable as? CachedBasemap ?: return
                requireView().findViewById<TextView>(R.id.tvDownloadingMapName).text =
                    cachedMap.name
                requireView().findViewById<RelativeLayout>(R.id.btnCancelDownload).setSafeOnClickListener {
                    // A queued map, for example isQueued = true, is deleted locally when
                    // confirmed; otherwise onDelete runs.
                    launchDeleteConfirmationDialog(cachedMap.isQueued)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_MODE, mode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a listener that was set through setCachedMapListener before attach. A non-null
        // target fragment that does not implement CachedMapListener makes this cast throw.
        if (cachedMapListener == null) {
            cachedMapListener = targetFragment as CachedMapListener?
        }
    }

    private fun launchDeleteConfirmationDialog(removeLocally: Boolean) {
        // Without a host activity, no confirmation dialog is shown.
        activity?.supportFragmentManager?.let { manager ->
            DeleteCachedMapConfirmationDialog.newInstance(
                4102,
                removeLocally
            ).apply {
                // Routes the user's choice back to onConfirmationDelete or onConfirmationCancel on
                // this menu.
                setListener(this@MoreListDialogForCachedMap)
                show(manager, DeleteCachedMapConfirmationDialog.TAG)
            }
        }
    }

    /**
     * Returns without showing anything when there is no map. Once shown, dismissing the cancel
     * dialog also dismisses this menu through the dismiss listener.
     */
    private fun launchCancelConfirmationDialog() {
        val cacheMap = parcelable ?: return
        activity?.supportFragmentManager?.let { manager ->
            BaseMapDialog.newInstance(
                4102,
                BaseMapDialog.DIALOG_TYPE_CANCEL_CACHE,
                cacheMap
            ).apply {
                this.setCachedMapListener(
                    this@MoreListDialogForCachedMap.listenerFragment as? BaseMapDialog.CachedMapListener)
                setOnDismissListener(object : BaseMapDialog.DismissListener {

                    override fun onDismiss() {
                        this@MoreListDialogForCachedMap.dismiss()
                    }
                })

                show(manager, "BaseMapDialog")
            }
        }
    }

    /**
     * removeLocally carries the flag passed to launchDeleteConfirmationDialog: true means a local
     * cache delete, false means onDelete.
     */
    override fun onConfirmationDelete(removeLocally: Boolean) {
        if (removeLocally) {
            onLocalDeleteCache()
        } else {
            onDelete()
        }
    }

    /**
     * Cancelling the confirmation closes this menu as well, instead of returning to it.
     */
    override fun onConfirmationCancel() {
        dismiss()
    }

    companion object {
        const val TAG = "MoreListDialogForCachedMap"
        private const val KEY_MAP_ID = "arg_map"
        private const val KEY_MODE = "state_mode"

        const val MODE_DOWNLOADED_MAP = 0
        const val MODE_REMOVED_MAP = 1
        const val MODE_OFFLINE_MAPS_CATEGORY = 2
        const val MODE_DOWNLOADING_MAP = 3

        /**
         * Sets mode on the new instance and stores the map in the arguments under KEY_MAP_ID. A
         * null parcelable leaves every map-specific action inert.
         */
        fun newInstance(parcelable: Parcelable?, mode: Int) = MoreListDialogForCachedMap().apply {
            this.mode = mode
            arguments = Bundle().apply {
                putParcelable(
                    KEY_MAP_ID,
                    parcelable
                )
            }
        }
    }

    /**
     * Must be called before attach to take priority over the target fragment in onAttach.
     */
    @JvmName("setCachedMapListenerValue")
    fun setCachedMapListener(cachedMapListener: CachedMapListener) {
        this.cachedMapListener = cachedMapListener
    }

    interface CachedMapListener{
        fun showCachedMapLabel(parcelable: Parcelable)
        fun hideCachedMapLabel(parcelable: Parcelable)
        fun goOffline(parcelable: Parcelable?)
        fun reDownloadPressed(cachedBasemap: CachedBasemap)
        fun onRemoveAllCachesFromDevice(){

        }

        /**
         * labels true asks about labels and false about boundaries. The default true makes the
         * menu offer hide actions when an implementer does not override it.
         */
        fun getMapBoundariesLabelsVisibility(labels:Boolean): Boolean{
            return true
        }

        fun setMapBoundariesLabelsVisibility(labels:Boolean, visible:Boolean){

        }
    }
}
