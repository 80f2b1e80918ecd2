/*
 * Hosts the on-map editor for drawing or editing a circle, polygon or line, with the camera centre
 * as the drawing cursor. onAttach injects dependencies and binds the hosting context as the
 * Listener. onCreateView then picks the shape type from the arguments, reuses the measurement's
 * stored shape or creates a new one, and hands it to MapController. onViewCreated replays any
 * preset points. Button clicks add, undo, cancel or save points. A new shape is named through
 * MapNameConfirmationDialog and saved via onMapUpdateConfirmed, while an edited measurement is
 * passed straight back through onUpdateMeasurement. mShapeSaved decides whether onDestroy removes
 * the shape from the map.
 */
package com.mobile.basemap.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.ColorSelectorListDialog
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.shapes.BaseMapCircle
import com.mobile.basemap.libs.shapes.BaseMapPolygon
import com.mobile.basemap.libs.shapes.BaseMapShape
import com.mobile.basemap.libs.shapes.BasemapLine
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.libs.shapes.IShapeUpdateListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import javax.inject.Inject

class ShapeBuilderFragment : Fragment(), View.OnClickListener, MapNameConfirmationDialog.Listener,
    ColorSelectorListDialog.Listener {
    /**
     * Assigned in onCreateView; hideMenu checks isInitialized because onDestroy can run without a
     * created view.
     */
    private lateinit var mRootView: View
    private var mListener: Listener? = null
    /**
     * When non-null, the fragment edits an existing measurement, which changes how Cancel and Save
     * behave.
     */
    private var mMeasurement: Measurement? = null

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Set once in onCreateView, and only when objectId matches CIRCLE, SHAPE or LINE; every later
     * use is null-guarded.
     */
    private var mShape: IShape? = null

    /**
     * Set to true on either save path; while false, onDestroy removes the shape from the map.
     */
    private var mShapeSaved = false
    /**
     * Points supplied by the caller before the view is created; onViewCreated adds them to the
     * shape in list order.
     */
    var defaultPoints: ArrayList<LatLng>? = null

    private var objectId = 0
    /**
     * The buttons disabled after a save; btnAdd is not in this list and is toggled separately.
     */
    var controls = ArrayList<View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.fragment_shape_builder, container, false)
        // Falls back to 0, which matches no branch of the when below, so mShape stays null.
        objectId = arguments?.getInt(EXTRA_OBJECT_TYPE) ?: 0
        mMeasurement = arguments?.getParcelable(EXTRA_MEASUREMENT)

        mRootView.findViewById<FloatingActionButton>(R.id.fabMyLocation).setOnClickListener {
            mListener?.centerOnMyLocation()
        }
        mRootView.findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnUndo).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        mRootView.findViewById<RelativeLayout>(R.id.lytShapeColor).setOnClickListener(this)
        controls.add(mRootView.findViewById<Button>(R.id.btnSave))
        controls.add(mRootView.findViewById<Button>(R.id.btnUndo))
        controls.add(mRootView.findViewById<Button>(R.id.btnCancel))
        controls.add(mRootView.findViewById<FloatingActionButton>(R.id.fabMyLocation))
        // mListener is already bound here because onAttach runs before onCreateView, so
        // defaultColor is available for new shapes.
        when (objectId) {
            CIRCLE -> {
                // An existing shape from the measurement is reused and given the current context;
                // otherwise a new shape uses the listener's default colour, or the fixed fallback
                // string.
                mShape = if (mMeasurement?.shape != null) {
                    val circlePolygon = (mMeasurement?.shape as BaseMapShape)
                    circlePolygon.setContext(context)
                    circlePolygon
                } else {
                    BaseMapCircle(
                        context,
                        mListener?.defaultColor ?: "#589500",
                        mListener?.defaultColor ?: "#589500"
                    )
                }
                setListner()
                mShape?.let { MapController.startShapeBuild(it) }
                hideMenu()
            }

            SHAPE -> {
                mShape = if (mMeasurement?.shape != null) {
                    val shapePolygon = (mMeasurement?.shape as BaseMapShape)
                    shapePolygon.setContext(context)
                    val points = shapePolygon.points
                    // For polygons only, the last entry of the stored point list is dropped before
                    // editing resumes.
                    points.removeLast()
                    shapePolygon
                } else {
                    BaseMapPolygon(
                        context,
                        mListener?.defaultColor ?: "#589500",
                        mListener?.defaultColor ?: "#589500"
                    )
                }
                setListner()
                mShape?.let { MapController.startShapeBuild(it) }
                hideMenu()
            }

            LINE -> {
                // Lines report a length instead of a perimeter and have no area, so the label is
                // renamed and the area views are hidden.
                mRootView.findViewById<TextView>(R.id.tvPerimeterLabel).setText(R.string.length)
                mRootView.findViewById<TextView>(R.id.tvAreaLabel).gone()
                mRootView.findViewById<TextView>(R.id.tvArea).gone()
                mShape = if (mMeasurement?.shape != null) {
                    val shapeProgressLine = (mMeasurement?.shape as BaseMapShape)
                    shapeProgressLine.setContext(context)
                    shapeProgressLine
                } else {
                    BasemapLine(
                        context,
                        mListener?.defaultColor ?: "#589500",
                        mListener?.defaultColor ?: "#589500"
                    )
                }
                setListner()
                mShape?.let { MapController.startShapeBuild(it) }
                hideMenu()
            }
        }
        mRootView.findViewById<RelativeLayout>(R.id.lytColorButton)
            .setBackgroundColor(Color.parseColor(mListener?.defaultColor ?: "#589500"))
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each preset point is added in order. For a circle, every point also schedules its own
        // camera animation, so several points queue several animations.
        if (defaultPoints != null) {
            defaultPoints?.let { list ->
                for (index in 0 until list.size) {
                    val point = list[index]
                    mShape?.addPoint(point)
                    if (objectId == CIRCLE) {
                        // Posted with a 500 ms delay to the main looper. It zooms to the point at
                        // the current zoom level plus one over 800 ms, then zooms around the new
                        // camera centre to the level read at that moment minus two.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val zoomLevel = MapController.currentZoomLevel
                            val update: CameraUpdate =
                                CameraUpdateFactory.newLatLngZoom(point, zoomLevel+1)
                            MapController.map?.map?.animateCamera(
                                update,
                                800,
                                object : GoogleMap.CancelableCallback {
                                    override fun onCancel() {
                                    }

                                    override fun onFinish() {
                                        MapController.getCameraPosition()?.let { currentLatLng ->  val update: CameraUpdate =
                                            CameraUpdateFactory.newLatLngZoom(currentLatLng, MapController.currentZoomLevel-2)
                                            MapController.map?.map?.animateCamera(
                                                update,
                                                1000,
                                                object : GoogleMap.CancelableCallback {
                                                    override fun onCancel() {
                                                    }

                                                    override fun onFinish() {
                                                    }
                                                })}
                                    }
                                })

                        }, 500)

                    }
                }
            }
        }
    }

    /**
     * Run just before the shape is handed to the listener for saving, so the save, undo, cancel
     * and location controls can't act on a shape being persisted.
     */
    private fun disableControls() {
        for (control in controls) {
            control?.isEnabled = false
        }
    }

    /**
     * Injection happens before the Listener check, so mDataModel is set even when the context
     * fails the check and the exception is thrown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as BaseMap).netComponent
            .inject(this)
        if (context !is Listener) {
            throw RuntimeException(
                "$context must implement Listener"
            )
        }
        mListener = context
        mListener?.onSetupShapeBuilderFragment()
    }

    /**
     * A fragment restored from saved state pops itself off the back stack, because mShape and the
     * points are not written to the Bundle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Shows the location button and the bottom panel; it is also called from onDestroy, where the
     * view may not exist.
     */
    private fun hideMenu() {
        if (::mRootView.isInitialized) {
            mRootView.findViewById<FloatingActionButton>(R.id.fabMyLocation).visibility =
                View.VISIBLE
            showMainButtons()
        }
    }

    /**
     * Fades the panel in to full opacity over 100 ms. When the fade ends, the panel's measured
     * height is passed to the listener, presumably for map padding.
     */
    private fun showMainButtons() {
        mRootView.findViewById<LinearLayout>(R.id.lytBottomContainer).show()
        mRootView.findViewById<LinearLayout>(R.id.lytBottomContainer)
            .animate()
            .setDuration(100)
            .alpha(1F)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val measuredHeight =
                        mRootView.findViewById<LinearLayout>(R.id.lytBottomContainer).measuredHeight
                    mListener?.setupShapeBuilderFragment(measuredHeight)
                }
            })
    }

    override fun onDetach() {
        super.onDetach()
        mListener?.onTearDownShapeBuilderFragment()
        mListener = null
    }

    /**
     * Tells the listener to tear down, then removes an unsaved shape. A cancelled edit of an
     * existing measurement (mShapeSaved false) is removed here as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        mListener?.tearDownShapeBuilderFragment()
        hideMenu()
        if (!mShapeSaved) {
            mShape?.remove()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAdd -> {

                // The shape grows at the camera centre, so the user pans the map to place each
                // point.
                val currentLatLng = MapController.getCameraPosition()
                if (mShape != null && currentLatLng != null) {
                    mShape?.addPoint(currentLatLng)
                }
            }

            R.id.btnCancel -> {
                // Only a newly drawn shape is removed here; an edited measurement's shape is left
                // for onDestroy.
                if (mMeasurement == null) {
                    mShape?.remove()
                }
                activity?.supportFragmentManager?.popBackStack()
            }

            R.id.btnSave -> {
                // Point-count checks run only when the camera position is known. If it is null,
                // the code goes straight to naming or updating without validation.
                val currentLatLng = MapController.getCameraPosition()
                if (mShape != null && currentLatLng != null) {
                    // A circle's Add button is disabled on save; Undo turns it back on.
                    if (mShape is BaseMapCircle) {
                        mRootView.findViewById<Button>(R.id.btnAdd).isEnabled = false
                    }
                    if (mShape is BasemapLine) {
                        // A line needs at least two points. For example, one point shows the
                        // warning toast and returns before any saving.
                        if ((mShape as BasemapLine).points.size <= 1) {
                            BaseMapToast.makeText(
                                context,
                                getString(R.string.line_point_warning),
                                Toast.LENGTH_SHORT
                            )
                            return
                        }

                    }
                    if (mShape is BaseMapPolygon) {
                        // A polygon needs at least three points; two points show the warning and
                        // stop the save.
                        if ((mShape as BaseMapPolygon).points.size < 3) {
                            BaseMapToast.makeText(
                                context,
                                getString(R.string.polygon_point_warning),
                                Toast.LENGTH_SHORT
                            )
                            return
                        }

                    }
                }

                // A new shape first goes through the naming dialog, which answers in
                // onMapUpdateConfirmed. An existing measurement keeps its name and is updated
                // right away.
                if (mMeasurement == null) {
                    triggerMapNameDialog()
                } else if (mShape != null) {
                    mShape?.setName(mMeasurement!!.name)
                    mShape?.preSave()
                    if (mListener != null) {
                        // The edited shape is attached to the measurement only when a listener
                        // exists, yet mShapeSaved is set either way.
                        mMeasurement?.shape = mShape
                        mListener?.onUpdateMeasurement(mMeasurement!!)
                    }
                    mShapeSaved = true
                }
            }

            // Removes the most recent point and re-enables Add, undoing the lock that a circle
            // save applies.
            R.id.btnUndo -> {
                if (mShape != null) {
                    mShape?.undoLastPoint()
                    mRootView.findViewById<Button>(R.id.btnAdd).isEnabled = true
                }
            }
            R.id.lytShapeColor -> {
                activity?.let {
                    val dialog = ColorSelectorListDialog.newInstance()
                    // The target fragment lets the dialog call back onColorSelected on this
                    // instance.
                    dialog.setTargetFragment(this, 0)
                    dialog.show(it.supportFragmentManager, "ColorSelectorListDialog")
                }
            }
            else -> {
            }
        }
    }

    /**
     * Binds live measurement readouts to the view. squareMeters and meterPerimeter arrive in
     * metric units and are converted for display by UomManager.
     */
    private fun setListner() {
        mShape?.setShapeUpdateListener(object : IShapeUpdateListener {

            override fun onUpdate(squareMeters: Double, meterPerimeter: Double) {
                mRootView.findViewById<TextView>(R.id.tvPerimeter).text =
                    String.format(
                        getString(R.string.perimeter_unformatted),
                        UomManager.getInstance().getDistanceWithMultipleUnits(meterPerimeter),
                        UomManager.getInstance().uomText
                    )
                // Filled for lines as well, even though those views are hidden in the LINE branch.
                mRootView.findViewById<TextView>(R.id.tvArea).text =
                    String.format(
                        getString(R.string.area_unformatted),
                        UomManager.getInstance().getSquareArea(squareMeters),
                        UomManager.getInstance().getSquareUnit(squareMeters)
                    )
            }

            override fun onCameraMove() {
                mListener?.onCameraMove()
            }
        })
    }

    /**
     * Saving is refused with a toast while the shape has no bounds, for example before any point
     * is added.
     */
    private fun triggerMapNameDialog() {
        mShape?.also { shape ->
            if (shape.getLatLngBounds() != null) {
                fragmentManager?.also {
                    // Converts the shape to a Measurement with 0F as the argument;
                    // mDataModel.newShapeName supplies the dialog's initial name.
                    val measurement = shape.toMeasurement(0F)

                    val dialog = MapNameConfirmationDialog.newInstance(
                        measurement,
                        mDataModel.newShapeName
                    )
                    dialog.setTargetFragment(this, 0)
                    dialog.show(
                        it, "MapNameConfirmationDialog"
                    )
                }
            } else {
                BaseMapToast.makeText(
                    context, getString(R.string.must_add_shape_before_saving), Toast.LENGTH_LONG
                )
            }
        }
    }

    /**
     * Controls are disabled first, then the listener persists the shape; mShapeSaved is set by the
     * caller.
     */
    private fun saveShape() {
        disableControls()
        mShape?.also {
            mListener?.onSaveMeasurement(it)
        }
    }

    override fun onConfirmSaveMap(name: String) {

    }

    /**
     * Also stores the colour as the listener's default, so shapes created later in this session
     * start with it.
     */
    override fun onColorSelected(color: String) {
        mShape?.setColor(color)
        mListener?.defaultColor = color
        mRootView.findViewById<RelativeLayout>(R.id.lytColorButton)
            .setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Called when the naming dialog is confirmed. It applies the chosen name, prepares the shape
     * with preSave, hands it to the listener and marks it saved, so onDestroy keeps it on the map.
     */
    override fun onMapUpdateConfirmed(mapBoundary: IMap, continueToAddLog: Boolean) {
        mShape?.apply {
            setName(mapBoundary.getName())
            preSave()
            saveShape()
            mShapeSaved = true
        }
    }

    override fun onDiscardSaveMap(mapBoundary: IMap) {
    }

    /**
     * The host activity must implement this; onAttach throws a RuntimeException otherwise.
     */
    interface Listener {
        fun onSetupShapeBuilderFragment()
        fun onTearDownShapeBuilderFragment()
        fun setupShapeBuilderFragment(controlPanelHeight: Int)
        fun presetupShapeBuilderFragment()
        fun tearDownShapeBuilderFragment()
        fun onSaveMeasurement(shape: IShape)
        fun centerOnMyLocation()
        fun onUpdateMeasurement(measurement: Measurement)
        fun onCameraMove()
        /**
         * Read when new shapes are created and when the colour swatch is set; written by
         * onColorSelected.
         */
        var defaultColor: String?
    }

    companion object {
        /**
         * Argument key for the shape type; its value selects the CIRCLE, SHAPE or LINE branch in
         * onCreateView.
         */
        var EXTRA_OBJECT_TYPE = "extra_object_type"
        private var EXTRA_MEASUREMENT = "extra_measurement"
        const val TAG = "ShapeBuilderFragment"
        private const val CIRCLE = 1
        private const val SHAPE = 2
        private const val LINE = 3

        /**
         * objectType must be CIRCLE (1), SHAPE (2) or LINE (3); any other value leaves the
         * fragment without a shape.
         */
        fun newInstance(objectType: Int): ShapeBuilderFragment {
            val fragment = ShapeBuilderFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_OBJECT_TYPE, objectType)
            fragment.setArguments(bundle)
            return fragment
        }

        /**
         * Maps measurementTypeId to a shape type: 3 to SHAPE, 4 to LINE and 5 to CIRCLE. For
         * example, type 4 stores 3, so the LINE branch reuses the measurement's shape. Any other
         * id stores 0, and no shape is built.
         */
        fun newInstance(measurement: Measurement): Fragment {
            val fragment = ShapeBuilderFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_MEASUREMENT, measurement)
            var shapeType = 0
            when (measurement.measurementTypeId) {
                3 -> shapeType = 2
                4 -> shapeType = 3
                5 -> shapeType = 1
                else -> {}
            }
            bundle.putInt(EXTRA_OBJECT_TYPE, shapeType)
            fragment.arguments = bundle
            return fragment
        }

        private const val STATUS_BAR_THRESHOLD = 100
    }
}
