/*
 * Lists the map layer features found at a clicked point in a vertical RecyclerView. newInstance
 * packs the point and the feature list into the fragment arguments, and onCreate reads them back.
 * onCreateView then builds a LayerFeatureAdapter from them, plus the formatting rules the host
 * context supplies through Listener. onAttach runs before both, so the listener is set by the time
 * the adapter is built.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.FeatureInfoFormattingRule
import com.mobile.basemap.R
import com.mobile.basemap.adapters.LayerFeatureAdapter
import com.mobile.basemap.libs.api.LayerFeatureResponse

class LayerFeatureDetailsListDialog() : DialogFragment() {


    private var mRvLayerFeatures: RecyclerView? = null
    private var parcelables: ArrayList<LayerFeatureResponse>? = null
    private var mListener : Listener? = null
    private var mLatLng: LatLng? = null

    companion object {
        private const val ARG_LAYER_FEATURES = "arg_layer_features"
        private const val ARG_CLICKED_POINT = "arg_clicked_point"
        const val TAG = "MoreListDialog"

        @JvmStatic
        fun newInstance(latLng: LatLng, parcelables: ArrayList<LayerFeatureResponse>): LayerFeatureDetailsListDialog {
            val dialog = LayerFeatureDetailsListDialog()
            val arg = Bundle()
            arg.putParcelableArrayList(ARG_LAYER_FEATURES, parcelables)
            arg.putParcelable(ARG_CLICKED_POINT, latLng)
            dialog.arguments = arg
            return dialog
        }
    }

    /**
     * The host context must implement this, because onAttach casts to it unconditionally.
     */
    interface Listener {
        fun getFeatureInfoFormattingRules(): HashMap<String, FeatureInfoFormattingRule>?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)

        // The values come from the arguments bundle rather than constructor parameters, so they
        // are restored when the system recreates the fragment.
        arguments?.let {
            this.parcelables = arguments?.getParcelableArrayList(ARG_LAYER_FEATURES)
            this.mLatLng = arguments?.getParcelable(ARG_CLICKED_POINT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layer_feature_list_dialog, container, false)
        mRvLayerFeatures = view.findViewById<View>(R.id.rvLayerFeature) as RecyclerView
        mRvLayerFeatures?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // set adapter
        mLatLng?.let { latLng ->
            mListener?.let { listener ->
                mRvLayerFeatures?.adapter = LayerFeatureAdapter(
                    latLng,
                    parcelables ?: emptyList(),
                    listener.getFeatureInfoFormattingRules() ?: HashMap()
                )
            }
        }
        // No adapter was set above if the clicked point or the listener is missing, and the list
        // then shows nothing; a null feature list is passed on as an empty one.
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement Listener, this cast throws ClassCastException, so the
        // dialog fails as soon as it is attached.
        mListener = context as Listener
    }
}
