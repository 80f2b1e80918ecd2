/*
 * Hosts a single child slot into which either the contact invite list or the search screen is
 * placed on request. Each setter replaces whatever child is currently shown and records the swap
 * on the child back stack, so pressing back returns to the previous child.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.R

/**
 * Find And Invite Fragment Container for holding ContactInviteListFragment and BaseMapSearchFragment
 */
class FindAndInviteFragmentContainer : Fragment(), BaseMapSearchFragment.UpdateRV {
    /** The search below reports a new follow here; the friends hub that holds this container updates its list. */
    override fun insertNewPersonIAmFollowing(baseMapUser: BaseMapUser) {
        (parentFragment as? BaseMapSearchFragment.UpdateRV)?.insertNewPersonIAmFollowing(baseMapUser)
    }

    /**
     * onCreateView()
     *
     * @param inflater           : LayoutInflater
     * @param container          : ViewGroup?
     * @param savedInstanceState : Bundle?
     * @return View?  -  the view of the layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_find_and_invite_fragment_container,
            container,
            false
        )
    }

    /**
     * setImportContactsFragment()
     */
    fun setImportContactsFragment() {
        // The tags match the class names, so the current child can be found later by
        // findFragmentByTag. Because commit is asynchronous, the child is not yet in place when
        // this method returns.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.flChildFragmentContainer,
                ContactInviteListFragment.newInstance(),
                "ContactInviteListFragment"
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * setBaseMapSearchFragment()
     */
    fun setBaseMapSearchFragment() {
        // Each call stacks a new instance, even when the same screen is already shown.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.flChildFragmentContainer,
                BaseMapSearchFragment.newInstance(),
                "BaseMapSearchFragment"
            )
            .addToBackStack(null)
            .commit()
    }

    companion object {
        /**
         * TAG
         */
        const val TAG = "FindAndInviteFragmentContainer"

        /**
         * newInstance() - getting instance
         *
         * @return FindAndInviteFragmentContainer
         */
        fun newInstance(): FindAndInviteFragmentContainer {
            return FindAndInviteFragmentContainer()
        }
    }
}
