/*
 * Shows an action menu for one map item passed in as a Parcelable, wiring six buttons to this
 * fragment's onClick. In onCreateView it reads the item from the arguments, shows its name, and
 * for a MarkerModel sets the hide/show label from whether MapController has the marker on the map.
 * Clicks go to the inherited listenerFragment or to goToListener. Those come from setListeners, or
 * on attach from the target fragment if they are still null. Delete opens a confirmation dialog
 * and leaves this one open; every other action dismisses it.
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

import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper

class MoreListDialogMarkerGoTo : MoreListDialog() {
    companion object {
        const val TAG = "MoreListDialogMarkerGoTo"

        /**
         * Stores the item under "arg_map", the key onCreateView reads back; a null item gives an
         * empty name and makes most buttons do nothing but dismiss.
         */
        fun newInstance(mapItem: Parcelable?) : MoreListDialogMarkerGoTo {
            return MoreListDialogMarkerGoTo().also {
                val bundle = Bundle()
                bundle.putParcelable("arg_map", mapItem)
                it.arguments = bundle
            }
        }
    }

    private var parcelable: Parcelable? = null
    private var goToListener: GoToListener? = null

    /**
     * Chooses whether the hide button removes or re-adds the marker; it is only updated for a
     * MarkerModel, so other items keep the default true.
     */
    private var markerIsVisible = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_more_list_dialog_marker_go_to, container, false).also { view ->

            parcelable = arguments?.getParcelable("arg_map")
            view.findViewById<RelativeLayout>(R.id.btnDelete).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnEdit).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnGoTo).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnShare).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnHideOnMap).setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.btnExportGoogleEarth).setOnClickListener(this)

            view.findViewById<TextView>(R.id.tvMarkerName).text = getNameOfObject()

            // Only a MarkerModel has map visibility; other items keep the label text from the
            // layout.
            if(parcelable is MarkerModel){
                if(MapController.isMarkerOnMap(parcelable as MarkerModel)) {
                    markerIsVisible = true
                    view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_hide_on_map)
                }  else {
                    view.findViewById<TextView>(R.id.tvHideOnMap).text = view.context.getString(R.string.my_content_show_on_map)
                    markerIsVisible = false
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listeners given through setListeners before attach are kept; otherwise the target
        // fragment is cast, which throws if it is set but does not implement the interface.
        if(goToListener == null) {
            goToListener = targetFragment as GoToListener?
        }
        if(listenerFragment == null) {
            listenerFragment = targetFragment as Listener?
        }
    }

    override fun onClick(v: View) {
        // With no listenerFragment every button is ignored, Go to included, even though that one
        // only uses goToListener.
        if(listenerFragment == null) return
        when (v.id) {
            R.id.btnDelete -> {
                activity?.let {
                    // This dialog is passed as the confirmation's callback target and stays open
                    // while it shows.
                    DeleteConfirmationDialog.newInstance(this, getNameOfObject()).show(it.supportFragmentManager, DeleteConfirmationDialog.TAG)
                }
            }
            R.id.btnExportGoogleEarth -> {
                // Export only reaches the listener for a MarkerModel, but the dialog is dismissed
                // either way.
                if(parcelable is MarkerModel) {
                    listenerFragment?.onExportToGoogleEarth(parcelable!!)
                }
                dismiss()
            }
            R.id.btnEdit -> {
                parcelable?.let { listenerFragment?.onEditCarouselObject(it) }
                dismiss()
            }
            R.id.btnHideOnMap -> {
                if(parcelable is MarkerModel) {
                    // Toggles from the state captured when the view was built, e.g. a marker on
                    // the map when the menu opened is removed.
                    if (markerIsVisible) MapController.removeMarker(parcelable as MarkerModel)
                    else MapController.addMarkerToMap(parcelable as MarkerModel)
                }
                dismiss()
            }
            R.id.btnShare -> {
                if(parcelable is MarkerModel) {
                    context?.let { SocialSharingManager.shareMarker(MarkerWrapper(parcelable as MarkerModel), it) }
                }
                dismiss()
            }
            R.id.btnGoTo -> {
                parcelable?.let { goToListener?.onGoToItem(it) }
                dismiss()
            }
        }
    }

    /**
     * Prefers the IMap name, then the BaseMapClusterItem name; any other type or a null item
     * yields an empty string.
     */
    private fun getNameOfObject() : String {
        parcelable?.let {
            return if(it is IMap) it.getName() ?: ""
            else if(it is BaseMapClusterItem) it.getName() ?: ""
            else ""
        } ?: return ""
    }

    /**
     * Call before the dialog attaches so onAttach does not replace these with the target fragment.
     */
    fun setListeners(goToListener: GoToListener?, listener: Listener?) {
        this.goToListener = goToListener
        this.listenerFragment = listener
    }

    interface GoToListener{
        fun onGoToItem(mapItem: Parcelable)
    }
}
