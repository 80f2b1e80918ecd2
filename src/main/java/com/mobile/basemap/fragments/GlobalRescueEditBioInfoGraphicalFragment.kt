/*
 * Hosts a profile-editing screen whose view is built and driven by a presenter. The fragment reads
 * the profile and a flag from its arguments, connects the presenter's save and discard callbacks
 * to a parent-fragment listener, and fills in a missing state by reverse-geocoding the last known
 * location. A discard request goes through a confirmation dialog that has this fragment as its
 * target, so only a "yes" answer reaches the parent.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mobile.basemap.R
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewPresenter.GlobalRescueFragmentEditBioInfoGraphicalPresenter
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog

import java.io.IOException
import java.util.Locale

class GlobalRescueEditBioInfoGraphicalFragment : Fragment(), BaseMapConfirmationDialog.Listener {

    private var mFromGlobalRescue: Boolean? = null
    private var mListener: IListener? = null
    private var mUserProfile: UserProfile? = null
    private var mViewPresenter: GlobalRescueFragmentEditBioInfoGraphicalPresenter? = null

    companion object {
        val TAG = "GlobalRescueEditBioInfoGraphicalFragment"
        private const val ARG_PROFILE = "arg_profile"
        private const val ARG_FROM_GLOBAL_RESCUE = "arg_from_global_rescue"

        /**
         * Packs the profile as a Parcelable along with the flag; onCreate reads both back, so
         * create the fragment through this factory and not the bare constructor.
         */
        fun newInstance(userProfile: UserProfile?, fromGlobalRescue: Boolean): GlobalRescueEditBioInfoGraphicalFragment {
            val fragment = GlobalRescueEditBioInfoGraphicalFragment()
            val args = Bundle().apply {
                putParcelable(ARG_PROFILE, userProfile)
                putBoolean(ARG_FROM_GLOBAL_RESCUE, fromGlobalRescue)
            }

            fragment.arguments = args

            return fragment

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both fields stay null, and the presenter then gets a null flag rather
        // than false.
        mUserProfile = this.arguments?.getParcelable(ARG_PROFILE)
        mFromGlobalRescue = this.arguments?.getBoolean(ARG_FROM_GLOBAL_RESCUE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when the fragment is not attached, which keeps requireContext below from
        // throwing.
        if (context == null) {
            return null
        }
        val myContext: Context = requireContext()
        mViewPresenter = GlobalRescueFragmentEditBioInfoGraphicalPresenter(
            myContext,
            container,
            object : GlobalRescueFragmentEditBioInfoGraphicalPresenter.OnSaveUserProfileListener {
                override fun onUserProfileSaveClick(userProfile: UserProfile?) {
                    // Null profiles from the presenter are dropped, so the parent's
                    // onUpdateProfile always receives a non-null profile.
                    if (userProfile != null) {
                        mListener?.onUpdateProfile(userProfile)
                    }
                }

                override fun onDiscardButtonClick() {
                    // When fragmentManager is null, for example while the fragment is detached, no
                    // dialog is shown and the tap is lost.
                    fragmentManager?.let {
                        BaseMapConfirmationDialog.newInstance(
                            4102, getString(R.string.discard_warning),
                            getString(R.string.discard_changes_description), getString(R.string.cancel), getString(R.string.yes_discard)).apply {
                            // Setting this fragment as the target is what sends the dialog's
                            // answer to onConfirmationYes or onConfirmationNo below.
                            setTargetFragment(this@GlobalRescueEditBioInfoGraphicalFragment, 0)
                            show(it, "BaseMapConfirmationDialog")
                        }
                    }
                }
            }, mFromGlobalRescue
        )

        // The listener comes from onAttach, which runs before this; if the parent returns null,
        // setStates is never called.
        mListener?.getStates()?.let {
            mViewPresenter?.setStates(it)
        }

        mViewPresenter?.swapData(mUserProfile)
        // Runs after swapData, so a geocoded state is applied on top of the profile's own data.
        loadStateIfNotPresent()

        return mViewPresenter?.view
    }

    /**
     * Loads user profile state by Geolocation if state info not present.
     */
    private fun loadStateIfNotPresent(){
        // A null profile also counts as missing, because the safe call yields null.
        if(mUserProfile?.stateId == null){
            //Get state
            val geocoder: Geocoder = Geocoder(requireContext(), Locale.getDefault())

            // If there is no known location, nothing happens and the state stays unset.
            val location = BaseMapLocationService.lastKnownLocation

            location?.let { lastLocation ->
                try {
                    // Asks for at most one result and passes the first address's adminArea, the
                    // top administrative region, to the presenter.
                    val addresses: List<Address>? = geocoder.getFromLocation(lastLocation.latitude, lastLocation.longitude, 1)

                    if(addresses != null) {
                        if(addresses.size > 0) {
                            val address: Address = addresses[0]

                            mViewPresenter?.setState(address.adminArea)
                        }
                    }
                } catch (e: IOException) {
                    // Geocoder I/O failures are only printed, and the state stays unset.
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement IListener or the cast throws; with no parent, the
        // listener is null and every callback is skipped.
        mListener = parentFragment as IListener?
    }

    override fun onConfirmationYes() {
        mListener?.onDiscardChangesClick()
    }

    override fun onConfirmationNo() {}

    /**
     * Implemented by the parent fragment, which also supplies the state list.
     */
    interface IListener {
        fun onDiscardChangesClick()

        fun onUpdateProfile(userProfile: UserProfile)

        fun getStates(): List<State>?
    }

}
