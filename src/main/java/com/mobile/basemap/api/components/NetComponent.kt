/*
 * Declares the Dagger component that builds one object graph from AppModule and
 * BasemapServiceModule and hands its objects to classes that are created outside Dagger. Each
 * inject overload is a members-injection method: Dagger generates code that takes an existing
 * instance and fills its @Inject-annotated fields and methods from the graph, choosing what to
 * fill by the parameter's declared type. The one provision method at the end returns a BasemapAPI
 * to callers that want the object itself. Injected fields stay unset until the matching inject
 * call has run, so each target must make that call before it reads them.
 */
package com.mobile.basemap.api.components

import com.mobile.basemap.BaseMap
import com.mobile.basemap.BasemapFirebaseMessagingService
import com.mobile.basemap.DataSynchronization.BasemapSyncAdapter
import com.mobile.basemap.LargePhotoActivity
import com.mobile.basemap.MainActivity
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.DeleteAccountActivity
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.activities.GlobalRescueActivity
import com.mobile.basemap.activities.GlobalRescueEnrollFragment
import com.mobile.basemap.activities.GlobalRescueSubscribedFragment
import com.mobile.basemap.activities.JournalSetupActivity
import com.mobile.basemap.activities.LayersActivity
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SettingsActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.modules.AppModule
import com.mobile.basemap.api.modules.BasemapServiceModule
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.common.OfflineMapsManager
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.dialogs.AppMessageFragmentDialog
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import com.mobile.basemap.dialogs.EnableLocationSharingDialog
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.fragments.AccountCreationFragment
import com.mobile.basemap.fragments.ActiveLayersFragment
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.AddImageFragment
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.BaseAddMarkerFragment
import com.mobile.basemap.fragments.BaseMapSearchFragment
import com.mobile.basemap.fragments.BiographicalInfoFragment
import com.mobile.basemap.fragments.ChooseYourAdventureAfterCancelTrialFragment
import com.mobile.basemap.fragments.ContactInviteListFragment
import com.mobile.basemap.fragments.CustomOfflineMapFragment
import com.mobile.basemap.fragments.EditPasswordFragment
import com.mobile.basemap.fragments.FavoritesLayersFragment
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.fragments.FriendsListFragment
import com.mobile.basemap.fragments.GearDropMarkerDetailFragment
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.GlobalRescueActivationFragment
import com.mobile.basemap.fragments.HarvestDataFragment
import com.mobile.basemap.fragments.HarvestLogDetailsFragment
import com.mobile.basemap.fragments.HuntResearchFragment
import com.mobile.basemap.fragments.InitiateLoginFragment
import com.mobile.basemap.fragments.LayerFragmentHolder
import com.mobile.basemap.fragments.LayersFragment
import com.mobile.basemap.fragments.LegacyOfflineMapsFragment
import com.mobile.basemap.fragments.LocationManagementFragment
import com.mobile.basemap.fragments.LocationViewingFragment
import com.mobile.basemap.fragments.MarkerFragment
import com.mobile.basemap.fragments.NonPersonalLogOptionsFragment
import com.mobile.basemap.fragments.ObjectDetailFragment
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.fragments.OfflineMapsFragment
import com.mobile.basemap.fragments.OfflineModeBottomDrawerFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.RelocateServerObjectFragment
import com.mobile.basemap.fragments.ReportThisLogFragment
import com.mobile.basemap.fragments.SaveAndShareFragment
import com.mobile.basemap.fragments.SeasonDateFragment
import com.mobile.basemap.fragments.SeasonDateHolderFragment
import com.mobile.basemap.fragments.SelectSpeciesFragment
import com.mobile.basemap.fragments.SelectYourHuntTypeFragment
import com.mobile.basemap.fragments.SelectYourTrapFragment
import com.mobile.basemap.fragments.SettingsFragment
import com.mobile.basemap.fragments.ShapeBuilderFragment
import com.mobile.basemap.fragments.StandardOfflineMapFragment
import com.mobile.basemap.fragments.SubscriptionsFragment
import com.mobile.basemap.fragments.TrackDetailFragment
import com.mobile.basemap.fragments.TrackingFragment
import com.mobile.basemap.fragments.geardrop.GearDropFragment
import com.mobile.basemap.fragments.geardrop.GearDropPastDropsFragment
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddAProfilePictureFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddYourLocationFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddYourNameFragment
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppLoginWithEmailFragment
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppSignUpWithEmailFragment
import com.mobile.basemap.fragments.journalSetupFragments.ImportYourContactsFragment
import com.mobile.basemap.fragments.journalSetupFragments.JournalSetupWhoToFollowFragment
import com.mobile.basemap.fragments.journalSetupFragments.LoginForAFreeAccountFragment
import com.mobile.basemap.fragments.journalSetupFragments.ProfileSetupFragment
import com.mobile.basemap.fragments.journalSetupFragments.SignUpForAFreeAccountFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.MoonFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.WeatherCenterSettingsFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset.SunriseSunsetFragment
import com.mobile.basemap.loaders.AbstractLoader
import com.mobile.basemap.loaders.ConnectionsLoader
import com.mobile.basemap.loaders.ContactsLoader
import com.mobile.basemap.loaders.LayerLoader
import com.mobile.basemap.loaders.MarkerFragmentLoader
import com.mobile.basemap.loaders.SingleLayerLoader
import com.mobile.basemap.loaders.SubscriptionPlanLoader
import com.mobile.basemap.loaders.TermsOfUseLoader
import com.mobile.basemap.loaders.WeaponLoader
import com.mobile.basemap.map.GoogleMapWrapper
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.services.MapCacheService
import com.mobile.basemap.utils.BaseMapLogUtil
import com.mobile.basemap.weathercenter.WeatherCenterActivity
import com.mobile.basemap.whiteTail.CheckWindFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, BasemapServiceModule::class])

