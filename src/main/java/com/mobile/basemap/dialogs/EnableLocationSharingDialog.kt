/*
 * Shows a switch that turns location sharing on or off. Flipping the switch stores the choice in
 * the injected data model, updates the map controller, broadcasts "action_location_share_changed",
 * and after a 250 ms timer closes the dialog and notifies the host activity through
 * LocationToggleListener. The data model is injected in onCreate, before onViewCreated reads it.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.LocationSwitch
import javax.inject.Inject

class EnableLocationSharingDialog : DialogFragment(), View.OnClickListener {

    @Inject internal lateinit var basemapDataModel: BasemapDataModel

    internal var mLocationToggleListener: LocationToggleListener? = null

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.basemap_dialog)
        val app =  activity?.applicationContext
        if (app is BaseMap) {
            // Injection happens only when the application is BaseMap and its component is
            // non-null; otherwise basemapDataModel stays uninitialised, and reading it throws.
            app.netComponent.inject(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_location_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<LocationSwitch>(R.id.locationSwitch).setListener {
            basemapDataModel.setAllLocationOn(it)
            MapController.setUpLocationSharing(it)

            activity?.sendBroadcast(Intent("action_location_share_changed"))
            // The single 250 ms interval gives one finish callback with no useful ticks. The
            // dialog is dismissed first, then the host receives this dialog's root view.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(250L, 250L) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    dismiss()
                    mLocationToggleListener?.onViewOnMapClick(view)
                }
            }
            countDownTimer?.start()
        }

        // Starts the switch at the stored real-time location state.
        requireView().findViewById<LocationSwitch>(R.id.locationSwitch).setChecked(basemapDataModel.isRealTimeLocationOn())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement LocationToggleListener.
        mLocationToggleListener = context as LocationToggleListener
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> {
                countDownTimer?.cancel()
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    interface LocationToggleListener {
        fun onViewOnMapClick(view: View?)
    }

    companion object {

        fun newInstance() : EnableLocationSharingDialog {
            return EnableLocationSharingDialog()
        }
    }

}
