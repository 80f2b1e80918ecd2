/*
 * Shows a user's biographical profile. It hands the inflated layout to a
 * FragmentBioInfoGraphicalPresenter, feeds that presenter data pulled from the host activity, and
 * passes its button events up to the parent fragment. onAttach casts the host and the parent to
 * the two listener interfaces. onCreateView inflates the layout and injects the data model, and
 * onViewCreated then builds the presenter with that model, so injection always comes before the
 * presenter exists. Each onResume reloads the subscription plans, the friend flag, the profile and
 * the trial text into the presenter.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.viewPresenter.FragmentBioInfoGraphicalPresenter

import javax.inject.Inject

/**
 * A simple [Fragment] subclass.
 * Use the [BiographicalInfoFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class BiographicalInfoFragment : Fragment() {

    /**
     * Read from the arguments in onViewCreated, and stays false when there are no arguments or the
     * key is absent.
     */
    private var mIsFriend: Boolean = false
    private lateinit var mListener: Listener
    @Inject
    lateinit var basemapDataModel: BasemapDataModel
    private lateinit var mFragmentBioInfoGraphicalHolder: FragmentBioInfoGraphicalPresenter
    private var mEditProfileSetupListener: BiographicalInfoFragment.EditProfileSetupListener? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter's rating, edit and upgrade clicks are forwarded unchanged to the parent
        // fragment's listener captured in onAttach.
        mFragmentBioInfoGraphicalHolder = FragmentBioInfoGraphicalPresenter(context, view as ViewGroup, object : FragmentBioInfoGraphicalPresenter.EditUserProfileListener {
            override fun onLaunchRating() {
                mEditProfileSetupListener!!.onLaunchRating()
            }

            override fun onEditProfileClick() {
                mEditProfileSetupListener!!.onEditProfileClick()
            }

            override fun onUpGradeClick() {
                mEditProfileSetupListener!!.onUpGradeClick()
            }
        }, basemapDataModel)
        mIsFriend = arguments?.getBoolean(ARG_IS_FRIEND) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bio_info_graphical, container, false)
        (activity?.applicationContext as BaseMap)
            .netComponent
            .inject(this)
        return view
    }

    fun subscriptionsDataChanged() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener, because any other context makes this cast
        // throw ClassCastException.
        mListener = context as Listener

        // The nullable cast yields null when there is no parent fragment, and it throws when the
        // parent does not implement EditProfileSetupListener.
        mEditProfileSetupListener = parentFragment as EditProfileSetupListener?
    }


    interface Listener {
        fun getProSubscription(): UserSubscriptionPlan?
        fun hasHuntResearch(): UserSubscriptionPlan?
        fun getFreeTrialDaysLeftForDisplayingOnProfile(): String?
        fun getUserProfile(): UserProfile

    }

    override fun onResume() {
        super.onResume()
        // Values are fetched from the host on every resume, so changes made while another screen
        // was in front appear when this one returns.
        mFragmentBioInfoGraphicalHolder.setHasPro(mListener.getProSubscription())
        mFragmentBioInfoGraphicalHolder.setHuntResearchPlan(mListener.hasHuntResearch())
        mFragmentBioInfoGraphicalHolder.setIsFriend(mIsFriend)
        mFragmentBioInfoGraphicalHolder.swapData(mListener.getUserProfile())
        mFragmentBioInfoGraphicalHolder.setFreeTrialStatus(mListener.getFreeTrialDaysLeftForDisplayingOnProfile())

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BiographicalInfoFragment.
     */

    companion object {
        const val ARG_IS_FRIEND = "arg_is_friend"
        const val TAG = "BiographicalInfoFragment"
        /**
         * The flag is stored in the arguments bundle, which the framework keeps across recreation,
         * so onViewCreated can read it back later.
         */
        fun newInstance(isFriend: Boolean) =
            BiographicalInfoFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_FRIEND, isFriend)
                }
            }
    }

    interface EditProfileSetupListener {
        fun onEditProfileClick()

        fun onLaunchRating()

        fun onUpGradeClick()
    }
}
