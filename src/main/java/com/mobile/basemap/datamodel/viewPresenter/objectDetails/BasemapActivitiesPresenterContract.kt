/*
 * Defines the contract between an activities screen and its presenter as nested Presenter and View
 * interfaces. Most Presenter calls return Unit, so anything they load can only reach the screen
 * through View methods such as setActivities, setWeather and onLocationLoaded.
 */
package com.mobile.basemap.datamodel.viewPresenter.objectDetails

import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.IServerObject
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter
import com.mobile.basemap.datamodel.viewPresenter.BaseView
import com.mobile.basemap.datamodel.weather.WeatherFullInfo

import java.util.Date

interface BasemapActivitiesPresenterContract {

    interface Presenter : BasePresenter {

        fun setCurrentPrivacy(selectedPrivacy: Int)

        fun getCurrentPrivacyId(): Int

        fun getActivities()

        fun getActivitiesIAmFollowing()

        fun isCurrentUser(userId: String?): Boolean

        /**
         * Single follow and unfollow take a Long id, while the batch variants and getActivity take
         * Int ids, so callers may need to convert.
         */
        fun followActivity(activityId: Long)

        fun unfollowActivity(activityId: Long)

        fun followMultipleActivities(activities: List<Int>)

        fun unfollowMultipleActivities(activities: List<Int>)

        /**
         * Returns nothing despite its name and takes a setting id plus a string value.
         */
        fun getJournalSetupComplete(settingId: Int, value: String)

        fun getActivity(activityId: Int): BasemapActivity?

        fun getCurrentActivityId(): Int

        fun setCurrentActivityId(activityId: Int)

        fun isAnonymousUser(): Boolean

        fun changeFollowingAcitivites(toFollow: MutableList<Int>, toUnfollow: MutableList<Int>)

        fun upsertServerObject(iBasemapObject: IServerObject?)

        fun updateServerObject(mActivityLog: IServerObject?)

        fun getWeather(latitude: Double, longitude: Double, date: String?)

        /**
         * Returns a Long directly, unlike the loading calls that answer through the View.
         */
        fun createLog(iBasemapObject: IBasemapObject?, mSelectedImageModel: ImageModel?, date: Date): Long

        fun loadElevation(latitude: Double, longitude: Double)
    }

    interface View : BaseView<Presenter> {
        /**
         * The list may be null here, whereas setActivitiesIAmFollowing always receives a non-null
         * list.
         */
        fun setActivities(activities: List<BasemapActivity>?)
        fun setActivitiesIAmFollowing(activities: List<BasemapActivity>)
        fun setFollowActivity(activityId: Long)
        fun setUnfollowActivity(activityId: Long)
        fun setJournalSetupComplete()
        fun onFollowActivitiesChangeFinished()
        fun setWeather(weatherFullInfo: WeatherFullInfo?)
        /**
         * Elevation arrives as whole meters.
         */
        fun onLocationLoaded(elevationMeters: Int)
    }
}
