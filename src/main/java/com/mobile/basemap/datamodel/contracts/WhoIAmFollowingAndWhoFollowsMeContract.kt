package com.mobile.basemap.datamodel.contracts

import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter
import com.mobile.basemap.datamodel.viewPresenter.BaseView

interface WhoIAmFollowingAndWhoFollowsMeContract {

    interface View : BaseView<Presenter> {

        /**
         * Used to indicate that all data is ready
         */
        fun getAllSuccess()

        /**
         * Receives one combined list. fromCache tells whether it came from the cache rather than
         * the API, as getAll chooses.
         */
        fun setWhoFollowsMeAndWhoIFollow(following : List<BaseMapUser>, fromCache: Boolean)

        /**
         * Get network state
         */
        fun isNetworkAvailable() : Boolean
    }

    interface Presenter : BasePresenter {

        /**
         * Gets the User list from Cache or from API
         */
        fun getAll()

    }
}
