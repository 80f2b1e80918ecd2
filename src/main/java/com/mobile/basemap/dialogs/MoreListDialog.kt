/*
 * Shows a bottom-style options dialog for either one saved map object or a whole category of
 * objects, and turns button taps into map or listener actions. onCreateView picks one of two
 * panels from dialogStyle. It sets labels and hides buttons based on the object's class or on
 * objectType, and records whether the target is currently on the map. onClick uses that flag to
 * choose between removing and adding through MapController, or it forwards edit, export and delete
 * requests to the Listener. Deletes pass through DeleteConfirmationDialog, which calls back into
 * onDelete or onLocalDeleteCache, and those relay to the Listener before closing.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.gone
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MapController
import com.mobile.basemap.show

/**
 * Also serves as the DeleteConfirmationDialog callback, so the confirmation dialog reports back
 * here rather than to the host.
 */
open class MoreListDialog : DialogFragment(), View.OnClickListener, DeleteConfirmationDialog.Listener {
    /**
     * Receiver of every user action; set by setListener or, failing that, taken from the target
     * fragment in onAttach.
     */
    var listenerFragment: Listener? = null
    /**
     * Filled only in the object-style branch of onCreateView from ARG_MAP, so it stays null in
     * category style, and onDelete relies on that.
     */
    private var parcelable: Parcelable? = null
    /**
     * Must be set before the view is created, because onCreateView reads it once to choose which
     * panel to show.
     */
    var dialogStyle = DIALOG_STYLE_OBJECT
    /**
     * Selects the category label and the MapController bulk calls; values other than 1, 3, 4, 5, 6
     * and 7 leave the label unset and make hide-all do nothing but dismiss.
     */
    var objectType = -1
    /**
     * Only the object-style factory sets this; when it is null, the delayed refresh calls are
     * no-ops.
     */
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * Defaults to true and is recomputed in onCreateView from MapController; onClick removes when
     * true and adds when false, so a stale value would invert the toggle.
     */
    private var isObjectVisible = true
    /**
     * Bound to the main looper, so the delayed adapter refreshes run on the UI thread even after
     * the dialog is dismissed.
     */
    private val handler = Handler(Looper.getMainLooper())
    var mButtonListener: ButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because DialogFragment applies the style when it builds the dialog,
        // which happens before onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
        // The category factory's style and type come back from the arguments, so a dialog
        // recreated (e.g. on rotation) shows the same panel.
        arguments?.let { dialogStyle = it.getInt(ARG_STYLE, dialogStyle); objectType = it.getInt(ARG_TYPE, objectType) }
    }

    /**
     * Builds one layout that holds both panels and reveals only the one that matches dialogStyle,
     * with button text reflecting the current map state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.more_dialog, container, false)
        // Category panel: only hide-all and delete-all are wired here, so object-level button ids
        // never reach onClick in this style.
        if (dialogStyle == DIALOG_STYLE_CATEGORY) {
            view.findViewById<CardView>(R.id.clCategory).show()

            view.findViewById<RelativeLayout>(R.id.btnHideAll).setOnClickListener(this)

            view.findViewById<RelativeLayout>(R.id.btnDeleteAll).setOnClickListener(this)

            // Each category case queries MapController once; for example, with objectType 4 and
            // markers present, the flag becomes true and the button reads as hide-all.
            if (objectType == 4) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.markers)
                if (MapController.areMarkersOnMap()) {
                    isObjectVisible = true
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_hide_all_on_map)
                } else {
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_show_all_on_map)
                    isObjectVisible = false
                }
            } else if (objectType == 1) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.my_content_favorite_maps)
                // Case 1 has no visibility toggle, so the button is removed and isObjectVisible
                // keeps its default.
                view.findViewById<RelativeLayout>(R.id.btnHideAll).gone()
            } else if (objectType == 3) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.photos)
                if (MapController.areImagesOnMap()) {
                    isObjectVisible = true
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_hide_all_on_map)
                } else {
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_show_all_on_map)
                    isObjectVisible = false
                }
            } else if (objectType == 6) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.shapes)
                if (MapController.areShapesOnMap()) {
                    isObjectVisible = true
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_hide_all_on_map)
                } else {
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_show_all_on_map)
                    isObjectVisible = false
                }
            } else if (objectType == 7) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.whitetail_hunt_stands)
                if (MapController.areHuntStandsOnMap()) {
                    isObjectVisible = true
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_hide_all_on_map)
                } else {
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_show_all_on_map)
                    isObjectVisible = false
                }
            } else if (objectType == 5) {
                view.findViewById<TextView>(R.id.tvCategoryLabel).text = context?.getString(R.string.tracks)
                if (MapController.areTracksOnMap()) {
                    isObjectVisible = true
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_hide_all_on_map)
                } else {
                    view.findViewById<TextView>(R.id.tvHideAll).text = view.context.getString(R.string.my_content_show_all_on_map)
                    isObjectVisible = false
                }
            }
        } else {
            // Object panel: all five buttons get listeners first, and some are hidden below
            // according to the object's class.
            view.findViewById<CardView>(R.id.clObjectContent).show()
            // Reads the object passed to the single-object factory; a null or missing argument
            // skips all type-specific setup.
            parcelable = arguments?.getParcelable(ARG_MAP)
            view.findViewById<RelativeLayout>(R.id.btnDelete).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnEdit).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnShare).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnHideOnMap).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnExportGoogleEarth).setOnClickListener(this)
            // Without an attached context, labels and visibility stay at their layout defaults,
            // but the name line below is still set.
            context?.let {
                parcelable?.let {
                    // Tracks and Measurements lose share and export, so only edit, delete and the
                    // toggle remain; their toggle text follows MapController's per-object check.
                    if (it is Track) {
                        view.findViewById<TextView>(R.id.tvObjectLabel).text = context?.getString(R.string.my_content_track)
                        view.findViewById<RelativeLayout>(R.id.btnShare).gone()
                        view.findViewById<RelativeLayout>(R.id.btnExportGoogleEarth).gone()
                        if (MapController.isTrackOnMap(it)) {
                            isObjectVisible = true
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_hide_on_map)
                        } else {
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_show_on_map)
                            isObjectVisible = false
                        }
                    } else if (it is Measurement) {
                        view.findViewById<TextView>(R.id.tvObjectLabel).text = context?.getString(R.string.my_content_shape)
                        view.findViewById<RelativeLayout>(R.id.btnShare).gone()
                        view.findViewById<RelativeLayout>(R.id.btnExportGoogleEarth).gone()
                        if (MapController.isMeasurementOnMap(it)) {
                            isObjectVisible = true
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_hide_on_map)
                        } else {
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_show_on_map)
                            isObjectVisible = false
                        }
                    } else if (it is ImageModel) {
                        view.findViewById<TextView>(R.id.tvObjectLabel).text = context?.getString(R.string.my_content_photo)
                        if (MapController.isImageOnMap(it)) {
                            isObjectVisible = true
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_hide_on_map)
                        } else {
                            view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_show_on_map)
                            isObjectVisible = false
                        }
                    } else if (it is MapBoundary) {
                        view.findViewById<TextView>(R.id.tvObjectLabel).text = context?.getString(R.string.my_content_map_boundary)
                        view.findViewById<RelativeLayout>(R.id.btnShare).gone()
                        view.findViewById<RelativeLayout>(R.id.btnHideOnMap).gone()
                        view.findViewById<RelativeLayout>(R.id.btnExportGoogleEarth).gone()
                    }
                }
            }
            // Falls back to an empty string for types that carry no name.
            view.findViewById<TextView>(R.id.tvObjectName).text = getNameOfObject()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An explicitly set listener wins; otherwise the target fragment is cast, which yields
        // null if there is no target and throws ClassCastException if the target does not
        // implement Listener.
        if (listenerFragment == null) {
            listenerFragment = targetFragment as Listener?
        }
    }

    override fun onClick(v: View) {
        // In object style, taps are ignored entirely without a listener; category style continues,
        // so its MapController calls still run with no one to notify.
        if (dialogStyle != DIALOG_STYLE_CATEGORY && listenerFragment == null) {
            return
        }
        when (v.id) {
            R.id.btnDelete -> {
                activity?.let {
                    // Deletion is not done here; it waits for the confirmation dialog to call
                    // onDelete or onLocalDeleteCache.
                    val confirmationDialog = DeleteConfirmationDialog.newInstance(this,getNameOfObject())
                    confirmationDialog.show(it.supportFragmentManager,DeleteConfirmationDialog.TAG)
                }
                // Refreshes half a second after opening the confirmation, not after the user
                // confirms, so the list may redraw before the delete happens.
                handler.postDelayed({ adapter?.notifyDataSetChanged() }, 500)
            }
            R.id.btnDeleteAll -> {
                activity?.let {
                    // The prompt text is built from the label shown on screen, e.g. a label
                    // "Photos" gives "All Photos".
                    val confirmationDialog = DeleteConfirmationDialog.newInstance(this,"All " + (requireView().findViewById<TextView>(R.id.tvCategoryLabel).text.toString()))
                    confirmationDialog.show(it.supportFragmentManager,DeleteConfirmationDialog.TAG)
                }
                handler.postDelayed({ adapter?.notifyDataSetChanged() }, 500)
            }
            R.id.btnEdit -> {
                // Hands over the object and then closes the dialog whether or not an object was
                // present.
                parcelable?.let {
                    listenerFragment?.onEditCarouselObject(it)
                }
                dismiss()
            }
            R.id.btnShare -> {
                // Only images are shared; other types simply dismiss, although their share button
                // is already hidden.
                parcelable?.let {
                    if (it is ImageModel) {
                        context?.let {
                            SocialSharingManager.shareImage(parcelable as ImageModel, it)
                        }
                    }
                }
                dismiss()
            }
            // Flips the object's presence on the map using the flag captured when the view was
            // built; a MapBoundary falls through untouched.
            R.id.btnHideOnMap -> {
                parcelable?.let {
                    if (it is ImageModel) {
                        if (isObjectVisible) {
                            MapController.removeMarker(it)
                        } else {
                            MapController.addMarker(it)
                        }
                    } else if (it is Track) {
                        if (isObjectVisible) {
                            MapController.removeTrack(it)
                        } else {
                            // Re-adding Tracks and Measurements goes through the generic
                            // addServerObject, while removal uses type-specific calls.
                            MapController.addServerObject(it)
                        }
                    } else if (it is Measurement) {
                        if (isObjectVisible) {
                            MapController.removeMeasurement(it)
                        } else {
                            MapController.addServerObject(it)
                        }
                    }
                }
                dismiss()
                handler.postDelayed({ adapter?.notifyDataSetChanged() }, 500)
            }
            // Each category removes or restores all of its objects and tells the listener the new
            // state, with true meaning everything was just hidden.
            R.id.btnHideAll -> {
                if (objectType == 4) {
                    if (isObjectVisible) {
                        MapController.removeAllMarkers()
                        listenerFragment?.onHideAllObjects(true, objectType)
                    } else {
                        MapController.addAllMarkers()
                        listenerFragment?.onHideAllObjects(false, objectType)
                    }
                }
                else if (objectType == 7) {
                    if (isObjectVisible) {
                        MapController.removeAllHuntStands()
                        listenerFragment?.onHideAllObjects(true, objectType)
                    } else {
                        MapController.addAllHuntStands()
                        listenerFragment?.onHideAllObjects(false, objectType)
                    }
                }
                else if (objectType == 3) {
                    if (isObjectVisible) {
                        MapController.removeAllImages()
                        listenerFragment?.onHideAllObjects(true, objectType)
                    } else {
                        MapController.addAllImages()
                        listenerFragment?.onHideAllObjects(false, objectType)
                    }
                }
                else if (objectType == 6) {
                    if (isObjectVisible) {
                        MapController.removeAllShapes()
                        listenerFragment?.onHideAllObjects(true, objectType)
                    } else {
                        MapController.addAllShapes()
                        listenerFragment?.onHideAllObjects(false, objectType)
                    }
                }
                else if (objectType == 5) {
                    if (isObjectVisible) {
                        MapController.removeAllTracks()
                        listenerFragment?.onHideAllObjects(true, objectType)
                    } else {
                        MapController.addAllTracks()
                        listenerFragment?.onHideAllObjects(false, objectType)
                    }
                }
                // The refresh is posted after dismiss, so it runs once the dialog is gone, using
                // the adapter captured at creation.
                dismiss()
                handler.postDelayed({ adapter?.notifyDataSetChanged() }, 500)
            }
            R.id.btnExportGoogleEarth -> {
                // Export is forwarded only for ImageModel; the button is hidden for every other
                // type that sets a label.
                parcelable?.let {
                    if (it is ImageModel) {
                        listenerFragment?.onExportToGoogleEarth(it)
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Checks IMap before BaseMapClusterItem, so an object that implements both reports its IMap
     * name.
     */
    private fun getNameOfObject(): String {
        parcelable?.let { return if (it is IMap) it.name else if (it is BaseMapClusterItem) it.getName() ?: "" else "" }
        return ""
    }

    /**
     * Confirmation callback: with an object it requests a single delete; with no object, as in
     * category style, it requests deletion of the whole objectType.
     */
    override fun onDelete() {
        parcelable?.let {
            listenerFragment?.onConfirmCarouselObjectDelete(it)
        } ?: run {
            listenerFragment?.onConfirmCarouselDeleteAll(objectType)
        }
        dismiss()
    }

    /**
     * Forwards a cache-only delete for the single object; in category style nothing is forwarded,
     * but the dialog still closes.
     */
    override fun onLocalDeleteCache() {
        parcelable?.let {
            listenerFragment?.onLocalDeleteCache(it)
        }
        dismiss()
    }

    /**
     * Call this before the dialog attaches to take precedence over the target-fragment lookup in
     * onAttach.
     */
    fun setListener(listener: Listener?) {
        listenerFragment = listener
    }

    /**
     * Host contract that carries every user decision out of the dialog; only onHideAllObjects has
     * a default, so implementers must supply the rest.
     */
    interface Listener {
        fun onConfirmCarouselObjectDelete(objectToDelete: Parcelable)
        fun onConfirmCarouselDeleteAll(objectType: Int)
        fun onHideAllObjects(isAllObjectsHidden: Boolean, objectType: Int) {}
        fun onEditCarouselObject(mapitem: Parcelable)
        fun onExportToGoogleEarth(item: Parcelable)
        fun onLocalDeleteCache(objectToDelete: Parcelable)
    }


    interface ButtonListener {
        fun setNewButtonVisibility()
    }

    companion object {
        val TAG: String = MoreListDialog::class.java.simpleName
        const val ARG_MAP = "arg_map"
        private const val ARG_STYLE = "arg_style"
        private const val ARG_TYPE = "arg_type"
        const val DIALOG_STYLE_OBJECT: Int = 0
        const val DIALOG_STYLE_CATEGORY: Int = 1

        /**
         * For more list item dialog
         */
        fun newInstance(map: Parcelable?, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null): MoreListDialog {
            // The object goes into the arguments Bundle so it survives fragment recreation, while
            // the adapter is kept only as a field.
            val fragment = MoreListDialog()
            val args = Bundle()
            args.putParcelable(ARG_MAP, map)
            fragment.arguments = args
            fragment.adapter = adapter
            return fragment
        }

        /**
         * For more list category dialog
         */
        fun newInstance(dialogStyle: Int, objectType: Int): MoreListDialog {
            // Style and type also go into the arguments Bundle so they survive fragment
            // recreation; no object is stored, so parcelable stays null for this dialog.
            val fragment = MoreListDialog()
            fragment.dialogStyle = dialogStyle
            fragment.objectType = objectType
            fragment.arguments = Bundle().apply { putInt(ARG_STYLE, dialogStyle); putInt(ARG_TYPE, objectType) }
            return fragment
        }
    }
}
