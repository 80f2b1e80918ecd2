/*
 * Shows a dialog where the user picks a privacy value for an activity log entry, starting from the
 * values that newInstance puts in the arguments. onCreate reads the starting privacy and object
 * type. onViewCreated passes them to FragmentPrivacySettingsPresenter with a callback object. That
 * callback keeps mSelectedPrivacy current and forwards each change and the final save to the
 * optional UpdatePrivacyUIListener. Save and cancel both close the dialog, but only save reports
 * the value.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.viewPresenter.FragmentPrivacySettingsPresenter

class PrivacySettingsFragment : DialogFragment() {

    /**
     * Latest privacy ID. It starts from the argument and every setPrivacy callback overwrites it,
     * so savePrivacy reports the last value the presenter sent.
     */
    private var mSelectedPrivacy: Int = 0
    private var mActivityLogType: Int = 0
    /**
     * Optional. While it is null, selections and saves change only this fragment's state, and the
     * dialog still closes.
     */
    private var mListener: UpdatePrivacyUIListener? = null

    /**
     * Created only in onViewCreated, so it stays null until the view exists.
     */
    var mFragmentPrivacySettingsPresenter: FragmentPrivacySettingsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // The Elvis fallback covers null arguments, and getInt itself returns 0 for a missing
            // key.
            mSelectedPrivacy = arguments?.getInt(ARG_INIT_PRIVACY) ?: 0
            mActivityLogType = arguments?.getInt(ARG_INIT_OBJECT_TYPE) ?: 0
        }

        // Set in onCreate so the theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.privacy_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mFragmentPrivacySettingsPresenter = FragmentPrivacySettingsPresenter(
            activity,
            view as ViewGroup,
            mSelectedPrivacy,
            mActivityLogType,
            object : FragmentPrivacySettingsPresenter.SetPrivacyListener {
                // Called on every selection change, so the listener can update its UI before the
                // user saves.
                override fun setPrivacy(privacyID: Int) {
                    mSelectedPrivacy = privacyID

                    if (mListener != null) {
                        mListener?.setPrivacyUI(privacyID)
                    }
                }

                // Reports the stored selection, not a value read from the presenter, and then
                // closes the dialog.
                override fun savePrivacy() {
                    if (mListener != null) {
                        mListener?.savePrivacy(mSelectedPrivacy)
                    }
                    dismiss()
                }

                // Closes without calling the listener, so updates already sent through
                // setPrivacyUI are not undone here.
                override fun cancelPrivacy() {
                    dismiss()
                }
            }
        )
    }

    fun setListener(listener: UpdatePrivacyUIListener?) {
        mListener = listener
    }

    interface UpdatePrivacyUIListener {
        fun setPrivacyUI(privacyID: Int)

        fun savePrivacy(mSelectedPrivacy: Int)
    }

    companion object {
        const val TAG = "PrivacySettingsFragment"

        private const val ARG_INIT_PRIVACY = "init_privacy"
        private const val ARG_INIT_OBJECT_TYPE = "object_type"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PrivacySettingsFragment.
         */
        fun newInstance(selectedPrivacy: Int, activityLogType: Int): PrivacySettingsFragment {
            // The values go into the arguments Bundle so onCreate can read them back, including
            // after the system recreates the fragment.
            val fragment = PrivacySettingsFragment()
            val args = Bundle()
            args.putInt(ARG_INIT_PRIVACY, selectedPrivacy)
            args.putInt(ARG_INIT_OBJECT_TYPE, activityLogType)
            fragment.arguments = args
            return fragment
        }
    }

}
