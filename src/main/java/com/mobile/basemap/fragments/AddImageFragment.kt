/*
 * Shows the add-marker screen set up for a photo. It reuses the base fragment's view, fills in the
 * name, hides the marker-type indicator and reads the ImageModel from the fragment arguments. When
 * Done or the activity-log action is clicked, it writes the entered name and notes, the current
 * UTC time and the map camera's centre into that model, then passes it to mListener. The host
 * context must implement IListener, which is told about setup on attach and teardown on detach.
 * Build instances with newInstance so that "extra_image_model" is present before onCreateView
 * runs.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.asVisibility
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.gone
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil

class AddImageFragment : BaseAddMarkerFragment(), View.OnClickListener {

    interface IListener {
        fun onSetupAddImageFragment()

        fun onTearDownAddImageFragment(fragment: AddImageFragment)
    }

    private var mView: View? = null
    private var mImgButtonActiveMarkerType: ImageButton? = null

    private lateinit var mAddImageFragmentListener: IListener
    var willShowImageDetail: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = super.onCreateView(inflater, container, savedInstanceState)

        mView?.visibility = true.asVisibility()

        mView?.let {
            it.findViewById<EditText>(R.id.etName)?.setText(mListener.getNewImageName())
        }
        mView?.findViewById<TextView>(R.id.txName)?.text = getString(R.string.photo_name_label)

        // Active Marker Type Indicator - Do not show for Images
        mImgButtonActiveMarkerType = mView?.findViewById<ImageButton>(R.id.imgButtonActiveMarkerType)
                ?: ImageButton(context)
        mImgButtonActiveMarkerType?.gone()
        val extras = arguments
        onSetCrosshairImageIcon()

        if (null != extras) {
            // imageModel is replaced only when arguments exist; without them it keeps whatever
            // value the base class holds.
            imageModel = extras.getParcelable<ImageModel>("extra_image_model")
        }

        return mView

    }

    override val markerFragmentType: MarkerFragment.MarkerFragmentType
        get() = MarkerFragment.MarkerFragmentType.AddImage

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement IListener.
        mAddImageFragmentListener = context as IListener

        mAddImageFragmentListener.onSetupAddImageFragment()
    }

    override fun onResume() {
        super.onResume()

        MapController.getCameraPosition()?.let { moveCamera(it) }
    }

    private fun moveCamera(location: LatLng) {
        // Recentres on the same position, without animation and at the current zoom, once after 10
        // ms and again after 300 ms.
        Handler().postDelayed({
            MapController.centerCameraOnLocationCurrentZoom(location, animateCamera = false)
        }, 10)

        Handler().postDelayed({
            MapController.centerCameraOnLocationCurrentZoom(location, animateCamera = false)
        }, 300)
    }

    override fun onDetach() {
        super.onDetach()

        mAddImageFragmentListener.onTearDownAddImageFragment(this)
    }

    private fun onSetCrosshairImageIcon() {
        super.setCrosshairImageIcon()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the fragment is recreated from saved state, the top back-stack entry is popped
        // rather than restoring this screen.
        if (savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    private fun saveImage() {
        val activity = activity as MainActivity
        // Restores compass mode once if the activity was opened from it, then clears the flag.
        if (activity.fromCompassMode) {
            activity.bottomNavigationController.setCompassMode()
            activity.fromCompassMode = false
        }


        // Without a supplied model, saving only logs and mListener is not called.
        if (imageModel == null) {
            LogUtil.d("ImageModel is null")
        } else {
            imageModel = loadImageModel()
            imageModel?.let { mListener.onImageSave(it) }
        }
    }

    private fun loadImageModel(): ImageModel? {

        val name = super.name
        val description = super.notes

        // A null name becomes an empty string. Both createDate and updated are set to the current
        // time on every call.
        imageModel?.name = name ?: ""
        imageModel?.notes = description
        imageModel?.setCreateDate(TimeUtil.currentTimeUtc())
        imageModel?.updated = TimeUtil.currentTimeUtc()

        MapController.getCameraPosition()?.let {
            imageModel?.latitude = it.latitude
            imageModel?.longitude = it.longitude
        } ?: run {
            imageModel?.latitude = 0.0
            imageModel?.longitude = 0.0
        }

        return imageModel
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.imageButtonDone, R.id.btnSave -> saveImage()
            else -> {
            }
        }
    }

    override fun onActivityLogClick() {
        // This also changes imageModel in place, because loadImageModel edits the held object.
        loadImageModel()?.let {
            mListener.onLogActivityClickFromAddPhotoScreen(it)
        }
    }

    companion object {
        const val TAG = "addImageFragment"

        @JvmStatic
        @JvmOverloads
        fun newInstance(image: ImageModel, shouldDisplayUpgradeButton: Boolean = false, shouldDisplayDoneButton: Boolean = true,
                        fromJournal: Boolean = false, gearDropPost: Boolean): AddImageFragment {

            val fragment = AddImageFragment()

            val args = Bundle().apply {
                putParcelable("extra_image_model", image)
                putBoolean("extra_display_upgrade", shouldDisplayUpgradeButton)
                putBoolean("extra_display_done", shouldDisplayDoneButton)
                putBoolean(ObjectDetailFragment.ARG_BACK_TO_JOURNAL, fromJournal)
            }

            // Either flag gives the same journal state. Only fromJournal is kept, so the log's details go back to the journal.
            if (fromJournal || gearDropPost) {
                fragment.state = BaseAddMarkerFragment.STATE_ADD_MARKER.ADD_MARKER_FROM_JOURNAL
            }

            fragment.arguments = args
            return fragment
        }

    }
}
