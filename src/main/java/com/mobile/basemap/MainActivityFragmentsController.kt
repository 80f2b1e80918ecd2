/*
 * Routes the main activity's fragment navigation by opening full-screen, modal and dialog
 * fragments in the activity's containers, and by handing each fragment tag its listener. Each show
 * method first gets the activity through a weak reference and returns quietly if it has been
 * collected. It then clears the bottom-sheet interaction stack, collapses the sheet and sets map
 * controller flags before committing a transaction to the back stack. The listeners are created
 * once per controller, so repeated lookups by tag return the same instance. The global-rescue and
 * app-message methods also require a live, unsaved, online activity with network available.
 */
package com.mobile.basemap

import android.widget.ImageView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.AppMessage
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.ObjectDetailsPresenter
import com.mobile.basemap.dialogs.AppMessageFragmentDialog
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.GlobalRescueActivationFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.fragments.MarkerDetailFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.listeners.MarkerDetailFragmentListener
import com.mobile.basemap.listeners.ActivityLogFragmentListener
import com.mobile.basemap.listeners.BaseLinkFragmentListener
import com.mobile.basemap.listeners.GearDropFragmentListener
import com.mobile.basemap.listeners.MapControllerListener
import com.mobile.basemap.listeners.OfflineMapsFragmentListener
import com.mobile.basemap.listeners.RemoteMarkerFragmentListener
import com.mobile.basemap.listeners.SavedContentFragmentListener
import com.mobile.basemap.listeners.TrackingFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.whiteTail.CheckWindFragment
import com.mobile.basemap.whiteTail.CheckWindFragmentListener
import com.mobile.basemap.whiteTail.SetIdealWindFragment
import com.mobile.basemap.whiteTail.SetIdealWindFragmentListener

import java.lang.ref.WeakReference