interface NetComponent {

    /**
     * Injects the members that BaseMap and its supertypes declare. A subclass instance passed here
     * gets only those members, because Dagger picks what to fill from the parameter's type and not
     * from the runtime class.
     */
    fun inject(basemap : BaseMap)
    /**
     * The platform instantiates messaging services, so Dagger cannot use constructor injection for
     * them. Their dependencies arrive only when this method is called on the live instance.
     */
    fun inject(listener : BasemapFirebaseMessagingService)


    /*
     *   Basemap Module Injection
     */
    fun inject(dataSynchronizer : BasemapSyncAdapter)
    fun inject(pictureActivity: LargePhotoActivity)
    fun inject(activityLogContainerFragment: ActivityLogContainerFragment)
    fun inject(mainActivity : MainActivity)
    fun inject(deleteAccountActivity: DeleteAccountActivity)
    fun inject(friendProfileFragment: FriendProfileFragment)
    fun inject(globalRescueActivity: GlobalRescueActivity)
    fun inject(globalRescueEnrollFragment: GlobalRescueEnrollFragment)
    fun inject(globalRescueSubscribedFragment: GlobalRescueSubscribedFragment)
    fun inject(journalSetupActivity: JournalSetupActivity)
    fun inject(layersActivity: LayersActivity)
    /**
     * Activities are constructed by the framework, so this call on the instance is the only route
     * by which the graph's objects reach LoginActivity's injected fields.
     */
    fun inject(loginActivity: LoginActivity)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(subscriptionActivity: SubscriptionActivity)
    fun inject(tabbedFriendsFragment: TabbedFriendsFragment)


    /*
     *   API Module Injection
     */
    fun inject(basemapAPI: BasemapAPI)
    fun inject(accessTokenManager: AccessTokenManager)
    fun inject(basemapLocationService : BaseMapLocationService)
    fun inject(trackingController: TrackingController)
    fun inject(offlineMapsManager: OfflineMapsManager)
    fun inject(weatherCacheManager: WeatherCacheManager)

    /*
      *   Data Module Injection
      */

    fun inject(basemapDataModel: BasemapDataModel)
    /**
     * A view model is injected after it has been constructed. Its injected fields therefore stay
     * empty during construction and are usable only once this call returns.
     */
    fun inject(accountCreationViewModel: AccountCreationViewModel)
    fun inject(loginViewModel: LoginViewModel)


    /*
     *   Dialogs Module Injection
     */
    fun inject(cacheProgressDialog: CacheDownloadProgressDialog)
    /**
     * Dialog classes follow the same rule as fragments: each needs its own overload, and the
     * overload must be called before any injected field is used.
     */
    fun inject(enableLocationSharingDialog: EnableLocationSharingDialog)
    fun inject(markerSelectorGroupListDialog: MarkerSelectorGroupListDialog)

