/*
 * Runs the relocation screen for a marker, photo or gear drop object passed in the arguments. The
 * user moves the object under a center crosshair and, for markers, can pick a new marker type. The
 * hosting activity must implement IListener: onAttach stores it, onCreate reads the object and,
 * except for gear drops, asks the host to set up marker relocation, and onCreateView injects the
 * data model and wires the buttons. onResume and every marker type change redraw the crosshair
 * icon, whose source depends on the object's kind. Save and cancel report back through IListener,
 * and onDetach asks the host to tear down the matching mode.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.BaseMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.IRelocateServerObject
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.map.MapController
import javax.inject.Inject

/**
 * The fragment of the map activity that is launched when relocating an [IRelocateServerObject]. It is
 * launched in very specific cases including when relocating a [com.mobile.basemap.datamodel.MarkerModel] object
 * and also when relocating a [com.mobile.basemap.datamodel.GearDropMarkerModel] object. In both cases it ultimately
 * shows the same view. The crosshair in the center of the map screen of which points to location of
 * the object that is being relocated.
 *
 * It also contains the marker type button, which lets the user pick another [MarkerType], and the my location
 * button, which recenters the map. The save button hands the location changes to where the crosshair is located
 * as well as [MarkerType] changes to the listener.
 *
 */

class RelocateServerObjectFragment : RelocateObjectFragment(),
        MarkerSelectorGroupListDialog.Listener {
    /**
     * The [IRelocateServerObject] to relocated.
     */
    var relocateServerObject: IRelocateServerObject? = null
    /**
     * The [MarkerType] last chosen in [MarkerSelectorGroupListDialog].
     */
    private var activeMarkerType: MarkerType? = null
    /**
     * Set in onAttach, which runs before onCreate, so every later callback can use it.
     */
    private lateinit var mListener: IListener

    /**
     * Injected in onCreateView, not onCreate, so it is available only from then on.
     * setCrosshairMarkerIcon reads it from onResume, which comes later.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Holds the view returned by the base class, so later calls can find the crosshair icon and
     * the marker type button.
     */
    private lateinit var root: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, the object is null and is treated as not a gear drop, so
        // marker setup still runs.
        relocateServerObject = arguments?.getParcelable<Parcelable>(EXTRA_RELOCATE_SERVER_OBJECT) as IRelocateServerObject?
        if (relocateServerObject !is GearDropMarkerModel) {
            mListener.setupMarkerRelocateFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The base class inflates the layout and hooks up save and cancel. This method only adds
        // the controls that depend on the object's kind.
        root = super.onCreateView(inflater, container, savedInstanceState)

        (activity?.application as BaseMap).netComponent.inject(this)

        // For gear drops, the my-location button is hidden and the host is asked to hide its gear
        // drop button. For every other kind, the button recenters through the host on click.
        if (relocateServerObject is GearDropMarkerModel) {
            root.findViewById<AppCompatImageView>(R.id.mainFabMyLocation).visibility = View.INVISIBLE
            mListener.hideGearDropFab()
        } else {
            root.findViewById<AppCompatImageView>(R.id.mainFabMyLocation).setOnClickListener { centerOnMyLocation() }
        }

        // Wired for every kind, although setCrosshairMarkerIcon hides this button for gear drops
        // and photos.
        root.findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).setOnClickListener { showMarkerSelectorGroupDialog() }

        return root
    }

    private fun centerOnMyLocation() {
        mListener.centerOnMyLocation(true)
    }

    /**
     * Display the list of markers that can be added to the map.
     */
    private fun showMarkerSelectorGroupDialog() {
        val markerSelectorGroupListDialog = MarkerSelectorGroupListDialog.newInstance(null)
        // The fragment must be attached to an activity here, because activity!! throws otherwise.
        markerSelectorGroupListDialog.show(activity!!.supportFragmentManager, "MarkerSelectorGroupListDialog")
    }

    /**
     * Launched by [MarkerSelectorGroupListDialog] when the [MarkerType] has changed. Sets active [MarkerType] on the map
     * and updates UI to reflect the changes. In this case an icon in the center of the map on top
     * of the crosshairs.
     *
     * @param markerType The type of marker to place on map and active for other placement.
     */
    override fun onMarkerTypeChanged(markerType: MarkerType) {
        // The chosen type is kept locally and pushed to MapController. The crosshair icon is then
        // read back from MapController, not from this field.
        this.activeMarkerType = markerType

        activeMarkerType?.let { markerType -> setActiveMarkerType(markerType) }
    }

    /**
     * Set the active marker type on the map.
     *
     * @param markerType The type of marker to place on map and active for other placement.
     */
    private fun setActiveMarkerType(markerType: MarkerType) {
        MapController.setActiveMarkerType(markerType)
        setCrosshairMarkerIcon()
    }

    /**
     * Set the icon in the center of the map with crosshairs based on type of item being relocated.
     */
    private fun setCrosshairMarkerIcon() {

        // Copied to a local val so the when branches can smart-cast it, which a mutable property
        // does not allow.
        val relocateServerObject = relocateServerObject

        // There is no else branch, so an object that is none of these kinds leaves the icon as it
        // was.
        when (relocateServerObject) {
            is GearDropMarkerModel -> {
                root.findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).visibility = View.INVISIBLE
                // Both stay 0 if the fragment has no context when this runs.
                var height = 0
                var width = 0

                context?.let {
                    height = it.resources.getDimension(R.dimen.map_marker_height).toInt()
                    width = it.resources.getDimension(R.dimen.map_marker_width).toInt()

                }

                // Nothing is drawn when the data model has no gear drop for this ID.
                mDataModel.getGearDrop(relocateServerObject.gearDropId)?.let { gearDrop ->
                    val glideRequestBuilder = Glide.with(this)
                            .load(gearDrop.getImageFilePath(context))
                            .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(width, height)
                            )
                    glideRequestBuilder.into(root.findViewById(R.id.crosshairMarkerIcon) as ImageView)
                }
            }
            is ImageModel -> {
                root.findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).visibility = View.INVISIBLE
                var height = 0
                var width = 0

                context?.let {
                    height = it.resources.getDimension(R.dimen.image_marker_height).toInt()
                    width = it.resources.getDimension(R.dimen.image_marker_width).toInt()
                    // Only photos add bottom padding, and it is applied to the crosshair icon view
                    // that all kinds share.
                    root.findViewById<ImageView>(R.id.crosshairMarkerIcon).setPadding(0, 0, 0, it.resources.getDimension(R.dimen.image_marker_paddingBottom).toInt())
                }

                // Photos always use the built-in photo drawable, cropped to fill the image marker
                // size.
                val glideRequestBuilder = Glide.with(this)
                        .load(R.drawable.icon_marker_photo)
                        .apply(RequestOptions()
                                .centerCrop()
                                .override(width, height)
                        )
                glideRequestBuilder.into(root.findViewById(R.id.crosshairMarkerIcon) as ImageView)
            }
            is MarkerModel -> {
                root.findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).visibility = View.VISIBLE
                var height = 0
                var width = 0

                context?.let {
                    height = it.resources.getDimension(R.dimen.map_marker_height).toInt()
                    width = it.resources.getDimension(R.dimen.map_marker_width).toInt()
                }

                // The icon comes from the map's active type, so after a pick in the dialog, both
                // the crosshair and the button show the new type. Nothing is drawn while no type
                // is active.
                MapController.getActiveMarkerType()?.let { markerType ->

                    val iconPath = markerType.getImageFilePath(context)
                    val glideRequestBuilder = Glide.with(this)
                            .load(iconPath)
                            .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(width, height)
                            )
                    glideRequestBuilder.into(root.findViewById(R.id.crosshairMarkerIcon) as ImageView)

                    // The same icon is loaded again into the type button, this time without the
                    // size override.
                    val typeButtonRequestBuilder = Glide.with(this)
                            .load(iconPath)
                            .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                    typeButtonRequestBuilder.into(root.findViewById(R.id.imgButtonActiveMarkerType) as ImageButton)
                }
            }
        }
    }

    /**
     * Before the host receives the object, a marker takes the map's active type, so the save
     * carries any type chosen during relocation. With no active type, the marker keeps its old
     * one.
     */
    override fun onRelocationSave() {
        (relocateServerObject as? MarkerModel)?.let { markerModel ->
            MapController.getActiveMarkerType()?.let { activeMarkerType ->
                markerModel.markerType = activeMarkerType
            }
        }

        mListener.onRelocateBaseMapObjectSave(relocateServerObject)

        if (relocateServerObject is IBasemapObject) {
            // The map is sent to the object only while a go-to is in progress, and only for
            // objects that are also IBasemapObject.
            if (MapController.goToInProgress()) {
                mListener.goToMarker(relocateServerObject as IBasemapObject)
            }
        }

        // Gear drops are torn down here on save. onDetach also makes this call when the fragment
        // is removed.
        if (relocateServerObject is GearDropMarkerModel) {
            mListener.tearDownGearDropRelocateFragment()
        }
    }

    override fun onCancelRelocationClick() {
        // Reports the marker's stored type, which only onRelocationSave overwrites, so the host
        // gets the type from before any pick in the dialog. Objects that are not markers skip this
        // step.
        val markerType = (relocateServerObject as? MarkerModel)
                ?.markerType
        markerType?.let { mListener.onMarkerTypeChanged(it) }

        mListener.onRelocateMarkerCancel(relocateServerObject)
    }

    override fun onResume() {
        super.onResume()
        // Redrawn on every resume, which comes after onCreateView has set root and injected
        // mDataModel.
        setCrosshairMarkerIcon()
    }

    override fun onDetach() {
        super.onDetach()
        // Picks the teardown that matches the kind-specific setup done in onCreate and
        // onCreateView.
        if (relocateServerObject is GearDropMarkerModel) {
            mListener.tearDownGearDropRelocateFragment()
        } else {
            mListener.tearDownMarkerRelocateFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement IListener, so only such
        // activities can show this fragment.
        mListener = context as IListener
    }

    /**
     * Implemented by the hosting activity. This fragment leaves saving, cancelling, recentering
     * and mode setup and teardown to these calls.
     */
    interface IListener {

        fun onRelocateMarkerCancel(mMarkerModel: IRelocateServerObject?)

        fun onRelocateBaseMapObjectSave(relocateServerObject: IRelocateServerObject?)

        fun onMarkerTypeChanged(markerType: MarkerType)

        fun centerOnMyLocation(animate: Boolean)

        fun goToMarker(marker: IBasemapObject)

        fun setupMarkerRelocateFragment()

        fun tearDownMarkerRelocateFragment()

        fun hideGearDropFab()

        fun tearDownGearDropRelocateFragment()
    }

    companion object {

        const val TAG = "RelocateServerObjectFragment"

        private const val EXTRA_RELOCATE_SERVER_OBJECT = "extra_relocate_server_object"

        /**
         * Factory for creating a new instance of this fragment.
         *
         * @param relocateServerObject The object to relocate to the map.
         */
        @JvmStatic
        fun newInstance(relocateServerObject: IRelocateServerObject): RelocateServerObjectFragment {
            val fragment = RelocateServerObjectFragment()
            val args = Bundle()
            // The object must also implement Parcelable, or this cast throws. onCreate reads it
            // back under the same key.
            args.putParcelable(EXTRA_RELOCATE_SERVER_OBJECT, relocateServerObject as Parcelable)

            fragment.arguments = args
            return fragment
        }
    }
}
