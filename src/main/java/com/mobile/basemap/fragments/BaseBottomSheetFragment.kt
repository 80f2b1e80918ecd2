/*
 * Base for bottom-sheet fragments. It owns a `DialogManager` for busy indicators and keeps a
 * requested bottom-sheet state, which it sends to the host activity on every `onResume`. It also
 * stores the latest camera position delivered through `IBottomSheetFragment.updateCameraPosition`.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.mobile.basemap.common.DialogManager
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition

abstract class BaseBottomSheetFragment : Fragment(), IBottomSheetFragment {

    // MARK: State
    val mapSate = MapState()
    /**
     * Created in `onCreate`; before that the progress helpers do nothing, because of the null-safe
     * calls.
     */
    private var dialogManager: DialogManager? = null
    private var mBottomSheetFragmentListener: IBottomSheetFragmentListener? = null
    /**
     * A value of -1 means no state was requested, so `onResume` sends nothing.
     */
    private val DEFAULT_STATE = -1
    private var bottomSheetState = DEFAULT_STATE

    val cameraPosition: BasemapCameraPosition? = null

    /**
     * Updates the bottom sheet state of the bottom sheet fragment
     * to the specified state.
     */
    fun updateBottomSheetState(state: Int) {
        // Only stored here; it takes effect at the next `onResume`. It is never cleared, so it is
        // sent again on every later resume.
        bottomSheetState = state
    }

    // MARK: Lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogManager = DialogManager(context)
    }

    // MARK: Utility methods
    protected fun showBusyProgress() {
        dialogManager?.showBusyProgress()
    }

    protected fun showBusyProgress(status: String?) {
        dialogManager?.showBusyProgress(status)
    }

    fun hideBusyProgress() {
        dialogManager?.hideBusyProgress()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is IBottomSheetFragmentListener) {
            // Stays null when the host does not implement the listener, and then stored states are
            // dropped quietly.
            mBottomSheetFragmentListener = context
        }
    }

    override fun onResume() {
        super.onResume()
        if (bottomSheetState != DEFAULT_STATE) {
            mBottomSheetFragmentListener?.setBottomSheetState(bottomSheetState)
        }
    }

    // MARK: State object
    inner class MapState {
        /**
         * The setter only assigns the field, so this works like a plain property.
         */
        var cameraPosition: BasemapCameraPosition? = null
            set(cameraPosition) {
                field = cameraPosition
            }
    }

    // MARK: IBottomSheetFragment methods
    override fun updateCameraPosition(cameraPosition: BasemapCameraPosition) {
        // Written into `mapSate`; the top-level `cameraPosition` is not changed.
        mapSate.cameraPosition = cameraPosition
    }
}