    /*
     *   Fragment Module Injection
     */
    fun inject(accountCreationFragment: AccountCreationFragment)
    fun inject(activeLayersFragment: ActiveLayersFragment)
    fun inject(activityLogFragment: ActivityLogFragment)
    fun inject(addImageFragment: AddImageFragment)
    fun inject(addMarkerFragment: AddMarkerFragment)
    /**
     * Kotlin resolves overloads by the argument's declared type at the call site. A reference
     * typed as BaseAddMarkerFragment lands here even when the runtime object is a listed subtype
     * such as AddMarkerFragment, and then only BaseAddMarkerFragment's injected members are
     * filled.
     */
    fun inject(editMarkerFragment: BaseAddMarkerFragment)
    fun inject(baseMapSearchFragment: BaseMapSearchFragment)
    fun inject(biographicalInfoFragment: BiographicalInfoFragment)
    fun inject(chooseYourAdventureAfterCancelTrialFragment: ChooseYourAdventureAfterCancelTrialFragment)
    /**
     * Parameter names play no part in injection; Dagger matches only on the
     * ContactInviteListFragment type. The same holds for every overload whose parameter name
     * differs from its type.
     */
    fun inject(contactInviteListActivity: ContactInviteListFragment)
    fun inject(customOfflineMapFragment: CustomOfflineMapFragment)
    fun inject(editPasswordFragment: EditPasswordFragment)
    fun inject(favoritesLayersFragment: FavoritesLayersFragment)
    fun inject(followersFragment: FollowersFragment)
    fun inject(followingFragment: FollowingFragment)
    fun inject(friendListFragment: FriendsListFragment)
    fun inject(gearDropMarkerDetailFragment: GearDropMarkerDetailFragment)
    fun inject(globalDataFragment: GlobalDataFragment)
    fun inject(globalRescueActivationFragment: GlobalRescueActivationFragment)
    /**
     * Injects HarvestDataFragment. The overload is picked by that type, whatever name the
     * parameter carries.
     */
    fun inject(huntDetailsFragment: HarvestDataFragment)
    fun inject(huntLogDetailsFragment: HarvestLogDetailsFragment)
    fun inject(huntResearchFragment: HuntResearchFragment)
    fun inject(initiateLoginFragment: InitiateLoginFragment)
    /**
     * Holder fragments get their dependencies through their own call. Injecting a holder does not
     * inject the fragments it contains, because each instance passed here is filled on its own.
     */
    fun inject(layerFragmentHolder: LayerFragmentHolder)
    fun inject(layersFragment: LayersFragment)
    fun inject(legacyOfflineMapsFragment: LegacyOfflineMapsFragment)
    fun inject(locationManagementFragment : LocationManagementFragment)
    fun inject(locationViewingFragment : LocationViewingFragment)
    fun inject(markerFragment: MarkerFragment)
    fun inject(nonPersonalLogOptionsFragment: NonPersonalLogOptionsFragment)
    fun inject(objectDetailFragment: ObjectDetailFragment)
    fun inject(offlineMapCreationFragment: OfflineMapCreationFragment)
    fun inject(offlineMapsFragment: OfflineMapsFragment)
    /**
     * Each call fills the fragment's fields from the same component instance. Singleton-scoped
     * objects are therefore shared with every other class injected here, while unscoped bindings
     * give each fragment a fresh object.
     */
    fun inject(offlineModeBottomDrawerFragment: OfflineModeBottomDrawerFragment)
    fun inject(profileFragmentContainer: ProfileFragmentContainer)
    fun inject(relocateBasemapObjectFragment: RelocateServerObjectFragment)
    fun inject(reportThisLogFragment: ReportThisLogFragment)
    fun inject(saveAndShareFragment: SaveAndShareFragment)
    fun inject(seasonDateFragment: SeasonDateFragment)
    fun inject(seasonDateHolderFragment: SeasonDateHolderFragment)
    fun inject(selectSpeciesFragment: SelectSpeciesFragment)
    fun inject(selectYourHuntTypeFragment: SelectYourHuntTypeFragment)
    fun inject(selectYourTrapFragment: SelectYourTrapFragment)
    fun inject(settingsFragment: SettingsFragment)
    fun inject(shapeBuilderFragment: ShapeBuilderFragment)
    fun inject(standardOfflineMapFragment: StandardOfflineMapFragment)
    fun inject(subscriptionsFragment: SubscriptionsFragment)
    fun inject(trackDetailFragment: TrackDetailFragment)
    fun inject(trackingFragment: TrackingFragment)


