/*
 * Shows a detail panel for one gear drop marker, with its name, coordinates, elevation, creation
 * time, type icon and distance from the device. newInstance packs the marker and its gear drop
 * into the arguments, and onCreate reads them back before onCreateView fills the views. The
 * hosting activity must implement Listener: it is told when the panel is set up and torn down, and
 * it receives the marker when the user picks Move. The elevation lookup runs as an Rx stream held
 * in disposables until detach. Distance is filled once from the last known fix and then refreshed
 * by local location broadcasts while the fragment is resumed.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.IRelocateServerObject
import com.mobile.basemap.isInWinnerPeriod
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.jvm.JvmStatic

@Suppress("CheckResult")
class GearDropMarkerDetailFragment : Fragment(), View.OnClickListener {

	/**
	 * Holds the elevation subscription so that onDetach can cancel it if it is still pending.
	 */
	private val disposables = CompositeDisposable()
	private var gearDropMarker: GearDropMarkerModel? = null
	/**
	 * When this is set, it decides whether the Move button starts a relocation or only shows a
	 * toast.
	 */
	private var gearDropMarkerModel: GearDropModel? = null

	private lateinit var mListener: Listener
	/**
	 * Passed to the listener on teardown; it is set to false only when the user picks Move.
	 */
	private var showMainFab = true
	@Inject
	internal lateinit var basemapDataModel: BasemapDataModel

	private var mFusedLocationClient: FusedLocationProviderClient? = null

	private lateinit var root: View


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		(context?.applicationContext as BaseMap).netComponent?.inject(this)

		// Both values stay null without arguments, and onCreateView then leaves every field at its
		// layout default.
		if (arguments != null) {
			gearDropMarker = requireArguments().getParcelable(EXTRA_CACHED_GEAR_DROP_MARKER)
			gearDropMarkerModel = requireArguments().getParcelable(EXTRA_CACHED_GEAR_DROP)
		}
	}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root =
            inflater.inflate(R.layout.fragment_gear_drop_marker_detail, container, false)


        // The location client, texts, elevation, distance and icon are set up only when a marker
        // was passed in.
        gearDropMarker?.let { marker ->


            (requireContext().let { context ->
                LocationServices.getFusedLocationProviderClient(
                    context
                )
            }).let {
                mFusedLocationClient = it
            }

            root.findViewById<TextView>(R.id.tvName).text = marker.name

            root.findViewById<TextView>(R.id.tvLocationValue).text = marker.latLngText

            loadElevation(marker.latitude, marker.longitude)

            // Needs mFusedLocationClient, which is assigned just above, so this call must stay
            // after that assignment.
            computeAndSetDistance()

            loadMarkerTypeIcon()

            root.findViewById<TextView>(R.id.tvDateTimeForDisplayReadOnly).text =
                TimeUtil.formattedLocalDateTimeForGearDropMarker(marker.created)


            root.findViewById<Button>(R.id.btnMove).setOnClickListener(this)
        }

        // Runs after the marker block, so its listener replaces the Move listener set there for
        // the same button.
        gearDropMarkerModel?.let { gearDrop ->

            if (gearDrop.isInWinnerPeriod()) {
                // While the drop is in its winner period, Move only shows a toast and never
                // reaches onClick.
                root.findViewById<Button>(R.id.btnMove).setOnClickListener {
                    context?.let { context ->
						BaseMapToast.makeText(
							context, getString(R.string.gear_drop_has_ended), Toast.LENGTH_SHORT
						)
                    }
                }
            } else {
                root.findViewById<Button>(R.id.btnMove).setOnClickListener(this)
            }
        }

		root.findViewById<Button>(R.id.btnClose).setOnClickListener(this)

        root.findViewById<ImageView>(R.id.ivCloseX).setOnClickListener(this)


        return root
    }

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Throws ClassCastException if the host context does not implement Listener.
		mListener = context as Listener
		mListener.onSetupGearDropMarkerDetailFragment()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// A fragment restored from saved state removes itself from the back stack instead of
		// showing again.
		if (savedInstanceState != null) {
			activity?.supportFragmentManager?.popBackStack()
		}
	}


	override fun onDetach() {
		super.onDetach()
		// Teardown runs here even after a close click has already reported it, so the listener can
		// receive it twice.
		mListener.onTearDownGearDropMarkerDetailFragment(showMainFab)
		disposables.clear()
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.btnClose, R.id.ivCloseX -> {
				mListener.onTearDownGearDropMarkerDetailFragment(showMainFab)
				activity?.supportFragmentManager?.popBackStack()
			}
			R.id.btnMove -> {
				// Cleared before the pop so that the teardown reported on detach also carries
				// false.
				showMainFab = false
				// Turns off map clicks before the listener is handed the marker to relocate.
				MapController.setClickEnabled(false)
				activity?.supportFragmentManager?.popBackStack()
                gearDropMarker?.let { mListener.onChangeRelocateServerObjectLocation(it) }
			}
			else -> {
			}
		}
	}

	fun loadMarkerTypeIcon() {
        gearDropMarker?.let {
            // If the data model has no gear drop for this id, the image keeps its layout default.
            basemapDataModel.getGearDrop(it.gearDropId)?.let { gearDrop ->
                root.findViewById<ImageView>(R.id.ivDetailsImage).scaleType =
                    ImageView.ScaleType.CENTER_INSIDE

                // The blank marker icon covers both the loading state and any failed load of
                // markerIconUrl.
                val options = RequestOptions()
                    .placeholder(R.drawable.ic_geardropmarker_blank)
                    .error(R.drawable.ic_geardropmarker_blank)

                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()

                Glide.with(this).load(gearDrop.markerIconUrl).apply(options)
                    .error(Glide.with(this).load(R.drawable.ic_geardropmarker_blank))
                    .into(root.findViewById<ImageView>(R.id.ivDetailsImage))
            }
        }

	}

	/**
	 * Fetches on the io scheduler and writes the text on the main thread; on an error it only logs
	 * the message and leaves the text as it was.
	 */
	fun loadElevation(latitude: Double, longitude: Double) {
		val stream = basemapDataModel.getElevation(latitude, longitude)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({
				root.findViewById<TextView>(R.id.tvElevationValue).text =
					GpsUtils.getElevationString(it)
			}, {
				LogUtil.d(it.message)
			})
		disposables.add(stream)
	}

	fun getLocation(): Location? {
		// Returns null when there is no marker; otherwise a Location built only from the marker's
		// coordinates.
		return gearDropMarker?.let { marker ->
			Location("").also {
				it.latitude = marker.latitude
				it.longitude = marker.longitude
			}
		}

	}

	interface Listener {

		fun onSetupGearDropMarkerDetailFragment()

		fun onTearDownGearDropMarkerDetailFragment(showMainFab: Boolean)

		fun onChangeRelocateServerObjectLocation(relocateServerObject: IRelocateServerObject?)
	}

	private fun computeAndSetDistance() {
		// Returns early only when neither fine nor coarse location is granted; with no context,
		// the check is skipped.
		context?.let { context ->
			if (ActivityCompat.checkSelfPermission(
                    context,
					Manifest.permission.ACCESS_FINE_LOCATION
				) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_COARSE_LOCATION
				) != PackageManager.PERMISSION_GRANTED
			) {
				return
			}
		}
        // If the fused client reports no fix, the service's last known location is used instead.
        mFusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
            val lastKnownLocation = location ?: BaseMapLocationService.lastKnownLocation

            // A fix at exactly 0.0 latitude or longitude counts as unknown, so for example (0.0,
            // 12.5) shows the unknown-location text.
            if (getLocation() != null && lastKnownLocation != null && lastKnownLocation.latitude != 0.0 && lastKnownLocation.longitude != 0.0) {


                // distanceTo returns meters, and UomManager formats that value in its current
                // unit.
                val distance = getLocation()!!.distanceTo(lastKnownLocation)
                // An exact 0f shows a literal "0" followed by the unit text, without going through
                // getDistance.
                if (distance != 0f) {
					root.findViewById<TextView>(R.id.tvDistanceValue).text =
						"${UomManager.getInstance().getDistance(distance.toDouble())} ${UomManager.getInstance().getDistanceUnitText()}"
				} else {
					root.findViewById<TextView>(R.id.tvDistanceValue).text =
						"0 ${UomManager.getInstance().getDistanceUnitText()}"
				}
			} else {
                root.findViewById<TextView>(R.id.tvDistanceValue).setText(R.string.unknown_location)
            }
        }
    }

	fun onLocationChanged(location: Location) {
		if (getLocation() != null) {
			val distance = location.distanceTo(getLocation())
			// Unlike the first fill, a distance of exactly 0f leaves the previous text in place.
			if (distance != 0f) {
				root.findViewById<TextView>(R.id.tvDistanceValue).text =
					"${UomManager.getInstance().getDistance(distance.toDouble())} ${UomManager.getInstance().getDistanceUnitText()}"
			}
		}
	}

	private val mLocationBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val action = intent.action
			// The action and extra keys must match what the location sender puts into its
			// broadcast.
			if (action == "action_location_update") {
				val location: Location? =
					intent.getParcelableExtra("arg_location")
				location?.let {
					onLocationChanged(location)
				}

			}
		}
	}

	override fun onResume() {
		super.onResume()

		// broadcast receiver for FusedLocationApi updates
		val mLocationIntentFilter = IntentFilter("action_location_update")
		context?.let {
			LocalBroadcastManager.getInstance(it).registerReceiver(
				mLocationBroadcastReceiver,
				mLocationIntentFilter
			)
		}
	}

	override fun onPause() {
		super.onPause()
		activity?.let {
			LocalBroadcastManager.getInstance(it)
				.unregisterReceiver(mLocationBroadcastReceiver)
		}
	}

	companion object {
		const val TAG = "GearDropMarkerDetailFragment"
		const val EXTRA_CACHED_GEAR_DROP_MARKER = "extra_cached_gear_drop_marker"
		const val EXTRA_CACHED_GEAR_DROP = "extra_cached_gear_drop"

		@JvmStatic
		fun newInstance(gearDropMarker: GearDropMarkerModel, gearDropCache: GearDropModel) =
			GearDropMarkerDetailFragment().apply {
				arguments = bundleOf(
					Pair(
						EXTRA_CACHED_GEAR_DROP_MARKER,
						gearDropMarker
					),

					Pair(EXTRA_CACHED_GEAR_DROP, gearDropCache)
				)

			}
	}
}
