package com.mobile.basemap.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.DeviceId
import com.mobile.basemap.DeviceInfo
import com.mobile.basemap.R
import com.mobile.basemap.MainActivity
import com.mobile.basemap.adapters.viewHolders.AvailableDeviceViewHolder
import com.mobile.basemap.adapters.viewHolders.PairedDeviceViewHolder
import com.mobile.basemap.listeners.BaseLinkFragmentListener
import com.mobile.basemap.ui.CustomGestureListener
import com.mobile.basemap.ui.SwippeableRelativeLayout
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.toArrayList
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Implements View.OnClickListener so the cancel and success-OK buttons share one handler, onClick,
 * which dispatches by view id.
 */
class BaseLinkFragment :
    Fragment(), View.OnClickListener {
    /**
     * Set in onAttach; every outgoing call uses ?. so nothing is sent while it is null.
     */
    private var mListener: Listener? = null
    /**
     * Backing list of AvailableDevicesAdapter, replaced wholesale by onDiscoveredDevices rather
     * than appended across scans.
     */
    private val availableDevices = arrayListOf<DeviceId>()

    /**
     * Starts collapsed although setupUi opens the panel expanded, so a first header tap only
     * records expanded and the second tap collapses and pops the back stack.
     */
    private var mDrawerState = DRAWER_STATE_COLLAPSED

    companion object {
        /**
         * Also passed as the key when asking the host for this fragment's listener.
         */
        const val TAG = "BaseLinkFragment"
        /**
         * Only these two values are ever stored in mDrawerState.
         */
        const val DRAWER_STATE_EXPANDED = 0
        const val DRAWER_STATE_COLLAPSED = 1
        fun newInstance() = BaseLinkFragment()
    }

    /**
     * Outgoing requests (scan, pair, PIN, unpair, radio on/off) plus live queries that the switch
     * and PairedDeviceAdapter read on every use.
     */
    interface Listener {
        fun onEnterPin(deviceId: DeviceId, pin: String)
        fun changeBluetoothState(enable: Boolean)
        /**
         * Read on each paired-row bind to decide which row is shown as selected.
         */
        fun getSelectedDevice(): DeviceId?
        fun getPairedDevices(): List<DeviceInfo>?
        fun onStopScanning()
        fun onStartScanning()
        fun isBluetoothEnabled(): Boolean
        fun onStartPairing(deviceId: DeviceId)
        fun onUnpair(deviceId: DeviceId)
        fun cancelPairing()
        fun onConnect(deviceId: DeviceId)
        fun onDisconnect(deviceId: DeviceId)
    }

    /**
     * Assigned before the header's touch listener is set, which is why that listener can
     * dereference it with !!.
     */
    private var mGestureDetector: GestureDetector? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()

        // Swipes act only from the opposite state, while a tap toggles it; any move to collapsed
        // goes through changeDrawerState and closes the fragment.
        mGestureDetector = GestureDetector(activity, object : CustomGestureListener() {
            override fun onSwipeDown(): Boolean {
                if (mDrawerState == DRAWER_STATE_EXPANDED) changeDrawerState(DRAWER_STATE_COLLAPSED)
                return false
            }

            override fun onSwipeUp(): Boolean {
                if (mDrawerState == DRAWER_STATE_COLLAPSED) changeDrawerState(DRAWER_STATE_EXPANDED)
                return false
            }

            override fun onTouch(): Boolean {
                when (mDrawerState) {
                    DRAWER_STATE_COLLAPSED -> changeDrawerState(DRAWER_STATE_EXPANDED)
                    DRAWER_STATE_EXPANDED -> changeDrawerState(DRAWER_STATE_COLLAPSED)
                }

                return false
            }

            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                return false
            }
        })

        // Touches not consumed by the gesture detector fall through to the click listener
        requireView().findViewById<SwippeableRelativeLayout>(R.id.header).setOnTouchListener { _, event ->
            !mGestureDetector!!.onTouchEvent(event)
        }

        // The same detector instance is handed to the layout as well as used by the touch listener
        // above.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.header).gestureDetector = mGestureDetector

        // Toggles the drawer exactly as the detector's onTouch does.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.header).setOnClickListener {
            when (mDrawerState) {
                DRAWER_STATE_EXPANDED ->
                    changeDrawerState(DRAWER_STATE_COLLAPSED)
                DRAWER_STATE_COLLAPSED ->
                    changeDrawerState(DRAWER_STATE_EXPANDED)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement IFragmentListenerProvider, otherwise the cast throws
        // ClassCastException during attach.
        mListener = (context as IFragmentListenerProvider)
            .getFragmentListener(TAG, BaseLinkFragmentListener::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scan stop request is sent here, on destroy, rather than when the view is torn down.
        mListener?.onStopScanning()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Hides the PIN overlay and tells the host to abort the pairing begun by
            // onStartPairing.
            R.id.btnCancel -> {
                requireView().findViewById<RelativeLayout>(R.id.pinLayout).invisible()
                mListener?.cancelPairing()
            }
            R.id.btnSuccessOk -> {
                requireView().findViewById<RelativeLayout>(R.id.pinSuccessLayout).invisible()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the radio state on resume; if the value changes, the checked-change listener
        // also runs onBluetoothChanged, so it runs once or twice here.
        requireView().findViewById<Switch>(R.id.switchBluetooth).isChecked = mListener?.isBluetoothEnabled() ?: false
        onBluetoothChanged()
    }

    /**
     * Called from onViewCreated, once the view exists, since every lookup goes through
     * requireView.
     */
    fun setupUi() {
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
            .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
            .coveredFadeColor = android.R.color.transparent

        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
            .addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelSlide(panel: View?, slideOffset: Float) {
                }

                // Only collapse is handled: dragging the panel shut closes the fragment through
                // changeDrawerState.
                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState,
                    newState: SlidingUpPanelLayout.PanelState,
                ) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        changeDrawerState(DRAWER_STATE_COLLAPSED)
                    }
                }
            })

        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
            .setScrollableViewHelper(NestedScrollableViewHelper())

        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnSuccessOk).setOnClickListener(this)

        // Restyles OK as enabled when the PIN field has any text and disabled when empty; the
        // click itself is set in didStartPairing and repeats the non-empty check.
        requireView().findViewById<EditText>(R.id.etPin).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pinText = requireView().findViewById<EditText>(R.id.etPin).text
                if (pinText.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.btnOk).setTextColor(resources.getColor(R.color.White))
                    requireView().findViewById<TextView>(R.id.btnOk)
                        .setBackground(resources.getDrawable(R.drawable.pair_ok_button_enabled))
                } else {
                    requireView().findViewById<TextView>(R.id.btnOk)
                        .setTextColor(resources.getColor(R.color.pairing_disable))
                    requireView().findViewById<TextView>(R.id.btnOk)
                        .setBackground(resources.getDrawable(R.drawable.pair_ok_button_disabled))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Registered before isChecked is assigned below, so that assignment fires it whenever it
        // changes the value.
        requireView().findViewById<Switch>(R.id.switchBluetooth).setOnCheckedChangeListener { _, _ ->
            onBluetoothChanged()
        }

        // A null listener counts as Bluetooth off.
        requireView().findViewById<Switch>(R.id.switchBluetooth).isChecked = mListener?.isBluetoothEnabled() ?: false

        onBluetoothChanged()

        requireView().findViewById<RecyclerView>(R.id.rvPairedDevices)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)?.layoutManager = LinearLayoutManager(activity)

        // Adapters are created once here and afterwards refreshed only through
        // notifyDataSetChanged from the host callbacks.
        requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)?.adapter = AvailableDevicesAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvPairedDevices)?.adapter = PairedDeviceAdapter()
    }

    /**
     * Drives the whole screen from the switch. Checked: asks the host to enable the radio, then,
     * if BLUETOOTH permission is granted, hides the error, shows the device list, starts scanning
     * and paints the card blue. If permission is denied, the switch is unchecked and the method
     * returns early. A detached fragment (null context) skips everything after
     * changeBluetoothState.
     */
    private fun onBluetoothChanged() {
        if (requireView().findViewById<Switch>(R.id.switchBluetooth).isChecked) {
            mListener?.changeBluetoothState(true)
            context?.let { context ->
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Unchecking fires the checked-change listener, which re-enters this method on
                    // the off branch: error shown, list hidden, changeBluetoothState(false) sent.
                    requireView().findViewById<Switch>(R.id.switchBluetooth)?.isChecked = false
                    return
                }
                requireView().findViewById<TextView>(R.id.tvBluetoothError).invisible()
                requireView().findViewById<ConstraintLayout>(R.id.clDevices).show()

                mListener?.onStartScanning()

                requireView().findViewById<CardView>(R.id.bluetooth_container)
                    .setCardBackgroundColor(ContextCompat.getColor(context, R.color.baselink_bluetooth_blue))
                requireView().findViewById<TextView>(R.id.tvBluetoothState)?.text = context.getString(R.string.on)
                requireView().findViewById<TextView>(R.id.tvBluetoothState)?.setTextColor(
                    ContextCompat.getColor(context,
                        R.color.baselink_light_blue))
            }
        } else {
            // Visibility changes and the host call happen even without a context; only the card
            // and label colors need one.
            requireView().findViewById<TextView>(R.id.tvBluetoothError).show()
            requireView().findViewById<ConstraintLayout>(R.id.clDevices).invisible()
            mListener?.changeBluetoothState(false)
            context?.let { context ->
                requireView().findViewById<CardView>(R.id.bluetooth_container)
                    .setCardBackgroundColor(ContextCompat.getColor(context,
                        R.color.baselink_bluetooth_gray))
                requireView().findViewById<TextView>(R.id.tvBluetoothState)?.text = context.getString(R.string.off)
                requireView().findViewById<TextView>(R.id.tvBluetoothState)?.setTextColor(
                    ContextCompat.getColor(context,
                        R.color.light_gray_v5))
            }
        }
    }

    /**
     * Only collapsed has an effect beyond being stored: it pops fragmentManager's back stack
     * when the activity is a MainActivity, and otherwise only mDrawerState changes.
     */
    private fun changeDrawerState(state: Int) {
        when (state) {
            // Collapsing closes this fragment
            DRAWER_STATE_COLLAPSED -> {
                (activity as? MainActivity)?.fragmentManager?.popBackStack()
            }
        }
        mDrawerState = state
    }

    /**
     * Each row binds one entry of availableDevices; tapping it asks the host to start pairing, and
     * the host answers through didStartPairing.
     */
    inner class AvailableDevicesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return AvailableDeviceViewHolder(inflater.inflate(R.layout.available_device_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return availableDevices.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val deviceViewHolder = (holder as AvailableDeviceViewHolder)
            val device = availableDevices[position]
            deviceViewHolder.bind(device)
            holder.itemView.run {
                setSafeOnClickListener {
                    mListener?.onStartPairing(device)
                }
            }
        }
    }

    /**
     * Keeps no copy: the count and every bind call getPairedDevices again, and a null listener or
     * list yields zero rows.
     */
    inner class PairedDeviceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return PairedDeviceViewHolder(inflater.inflate(R.layout.pair_device_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return mListener?.getPairedDevices()?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips binding if the list became null between getItemCount and this call.
            val list = mListener?.getPairedDevices() ?: return
            val pairViewHolder = (holder as PairedDeviceViewHolder)
            val device = list[position]
            val selectedDevice = mListener?.getSelectedDevice()
            // A row is marked selected only when its address matches the selected device and that
            // device reports on; with no selected device, on == true is false, so nothing is
            // marked.
            pairViewHolder.bind(device, selectedDevice?.deviceAddress == device.id.deviceAddress && selectedDevice?.on == true)
            // Only the status text triggers unpairing, not the whole row; the host later calls
            // didUnpairDevice to refresh.
            holder.itemView.findViewById<TextView>(R.id.tvChangeStatus)
                ?.run {
                    setSafeOnClickListener {
                        mListener?.onUnpair(device.id)
                    }
                }
        }
    }

    /**
     * Only success is handled: the PIN overlay gives way to the success overlay, and both lists
     * refresh because the device moves from available to paired. On failure the PIN overlay stays
     * up.
     */
    fun didPairWithDevice(deviceId: DeviceId, success: Boolean) {
        if (success) {
            requireView().findViewById<TextView>(R.id.tvSuccessDeviceName)
                .text = deviceId.displayName

            requireView().findViewById<RelativeLayout>(R.id.pinLayout).invisible()
            requireView().findViewById<RelativeLayout>(R.id.pinSuccessLayout).show()

            requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)?.adapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rvPairedDevices)?.adapter?.notifyDataSetChanged()
        }
    }

    fun didUnpairDevice() {
        requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rvPairedDevices)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The OK listener is replaced on each pairing so it captures the current deviceId; an empty
     * PIN is ignored rather than sent.
     */
    fun didStartPairing(deviceId: DeviceId) {
        requireView().findViewById<TextView>(R.id.tvPairingDeviceName).text = deviceId.displayName
        requireView().findViewById<RelativeLayout>(R.id.pinLayout).show()

        requireView().findViewById<TextView>(R.id.btnOk).setSafeOnClickListener {
            val pinText = requireView().findViewById<EditText>(R.id.etPin).text
            if (pinText.isNotEmpty()) mListener?.onEnterPin(deviceId, requireView().findViewById<EditText>(R.id.etPin).text.toString())
        }
    }

    /**
     * Changing the value fires onBluetoothChanged, which sends changeBluetoothState back to the
     * host with the same value.
     */
    fun changeBluetoothSwitchState(enable: Boolean) {
        requireView().findViewById<Switch>(R.id.switchBluetooth)?.isChecked = enable
    }

    /**
     * Replaces the list; an empty input clears every available row.
     */
    fun onDiscoveredDevices(devices: List<DeviceId>) {
        availableDevices.clear()
        availableDevices.addAll(devices.toArrayList())
        requireView().findViewById<RecyclerView>(R.id.rvAvailableDevices)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Only the paired list is refreshed, since the selected-row highlight depends on
     * getSelectedDevice and on.
     */
    fun didChangeConnection() {
        requireView().findViewById<RecyclerView>(R.id.rvPairedDevices)?.adapter?.notifyDataSetChanged()
    }
}
