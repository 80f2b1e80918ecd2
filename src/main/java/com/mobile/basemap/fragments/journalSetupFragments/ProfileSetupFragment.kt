/*
 * Shows a profile-setup screen whose only action, the Next button, is passed to the host through
 * ProfileSetupFragmentListener. onCreate runs injection through a safe cast. If the application is
 * not a BaseMap, injection is skipped silently and basemapDataModel stays uninitialized; reading
 * it would then throw. The layout is inflated in onCreateView, and the button is wired in
 * onViewCreated once the view exists. onAttach and onDetach set and clear the listener.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import javax.inject.Inject

class ProfileSetupFragment : Fragment() {

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private var mListener: ProfileSetupFragmentListener? = null

    companion object {
        const val TAG = "ProfileSetupFragment"

        fun newInstance(): ProfileSetupFragment {
            return ProfileSetupFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this@ProfileSetupFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is non-null here because onCreateView has just returned it. The layout must
        // contain btnNextProfileSetup, or this call fails.
        this.view!!.findViewById<Button>(R.id.btnNextProfileSetup).setOnClickListener {
            mListener?.onProfileSetupNextScreenClick()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement ProfileSetupFragmentListener, or this cast throws
        // ClassCastException.
        mListener = context as ProfileSetupFragmentListener?
    }

    override fun onDetach() {
        super.onDetach()
        // Later taps on Next do nothing, because the callback goes through mListener?.
        mListener = null
    }

    interface ProfileSetupFragmentListener {
        fun onProfileSetupNextScreenClick()
    }
}