class MainActivityFragmentsController constructor(val activity: MainActivity) :
    IFragmentListenerProvider {
    /**
     * Every show method reads the activity through this reference, so a call made after the
     * activity is collected does nothing.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

    /**
     * Set when the rescue fragment is shown; while it is non-null,
     * showGlobalRescueActivationDialog will not show another one.
     */
    private var globalRescueActivationFragment: GlobalRescueActivationFragment? = null
    /**
     * Set while a message dialog is shown and cleared when it is destroyed; while it is non-null,
     * both showGlobalRescueActivationDialog and showAppMessageDialog skip showing anything.
     */
    private var appMessageDialog: AppMessageFragmentDialog? = null

    // Fragment Listeners
    private val checkWindFragmentListener = CheckWindFragmentListener(activity)
    private val markerDetailFragmentListener =
        MarkerDetailFragmentListener(activity)
    private val setIdealWindFragmentListener =
        SetIdealWindFragmentListener(activity)
    private val offlineMapsFragmentListener =
        OfflineMapsFragmentListener(activity)
    private val savedContentFragmentListener =
        SavedContentFragmentListener(activity)
    private val activityLogFragmentListener = ActivityLogFragmentListener(activity)
    private val gearDropFragmentListener = GearDropFragmentListener(activity)
    /**
     * Public, and unlike the other listeners it has no tag in getFragmentListener, so callers
     * reach it only through this property.
     */
    val mapControllerListener = MapControllerListener(activity)
    private val trackingFragmentListener = TrackingFragmentListener(activity)
    private val baseLinkFragmentListener = BaseLinkFragmentListener(activity)
    private val remoteMarkerFragmentListener = RemoteMarkerFragmentListener(activity)

    /**
     * Picks the listener by tag alone and ignores clazz. The cast to T is unchecked, so a
     * mismatched T fails with ClassCastException where the caller uses the result. An unknown tag
     * throws IllegalStateException. Both offline-map tags share one listener.
     */
    override fun <T : IFragmentListener> getFragmentListener(fragmentTag: String, clazz: Class<T>): T {
        return when (fragmentTag) {
            "checkWindFragment" -> checkWindFragmentListener as T
            "MarkerDetailFragment" -> markerDetailFragmentListener as T
            "SetIdealWindFragment" -> setIdealWindFragmentListener as T
            "OfflineMapsFragment", "LegacyOfflineMapsFragment" -> offlineMapsFragmentListener as T
            "GlobalDataFragment" -> savedContentFragmentListener as T
            // Keyed by the fragment's TAG constant rather than a literal, so the lookup matches
            // whatever tag that fragment reports.
            ActivityLogFragment.TAG -> activityLogFragmentListener as T
            "GearDropFragment" -> gearDropFragmentListener as T
            "TrackingFragment" -> trackingFragmentListener as T
            "BaseLinkFragment" -> baseLinkFragmentListener as T
            "RemoteMarkerFragment" -> remoteMarkerFragmentListener as T
            else -> throw IllegalStateException("Unsupported fragment listener for fragment tag: $fragmentTag")
        }
    }

    /**
     * Sets the wind-check flag on MapController before the transaction. The name
     * "checkWindFragment" is used for both the fragment tag and the back stack entry, and it
     * matches the key in getFragmentListener.
     */
    fun setCheckWindFragment(markerModel: MarkerModel? = null, activityLog: ActivityLog? = null, forcePlace: Boolean = false) {
        val activity = activityRef.get() ?: return
        activity.bottomSheetInteractionStack?.clear()
        activity.bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
        MapController.setWindCheckShown(true)

        activity.fragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
            ?.replace(
                R.id.flFullScreenFragmentContainer,
                CheckWindFragment.newInstance(
                    markerModel,
                    activityLog,
                    forcePlace = forcePlace
                ),
                "checkWindFragment"
            )
            ?.addToBackStack("checkWindFragment")
            ?.commit()
    }

    /**
     * Opens the add-marker screen after dropping any active marker and resetting the sheet, the
     * FAB menu and the search bar.
     */
    fun setAddMarkerFragment(
        shouldDisplayDoneButton: Boolean,
        fromJournal: Boolean,
        usageFilter: Int?,
        deviceData: DeviceData?
    ) {
        val activity = activityRef.get() ?: return
        activity.activeMarkerWrapper = null
        activity.bottomSheetInteractionStack?.clear()
        activity.bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
        activity.hideFabMenu(false, false)
        activity.showSearchBarView(eligible = true, animate = false)

        // A null filter skips this. The compass is hidden and map rotation is turned off only when
        // hasFlag(usageFilter, 2) holds.
        if (usageFilter != null && usageFilter.hasFlag(2)) {
            activity.findViewById<ImageView>(R.id.ivCompass).gone()
            MapController.allowRotation(false)
        }

        // The back stack entry has no name, so it is removed by a back press or a plain
        // popBackStack, not by name.
        activity.fragmentManager?.beginTransaction()
            ?.replace(
                R.id.flFullScreenFragmentContainer,
                AddMarkerFragment.newInstance(
                    shouldDisplayUpgradeButton = activity.shouldDisplayUpgradeButton(),
                    shouldDisplayDoneButton = shouldDisplayDoneButton,
                    fromJournal = fromJournal,
                    usageFilter = usageFilter,
                    deviceData = deviceData
                ),
                "addMarkerFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    fun showMarkerDetailFragment(
        mw: MarkerWrapper?,
        editMode: Boolean,
        isAddingLog: Boolean,
        fromAddScreen: Boolean,
        backToJournal: Boolean
    ) {
        // Runs before the activity check, so location lock is released even when the method then
        // returns early.
        MapController.lockOnMyLocation(false)
        val activity = activityRef.get() ?: return
        // Committing a transaction after the state is saved throws IllegalStateException, so the
        // method stops here in that case.
        if (activity.mSavedState || !activity.isActivityLive()) return

        activity.bottomSheetInteractionStack?.clear()
        activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        activity.bottomFragmentHeight = -1
        // Pops the top back stack entry even when mw is null, so a null wrapper only closes the
        // current screen.
        activity.fragmentManager?.popBackStack()

        if (mw != null) {
            activity.activeMarkerWrapper = mw
            MapController.setActiveMarkerType(activity.activeMarkerWrapper?.marker?.markerType)
            val fragment = MarkerDetailFragment.newInstance(
                mw,
                editMode,
                isAddingLog,
                fromAddScreen,
                backToJournal
            )
            // When a profile container is present, one more entry is popped and the fragment is
            // marked as opened from the profile.
            if ((activity.fragmentManager?.findFragmentByTag("ProfileFragmentContainer") as ProfileFragmentContainer?) != null) {
                activity.fragmentManager?.popBackStack()
                fragment.isFromProfile = true
            }

            // The presenter is built from the data model and the new fragment; no reference to it
            // is kept here.
            ObjectDetailsPresenter(
                activity.mDataModel,
                fragment
            )

            (activity.fragmentManager?.findFragmentById(R.id.flFullScreenFragmentContainer) as? AddMarkerFragment)?.willShowMarkerDetail =
                true

            // Goes into the modal container, not the full-screen one, so an AddMarkerFragment
            // underneath stays in place with willShowMarkerDetail set above.
            activity.fragmentManager?.beginTransaction()
                ?.replace(R.id.flModalFragmentContainer, fragment, "MarkerDetailFragment")
                ?.addToBackStack("MarkerDetailFragment")
                ?.commit()
        }
    }

    /**
     * Forwards to the shared marker-detail listener, so saves from here and from the detail
     * fragment take the same path.
     */
    fun onMarkerSave(markerModel: MarkerModel) {
        markerDetailFragmentListener.onMarkerSave(markerModel)
    }

    /**
     * Sets map padding and unlocks location before centering on the marker at default zoom, then
     * opens the ideal-wind screen full screen.
     */
    fun showSetIdealWindFragment(markerModel: MarkerModel) {
        val activity = activityRef.get() ?: return
        MapController.setMapPadding()
        MapController.lockOnMyLocation(false)
        MapController.centerCameraOnLocationDefaultZoom(
            LatLng(markerModel.latitude, markerModel.longitude), false
        )
        activity.bottomSheetInteractionStack?.clear()
        activity.bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
        activity.fragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
            ?.replace(
                R.id.flFullScreenFragmentContainer,
                SetIdealWindFragment.newInstance(markerModel),
                "SetIdealWindFragment"
            )
            ?.addToBackStack("SetIdealWindFragment")
            ?.commit()
    }

    /**
     * Delegates to the offline-maps listener, which also serves both offline-map tags.
     */
    fun setOfflineCacheCreationFragment() {
        offlineMapsFragmentListener.startCacheCreationFragment()
    }

    fun onGoogleEarthButtonClick(marker: MarkerWrapper?) {
        markerDetailFragmentListener.onGoogleEarthButtonClick(marker)
    }

    /**
     * Shows the rescue activation screen only once per controller. It runs only if the activity is
     * alive, not finishing, not saved, in online map mode and has network, and if no app message
     * dialog is tracked.
     */
    fun showGlobalRescueActivationDialog() {
        val activity = activityRef.get()
        if (activity != null && !activity.isSavedState() && !activity.isFinishing &&
            activity.isActivityLive() && activity.isOnlineMapMode() &&
            NetworkUtil.getInstance().isNetworkAvailable(activity) &&
            globalRescueActivationFragment == null && appMessageDialog == null
        ) {
            // Stored before the commit, so a second call made before the transaction runs is still
            // refused by the null check.
            globalRescueActivationFragment = GlobalRescueActivationFragment.newInstance()
            globalRescueActivationFragment?.listener = (
                MainActivityFragmentsControllerShowGlobalRescueActivationDialogListener(
                    activity
                )
            )
            // The non-null assertion holds because the field was assigned just above on the same
            // path.
            activity.fragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
                ?.replace(
                    R.id.flFullScreenFragmentContainer,
                    globalRescueActivationFragment!!,
                    "GlobalRescueActivationFragment"
                )
                ?.addToBackStack("GlobalRescueActivationFragment")
                ?.commit()
        }
    }

    /**
     * Uses the same activity and network checks as the rescue screen, but does not look at
     * globalRescueActivationFragment. The message is shown through a dialog's show() under its TAG
     * instead of replacing a container.
     */
    fun showAppMessageDialog(appMessage: AppMessage) {
        val activity = activityRef.get()
        if (activity != null && !activity.isSavedState() && !activity.isFinishing &&
            activity.isActivityLive() && activity.isOnlineMapMode() &&
            NetworkUtil.getInstance().isNetworkAvailable(activity) && appMessageDialog == null
        ) {
            val manager = activity.fragmentManager
            manager?.let {
                appMessageDialog = AppMessageFragmentDialog.instance(
                    appMessage.id, appMessage.imageUrl, appMessage.buttonLink, appMessage.buttonText
                )
                appMessageDialog?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) appMessageDialog = null
                })
                appMessageDialog?.show(it, AppMessageFragmentDialog.TAG)
            }

        }
    }
}
