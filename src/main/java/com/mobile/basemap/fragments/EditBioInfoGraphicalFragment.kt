/*
 * Shows an editor for a user profile, drawn by a FragmentEditBioInfoGraphicalPresenter, and acts
 * as the bridge between that presenter and the parent fragment. onCreate reads the profile and a
 * flag from the arguments set by newInstance, and onCreateView hands both to the presenter. The
 * parent fragment is cast to IListener in onAttach; it supplies the list of states and receives
 * save, discard and password-edit events. A discard first goes through a
 * BaseMapConfirmationDialog, and a "yes" comes back through onConfirmationYes. When the profile
 * has no stateId, a background thread reverse-geocodes the last known location and posts the state
 * name to the presenter on the UI thread.
 */
package com.mobile.basemap.fragments

import android.content.Context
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
import com.mobile.basemap.datamodel.viewPresenter.FragmentEditBioInfoGraphicalPresenter
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog
import java.io.IOException
import java.util.Locale

class EditBioInfoGraphicalFragment : Fragment(), BaseMapConfirmationDialog.Listener {

    private var mListener: IListener? = null
    private var mViewPresenter: FragmentEditBioInfoGraphicalPresenter? = null

    private var mUserProfile: UserProfile? = null
    /**
     * Stays null when the fragment has no arguments bundle; otherwise it is the stored flag, or
     * false if the key was never put.
     */
    private var mFromGlobalRescue: Boolean? = null

    interface IListener {
        fun onUpdateProfile(userProfile: UserProfile)
        fun onDiscardChangesClick()
        fun onEditPasswordClick()
        fun getStates(): List<State>?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUserProfile = arguments?.getParcelable(ARG_PROFILE)
        mFromGlobalRescue = arguments?.getBoolean(ARG_FROM_GLOBAL_RESCUE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attached context no presenter is built and the fragment has no view.
        context ?: return null

        mViewPresenter = FragmentEditBioInfoGraphicalPresenter(context!!, container, object : FragmentEditBioInfoGraphicalPresenter.OnSaveUserProfileListener {
            override fun onEditPasswordClick() {
                mListener?.onEditPasswordClick()
            }

            override fun onDiscardButtonClick() {
                val fragmentManager = fragmentManager ?: return

                val fragment =
                        BaseMapConfirmationDialog.newInstance(
                                4102, getString(R.string.discard_warning),
                                getString(R.string.discard_changes_description),
                                getString(R.string.cancel),
                                getString(R.string.yes_discard)
                        )

                // Makes this fragment the dialog's target so the dialog can reach the
                // BaseMapConfirmationDialog.Listener this class implements.
                fragment.setTargetFragment(this@EditBioInfoGraphicalFragment, 0)
                fragment.show(fragmentManager, "BaseMapConfirmationDialog")
            }

            override fun onUserProfileSaveClick(userProfile: UserProfile?) {
                // A null profile from the presenter is dropped and never reaches the parent.
                userProfile?.let { mListener?.onUpdateProfile(userProfile) }
            }
        }, mFromGlobalRescue)

        // mListener is already set here because onAttach runs before onCreateView; the step is
        // skipped if there is no listener or it returns no states.
        mListener?.getStates()?.let { states -> mViewPresenter?.setStates(states) }
        mViewPresenter?.swapData(mUserProfile)

        loadStateIfNotPresent()

        return mViewPresenter?.view
    }

    private fun loadStateIfNotPresent() {
        // A missing profile also counts as having no stateId, so a null profile still triggers the
        // lookup.
        if (mUserProfile?.stateId == null) {
            val geocoder = Geocoder(context, Locale.getDefault())
            val location = BaseMapLocationService.lastKnownLocation
            if (location != null) {
                // Geocoder.getFromLocation blocks, so it runs off the main thread; the presenter
                // is updated through runOnUiThread, and the result is dropped if the activity is
                // gone by then.
                Thread {
                    try {
                        val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        if (addresses != null && addresses.size > 0) {
                            // Only the first match is requested; its adminArea (for example a
                            // state or province name) may be null and is passed on as is.
                            val state = addresses[0].adminArea
                            activity?.runOnUiThread { mViewPresenter?.setState(state) }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }.start()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent that does not implement IListener makes this cast throw, while having no parent
        // leaves mListener null.
        mListener = parentFragment as IListener?
    }

    override fun onConfirmationYes() {
        mListener?.onDiscardChangesClick()
    }

    /**
     * Declining leaves the edits untouched.
     */
    override fun onConfirmationNo() {
    }

    companion object {
        val TAG = "EditBioInfoGraphicalFragment"
        private val ARG_PROFILE = "arg_profile"
        private val ARG_FROM_GLOBAL_RESCUE = "arg_from_global_rescue"

        /**
         * The profile may be null, in which case the fragment starts with no profile and tries the
         * location lookup.
         */
        fun newInstance(profile: UserProfile?, fromGlobalRescue: Boolean): EditBioInfoGraphicalFragment {
            val fragment = EditBioInfoGraphicalFragment()
            val args = Bundle()
            args.putParcelable(ARG_PROFILE, profile)
            args.putBoolean(ARG_FROM_GLOBAL_RESCUE, fromGlobalRescue)
            fragment.arguments = args
            return fragment
        }
    }

}
