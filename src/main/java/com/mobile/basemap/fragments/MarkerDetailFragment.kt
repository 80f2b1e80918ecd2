/*
 * Shows and edits the detail screen for a single map marker, building on ObjectDetailFragment,
 * whose mBaseMapObject holds the marker that every method here reads through markerWrapper.
 * newInstance packs the marker into the arguments, and onCreate hands it to the base class.
 * onViewCreated then shows the marker's cached weather, or asks the presenter to fetch it.
 * setWeather saves the first result on the marker and upserts it. User actions such as delete,
 * go-to, Google Earth and the wind buttons go to a listener taken from the host in onAttach, which
 * is told to tear down in onDetach.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.fragments.listeners.MarkerDetailFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.whiteTail.IdealWindDirectionView

class MarkerDetailFragment : ObjectDetailFragment() {

	/**
	 * Set in onAttach from the host activity and left null before that; onDetach dereferences it
	 * with !!, so it assumes onAttach has run first.
	 */
	private var mMarkerDetailListener: IListener? = null
	private var weatherAdapter: WeatherAdapter? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (arguments != null) {
			// Passes the marker stored by newInstance under ARG_MARKER to the base class, from
			// which the markerWrapper getter reads it back.
			setObject(arguments?.getParcelable<MarkerWrapper>(ARG_MARKER))
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// When the fragment is being recreated from saved state, it pops itself off the back
		// stack, so a restored detail screen closes instead of showing again.
		if (savedInstanceState != null) {
			activity?.supportFragmentManager?.popBackStack()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return super.onCreateView(inflater, container, savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		tvBlackHeaderLabel?.text = getString(R.string.log_details_formatted, "MARKER")

		val markerWrapper = markerWrapper
		// Cached weather is shown without any network call. Otherwise a fetch is made only when
		// the network is up and the object has both a position and a creation time; if either is
		// missing, the method returns quietly. The creation time is sent as a date string, so the
		// weather asked for is that of the moment the marker was made.
		if (markerWrapper?.weatherObservation != null) {
			setWeather(markerWrapper.weatherObservation)
		} else if (NetworkUtil.getInstance().isNetworkAvailable(context)) {
			val latLng = mBaseMapObject?.latLng ?: return
			val time = mBaseMapObject?.created?.time ?: return
			mPresenter?.getWeather(latLng.latitude, latLng.longitude, TimeUtil.millisecondsToDateString(time))
		}
	}

	/**
	 * Recomputed on every access by casting the base object, so it throws ClassCastException if
	 * the base holds anything other than a MarkerWrapper.
	 */
	private val markerWrapper: MarkerWrapper?
		get() = mBaseMapObject?.let { it as MarkerWrapper }

	override fun updateView() {
		super.updateView()

		// The header icon and button are refreshed only when the marker has a type, but the hunt
		// stand view is set up for any marker.
		markerWrapper?.let {
			markerWrapper?.marker?.markerType?.let { type ->
				loadMarkerTypeIcon(type)
				loadMarkerTypeToButton(type)
			}
			setupHuntStandView()
		}
	}

	override fun onProSubscriptionRequired() {
		mMarkerDetailListener?.onRedirectToSubscriptions()
	}

	override fun onLocationChanged(location: Location?) {
		if (markerWrapper?.marker != null && location != null) {
			val distance = location.distanceTo(markerWrapper!!.marker.location)
			// A distance of exactly zero is skipped, which leaves the last shown text in place.
			// Any other value is formatted and given its unit by UomManager, for example "1.2"
			// followed by the current unit text.
			if (distance != 0f && mTvDistance != null) {
				mTvDistance?.let {
					val formattedDistance = UomManager.getInstance().getDistance(distance.toDouble())
					val distanceUnit = UomManager.getInstance().distanceUnitText
					it.text = "$formattedDistance $distanceUnit"
				}
			}
		}
	}

	/**
	 * Makes the type active globally through MapController and shows its icon. The label text
	 * also comes from the parameter, and it is left as it is when the parameter is null.
	 */
	override fun setMarkerTypeToField(markerType: MarkerType?) {
		MapController.setActiveMarkerType(markerType)
		loadMarkerTypeIconToEditField(markerType)
		if (markerType != null) {
			mTvMarkerTypeChosen?.let {
				it.text = markerType.name
			}
		}
	}

	override fun setMarkerTypeToGlide(markerType: MarkerType?) {
		MapController.setActiveMarkerType(markerType)
		loadMarkerTypeIcon(markerType)
		loadMarkerTypeToButton(markerType)
	}

	private fun loadMarkerTypeIcon(markerType: MarkerType?) {
		if (markerType != null) {
			val markerImgPath = markerType.getImageFilePath(context)
			// CENTER_INSIDE keeps the whole icon visible. DiskCacheStrategy.ALL caches both the
			// source and the resized image. dontAnimate lets a changed type swap the icon at once,
			// with no fade.
			mIvDetailsImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
			context?.let { context ->
				Glide.with(context)
					.load(markerImgPath)
					.apply(RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.dontAnimate())
					.into(mIvDetailsImage)
			}
		}
	}

	private fun loadMarkerTypeIconToEditField(markerType: MarkerType?) {
		if (markerType != null) {
			val markerImgPath = markerType.getImageFilePath(context)
			mIvMarkerTypeIcon?.let { imageView ->
				imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
			}
			// Glide.with(this) ties the load to the fragment's lifecycle, while loadMarkerTypeIcon
			// ties it to the context.
			mIvMarkerTypeIcon?.let { imageView ->
				Glide.with(this)
					.load(markerImgPath)
					.apply(RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.dontAnimate())
					.into(imageView)
			}
		}
	}

	/**
	 * After the base class has filled the log view, this reapplies the marker's type label and
	 * edit-field icon on top of it.
	 */
	override fun setupLogView(activityLog: ActivityLog?) {
		super.setupLogView(activityLog)
		setMarkerTypeUI()
	}

	fun setMarkerTypeUI() {
		// Does nothing when the marker or its type is null.
		val markerType = markerWrapper?.marker?.markerType ?: return
		mTvMarkerTypeChosen?.let {
			it.text = markerWrapper?.marker?.markerType?.name
		}
		loadMarkerTypeIconToEditField(markerWrapper?.marker?.markerType)
	}

	override fun onDeleteClick() {
		mMarkerDetailListener?.onDeleteMarker(markerWrapper)
	}

	override fun onEditMapObjectClick() {
		setupViewEditing()
	}

	override fun onShareMapObjectClick() {
		markerWrapper ?: return
		context ?: return
		// Both guards above return early when the marker or the context is missing, so the !! and
		// requireContext here only run when both exist.
		SocialSharingManager.shareMarker(markerWrapper!!, requireContext())
	}

	override fun onGoTo() {
		if (markerWrapper == null) return
		mMarkerDetailListener?.onGoToMarker(markerWrapper!!)
	}

	override fun onGoogleEarthButtonClick() {
		mMarkerDetailListener?.onGoogleEarthButtonClick(markerWrapper)
	}

	override fun onCancelSaveClick(view: View?) {
		// Reports the type stored on the marker, not any type picked during editing through
		// setMarkerTypeToField; a marker with no type reports nothing.
		if (mBaseMapObject is MarkerWrapper) {
			val markerType = (mBaseMapObject as MarkerWrapper).marker.markerType
			if (markerType != null) {
				mMarkerDetailListener?.onMarkerTypeChanged(markerType)
			}
		}
	}

	override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
		if (weatherFullInfo != null) {
			// Only the first weather result is cached. It is stored on the marker, the marker is
			// flagged with setDirty(1) and then upserted, so later calls only rebind the adapter.
			// The context cast below throws if the host does not implement WeatherInfoListener.
			if (markerWrapper?.weatherObservation == null) {
				// cache
				markerWrapper?.setWeatherObservation(weatherFullInfo)
				markerWrapper?.setDirty(1)
				mPresenter?.upsertServerObject(markerWrapper)
			}
			context?.let { context ->
				weatherAdapter = WeatherAdapter(
					weatherFullInfo,
					context,
					true,
					context as WeatherAdapter.WeatherInfoListener,
					mBaseMapObject
				)
				mRvWeather.adapter = weatherAdapter
			}
		}
	}

	private fun setupHuntStandView() {
		val view = view ?: return
		val markerWrapper = markerWrapper ?: return

		// Set up the ideal wind view
		if (markerWrapper.isTreeStand()) {
			val huntStandLayout: RelativeLayout = view.findViewById<View>(R.id.marker_detail_content_hunt_stand) as RelativeLayout? ?: return
			huntStandLayout.visibility = View.VISIBLE
			val idealWindDirectionView: IdealWindDirectionView? = view.findViewById<View>(R.id.marker_detail_content_hunt_stand_content) as? IdealWindDirectionView
			if (idealWindDirectionView == null) {
				return
			}
			// Without extended data, the view gets the current edit mode and null stand data; with
			// it, the stand data is passed and setEditMode is not called. In both branches, a true
			// hasIdealWindSet sends a wind check with no activity log, and false asks the listener
			// to set an ideal wind.
			if (markerWrapper.getExtendedData() == null) {
				idealWindDirectionView.isEditMode = mEditMode
				idealWindDirectionView.setupUI(null, true, object : IdealWindDirectionView.Listener {
					override fun onCheckWindPressed(hasIdealWindSet: Boolean) {
						if (hasIdealWindSet) {
							mMarkerDetailListener?.onCheckWindPressed(markerWrapper.marker, null)
						} else {
							mMarkerDetailListener?.onSetIdealWindPressed(markerWrapper.marker)
						}
					}
				})
			} else {
				idealWindDirectionView.setupUI(
					markerWrapper.getExtendedData()?.huntStandData,
					true,
					object : IdealWindDirectionView.Listener {
						override fun onCheckWindPressed(hasIdealWindSet: Boolean) {
							if (hasIdealWindSet) {
								mMarkerDetailListener?.onCheckWindPressed(
									markerWrapper.marker,
									null
								)
							} else {
								mMarkerDetailListener?.onSetIdealWindPressed(markerWrapper.marker)
							}
						}
					})
			}
		}
	}

	/**
	 * The follow and unfollow callbacks from the base class have no effect on this screen.
	 */
	override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
	}

	override fun setFollowActivity(activityId: Long) {
	}

	override fun setUnfollowActivity(activityId: Long) {
	}

	override fun onDetach() {
		super.onDetach()
		// Passes the base class's mWillBeDestroyed flag, so the listener can tell a final teardown
		// from a plain detach.
		mMarkerDetailListener!!.tearDownMarkerDetailsFragment(mWillBeDestroyed)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement IFragmentListenerProvider, or this cast throws. The
		// listener is looked up by TAG and the MarkerDetailFragmentListener class, and is then
		// told to set up.
		mMarkerDetailListener =
			(context as IFragmentListenerProvider).getFragmentListener(
				TAG,
				MarkerDetailFragmentListener::class.java
			)
		mMarkerDetailListener?.setupMarkerDetailsFragment()
	}

	/**
	 * The contract the host's listener fulfils; the fragment calls into it for each marker action
	 * and for its setup and teardown.
	 */
	interface IListener {
		fun tearDownObjectDetailFragment()

		fun onEditMarkerClick(marker: MarkerWrapper?)

		fun tearDownMarkerDetailsFragment(willBeDestroyed: Boolean)

		fun setupMarkerDetailsFragment()

		fun onGoToMarker(marker: MarkerWrapper)

		fun onGoogleEarthButtonClick(marker: MarkerWrapper?)

		fun onDeleteMarker(marker: MarkerWrapper?)

		fun onSaveMapObjectClick(marker: MarkerModel?)

		fun onZoomToLocation(latitude: Double, longitude: Double)

		fun getMarker(marker: MarkerModel?): MarkerModel?

		fun onCancelSaveMapObjectClick()

		fun onCheckWindPressed(marker: MarkerModel, activityLog: ActivityLog?)

		fun onSetIdealWindPressed(marker: MarkerModel?)

		fun onMarkerTypeChanged(markerType: MarkerType?)

		fun onRedirectToSubscriptions()

		@Suppress("unused")
		fun onMarkerSave(marker: MarkerModel?)
	}

	/**
	 * These base-class hooks are left without effect for markers.
	 */
	override fun onLocalDeleteCache() {
	}

	override fun onDetailImageClick() {
	}

	override fun onSaveObjectClick(v: View?) {
	}

	override fun onAddLogBaseMapObjectClick() {
	}

	override fun setJournalSetupComplete() {
	}

	override fun onNetworkError(throwable: Throwable) {
	}

	companion object {
		const val TAG: String = "MarkerDetailFragment"
		const val ACTION_MARKER_DETAILS_CHANGED: String = "action_marker_details_changed"
		private const val ARG_MARKER: String = "arg_marker"

		@JvmStatic
		fun newInstance(
			markerWrapper: MarkerWrapper?,
			shouldDefaultEditMode: Boolean,
			isAddingLog: Boolean,
			fromAddScreen: Boolean,
			backToJournal: Boolean
		): MarkerDetailFragment {
			// Of these keys, only ARG_MARKER is read in this class, in onCreate; the four flags
			// are stored under literal string keys.
			val markerDetailFragment = MarkerDetailFragment()
			val args = Bundle()
			args.putParcelable(ARG_MARKER, markerWrapper)
			args.putBoolean("arg_edit_mode", shouldDefaultEditMode)
			args.putBoolean("arg_is_adding_log", isAddingLog)
			args.putBoolean("arg_from_add_screen", fromAddScreen)
			args.putBoolean("arg_back_to_journal", backToJournal)
			markerDetailFragment.arguments = args
			return markerDetailFragment
		}
	}
}