    /*
    *    Whitetail Fragments Injection
     */
    fun inject(gearDropFragment: GearDropFragment)
    /**
     * Gear drop fragments each have their own overload. Sharing a package does not let one
     * injector cover the others.
     */
    fun inject(gearDropPastDropsFragment: GearDropPastDropsFragment)
    fun inject(gearDropStandingsFragment: GearDropStandingsFragment)

    /*
     *   Journal Setup Fragments Injection
     */
    fun inject(activitiesFragment: ActivitiesFragment)
    fun inject(addAProfilePictureFragment: AddAProfilePictureFragment)
    fun inject(addYourLocationFragment: AddYourLocationFragment)
    fun inject(addYourNameFragment: AddYourNameFragment)
    /**
     * Several overloads below use the same parameter name, fragment. They remain distinct because
     * Kotlin and Dagger separate them only by parameter type.
     */
    fun inject(fragment: FreeTrialInAppLoginWithEmailFragment)
    fun inject(fragment: FreeTrialInAppSignUpWithEmailFragment)
    fun inject(fragment: ImportYourContactsFragment)
    fun inject(fragment: JournalSetupWhoToFollowFragment)
    fun inject(fragment: LoginForAFreeAccountFragment)
    fun inject(fragment: ProfileSetupFragment)
    fun inject(fragment: SignUpForAFreeAccountFragment)

    /*** Weather Center Fragment Injection ***/
    fun inject(moonFragment: MoonFragment)
    /**
     * Weather center fragments are injected like any other fragment, through the overload for
     * their exact class.
     */
    fun inject(weatherCenterSettingsFragment : WeatherCenterSettingsFragment)
    fun inject(sunriseSunsetFragment: SunriseSunsetFragment)

    /*
     *   Loader Module Injection
    */
    fun inject(layerLoader: AbstractLoader)
    /**
     * Where a loader is held through an AbstractLoader reference, the AbstractLoader overload is
     * chosen instead of this one. Fields declared only in the concrete loader then stay unset, so
     * callers should pass the concrete type.
     */
    fun inject(friendsLoader: ConnectionsLoader)
    fun inject(contactsLoader: ContactsLoader)
    /**
     * LayerLoader and SingleLayerLoader both use the parameter name layerLoader. That is allowed
     * because only the parameter types must differ between overloads.
     */
    fun inject(layerLoader: LayerLoader)
    fun inject(markerFragmentLoader: MarkerFragmentLoader)
    fun inject(layerLoader: SingleLayerLoader)
    fun inject(subscriptionPlanLoader: SubscriptionPlanLoader)
    /**
     * Dagger resolves this call by the TermsOfUseLoader type alone; the parameter name has no
     * effect.
     */
    fun inject(seasonDateFragment: TermsOfUseLoader)
    fun inject(weaponLoader: WeaponLoader)


    /*
     *   Map Implementation Module Injection
     */
    fun inject(mGoogleMapWrapper : GoogleMapWrapper)


    /***
     *  Service injection
     */
    fun inject(downLoadService: DownLoadService)
    /**
     * Android services are started by the platform, so this method has to be called on the running
     * service instance before anything it injects is used.
     */
    fun inject(mapCacheService: MapCacheService)


    /**
     * Utility objects created with a plain constructor call receive graph dependencies only
     * through this method. Until it runs, their injected fields are empty.
     */
    fun inject(baseMapLogUtil: BaseMapLogUtil)
    /**
     * Dialog fragments can be recreated by the framework, and each new instance starts without
     * injected values. Every instance therefore needs its own call.
     */
    fun inject(appMessageFragmentDialog: AppMessageFragmentDialog)
    /**
     * Injects WeatherCenterActivity through the overload for its exact class, so members declared
     * on that activity are filled along with those of its supertypes.
     */
    fun inject(weatherCenterActivity: WeatherCenterActivity)

    /**
     * Wind Center Injection
     */
    fun inject(checkWindFragment: CheckWindFragment)

    // exposes the BasemapAPI binding; the method name does not really matter
    fun provideBasemapService() : BasemapAPI

}
