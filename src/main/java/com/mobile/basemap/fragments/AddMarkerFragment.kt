/*
 * Shows the marker form full screen and turns it into a new marker at the map camera's center. A
 * footer button or the activity-log action calls addMarker, which makes sure an active marker type
 * exists. performAddMarker then builds the model and attaches hunt-stand and range-finder data.
 * When the device is online and the marker has no weather yet, it fetches weather for up to ten
 * seconds before continueAddMarker saves the marker and hands control back to the listener. The
 * host activity must implement IListener, which hears setup on attach and resume and teardown on
 * detach, with continueToAddLog saying whether a log screen follows.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.asVisibility
import com.mobile.basemap.removeWhitespaces
import com.mobile.basemap.toLatLng
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.RangeFinderAdditionalData
import com.mobile.basemap.datamodel.RangeFinderData
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.TooltipDefinition
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.whiteTail.SetIdealWindDirectionView

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

class AddMarkerFragment : BaseAddMarkerFragment(), View.OnClickListener {

    private var mView: View? = null
    override val markerFragmentType: MarkerFragmentType
        get() = MarkerFragmentType.AddMarker
    private lateinit var mAddMarkerListener: IListener
    private var continueToAddLog: Boolean = false
    private var indexTooltip: Int = 0
    var willShowMarkerDetail: Boolean = false
    private var tooltip: SimpleTooltip? = null
    private var mTooltips = listOf<TooltipDefinition>()
    /**
     * When set, this supplies the custom marker type in onViewCreated and the range-finder data in
     * performAddMarker.
     */
    var deviceData: DeviceData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout; dependency injection is skipped when the application
        // is not a BaseMap.
        mView = super.onCreateView(inflater, container, savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.lytFullScreen).visibility = true.asVisibility()
        requireView().findViewById<TextView>(R.id.txName).text = getString(R.string.marker_name_label)
        // Layouts without a name field leave the default name unset and skip the marker-type
        // lookup below.
        requireView().findViewById<EditText>(R.id.etName) ?: return
        // The default name is filled in through post, so it runs after the current message queue.
        // It picks a hunt-stand name or a general marker name from the listener.
        requireView().findViewById<EditText>(R.id.etName).post {
            // The name field may be gone by the time this runs.
            this@AddMarkerFragment.view?.findViewById<EditText>(R.id.etName) ?: return@post
            if (isHuntStandMarker) {
                requireView().findViewById<EditText>(R.id.etName).setText(mListener.getNewHuntStandName())
            } else {
                requireView().findViewById<EditText>(R.id.etName).setText(mListener.getNewMarkerName())
            }
        }
        deviceData?.model?.apply {
            // The type id comes from the connected device info when the host is MainActivity, and
            // falls back to 89L otherwise. customMarkerType is only replaced when the lookup finds
            // a type.
            val markerTypeId = if (activity is MainActivity) {
                (requireActivity() as MainActivity).mBaseLink?.currentDeviceInfo?.deviceInfoResponse?.markerTypeId ?: 89L
            } else 89L
            basemapDataModel.getMarkerType(markerTypeId)?.let {
                setCustomMarkerType(it)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // newInstance sets deviceData as a plain field rather than an argument, so it does not
        // survive recreation. A restored instance therefore pops the back stack instead of showing
        // a half-filled form.
        if (savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException if the host does not implement IListener.
        mAddMarkerListener = context as IListener
        mAddMarkerListener.onSetupAddMarkerFragment()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.fragment_marker_footer_button_left, R.id.btnSave -> addMarker(false)
            // Like the left button, this saves without a log, but it first resets the wind
            // direction view.
            R.id.fragment_marker_footer_button_right, R.id.btnSkip -> {
                val windView = requireView().findViewById<SetIdealWindDirectionView?>(R.id.fragment_marker_ideal_wind_direction)
                windView?.reset()
                addMarker(false)
            }
        }
    }

    override fun onActivityLogClick() {
        addMarker(true)
        // The flag is read only in onDetach, where it tells the listener that a log screen should
        // follow.
        continueToAddLog = true
    }

    private fun loadMarkerModel(): MarkerModel {
        // name and notes come from the form fields handled by the base class.
        val model = MarkerModel(name, notes)
        model.setCreateDate(TimeUtil.currentTimeUtc())

        return model
    }

    override fun onResume() {
        super.onResume()

        mAddMarkerListener.onSetupAddMarkerFragment()
    }

    override fun onDetach() {
        super.onDetach()

        mAddMarkerListener.onTearDownAddMarkerFragment(this, continueToAddLog)
    }

    private fun addMarker(withLog: Boolean) {
        // This cast throws if the host is not MainActivity. If the form was opened from compass
        // mode, compass mode is restored and the flag is cleared so that only this add does it.
        val activity: MainActivity = requireActivity() as MainActivity
        if (activity.fromCompassMode) {
            (requireActivity() as MainActivity).bottomNavigationController.setCompassMode()
            activity.fromCompassMode = false
        }

        // With no active type, one is looked up first. If that fails, an alert is shown and
        // nothing is saved.
        if (MapController.getActiveMarkerType() == null) {
            if (tryToSetActiveMarkerType()) {
                performAddMarker(withLog)
            } else {
                val alertMessage = getString(R.string.marker_types_list_is_not_available)
                displayAlert(alertMessage)
            }
        } else {
            performAddMarker(withLog)
        }
    }

    private fun performAddMarker(withLog: Boolean) {

        val marker = loadMarkerModel()
        // A type already set on the model is kept; only a missing one takes the map's active type.
        if(marker.markerType == null && MapController.getActiveMarkerType() != null){
            marker.markerType = MapController.getActiveMarkerType()
        }
        // The marker sits at the camera center, or at 0.0, 0.0 when there is no camera position.
        marker.latitude = MapController.getCameraPosition()?.latitude ?: 0.0
        marker.longitude = MapController.getCameraPosition()?.longitude ?: 0.0
        // A single timestamp feeds createDate, updated and the weather query, so all three agree.
        val timeNow = System.currentTimeMillis()
        marker.setCreateDate(TimeUtil.currentTimeUtc(timeNow))
        marker.updated = TimeUtil.currentTimeUtc(timeNow)


        val windView: SetIdealWindDirectionView? = requireView().findViewById(R.id.fragment_marker_ideal_wind_direction)
        // huntStandData is stored on the base-class field. When it is non-null, it seeds the
        // extended data that the range-finder block may add to.
        huntStandData = windView?.huntStandData
        huntStandData?.let {
            marker.extendedData = MarkerExtendedData(it)
        }

        deviceData?.let {
            if (marker.extendedData == null) {
                marker.extendedData = MarkerExtendedData()
            }
            // This point is the user's current location, not the marker's, and it is null when no
            // location is known.
            val point = MapController.getCurrentLocation()?.toLatLng()
            // The device range is given in yards and stored in meters, with a missing range
            // becoming 0.0.
            marker.extendedData!!.rangeFinderData = RangeFinderData(
                    DistanceUtil.yardsToMeters(deviceData?.range ?: 0.0),
                    deviceData?.azimuth,
                    deviceData?.inclination,
                    it.model,
                    point,
                    RangeFinderAdditionalData(
                            deviceData?.elevationHold,
                            deviceData?.windageHold,
                            deviceData?.holdType,
                            deviceData?.remainingVelocity,
                            deviceData?.remainingEnergy,
                            deviceData?.windSpeed,
                            deviceData?.windDirection
                    )
            )
            // This runs after the mutation so the serialized extended data matches the
            // range-finder data just set.
            marker.refreshExtendedDataJSON()
        }

        // The marker is saved whether the request succeeds, fails or times out. Only onNext
        // attaches weather.
        if (marker.weatherObservation == null && NetworkUtil.getInstance().isNetworkAvailable(context)) {
            showBusyProgress()
            // The fetch runs on the io scheduler, and results come back on the main thread because
            // continueAddMarker updates the UI.
            mDataModel.getWeatherAllForLocation(marker.latitude, marker.longitude, TimeUtil.millisecondsToUTC(timeNow))
                .subscribeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<WeatherFullInfo> {
                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message ?: "Unknown error during loading weather for marker")
                        continueAddMarker(marker, withLog)
                    }

                    override fun onNext(weatherFullInfo: WeatherFullInfo) {
                        marker.weatherObservation = weatherFullInfo
                        continueAddMarker(marker, withLog)
                    }

                    override fun onSubscribe(d: Disposable) {}
                })
        } else {
            continueAddMarker(marker, withLog)
        }
    }

    @VisibleForTesting
    internal fun continueAddMarker(marker: MarkerModel, withLog: Boolean){
        // This is also reached on the offline path, where no progress was shown.
        hideBusyProgress()
        // The second argument is false when a log screen follows.
        MapController.addMarker(marker, !withLog)
        if (withLog) {
            mListener.onLogActivityClickFromAddMarkerScreen(marker)
        } else {
            mListener.markerFragmentOnBack()
        }

        // Analytics are recorded only when the marker has a type, with whitespace removed from its
        // name, so "Tree Stand" is sent as "TreeStand". The second event depends on whether the
        // marker is a hunt stand, carries range-finder data, or neither.
        marker.markerType?.let {
            val bundle = Bundle()
            bundle.putString("MarkerType", (it.name ?: "").removeWhitespaces())
            BaseMapAnalytics.recordFirebaseEvent(bundle,"AddMarker")
            context?.let {
                if (marker.isHuntStand) {
                    FacebookEventsUtil.logEvent(it, "PlaceHuntStand")
                } else {
                    if (marker.extendedData?.rangeFinderData != null)
                        FacebookEventsUtil.logEvent(it, "RemoteMarkerPlaced")
                    else
                        FacebookEventsUtil.logEvent(it, "MarkerPlaced")
                }
            }
        }
    }

    /**
     * The dialog can only be closed with OK. It is not shown at all once the fragment has no
     * context.
     */
    private fun displayAlert(alertMessage: String) {
        context?.let {
            val alertDialog: AlertDialog = AlertDialog.Builder(it).create()
            alertDialog.setTitle("Add Marker")
            alertDialog.setMessage(alertMessage)
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, _ ->
                dialog.dismiss()
            }

            alertDialog.setCancelable(false)

            alertDialog.show()
        }
    }

    /**
     * The host activity implements this. onTearDownAddMarkerFragment receives the continueToAddLog
     * flag set by onActivityLogClick.
     */
    interface IListener {
        fun onSetupAddMarkerFragment()
        fun onTearDownAddMarkerFragment(fragment: AddMarkerFragment, continueToAddLog: Boolean)
    }

    companion object {

        /**
         * JvmOverloads gives Java callers overloads for the defaults. usageFilter is only put into
         * the arguments when it is non-null, and fromJournal chooses the starting state and is kept,
         * so the details of a log begun there go back to the journal.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstance(shouldDisplayUpgradeButton: Boolean = false, shouldDisplayDoneButton: Boolean = true, fromJournal: Boolean = false, usageFilter: Int? = null, deviceData: DeviceData? = null): AddMarkerFragment {
            val fragment = AddMarkerFragment()

            val args = Bundle()
            args.putBoolean("extra_display_upgrade", shouldDisplayUpgradeButton)
            args.putBoolean("extra_display_done", shouldDisplayDoneButton)
            args.putBoolean(ObjectDetailFragment.ARG_BACK_TO_JOURNAL, fromJournal)
            usageFilter ?.let {
                args.putInt("extra_usage_filter",it)
            }
            fragment.state = if(fromJournal) {
                STATE_ADD_MARKER.ADD_MARKER_FROM_JOURNAL
            } else {
                STATE_ADD_MARKER.ADD_MARKER_SCREEN
            }
            fragment.arguments = args
            fragment.deviceData = deviceData
            return fragment
        }

        const val TAG: String = "addMarkerFragment"
    }
}
