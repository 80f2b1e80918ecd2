/*
 * Builds one object graph for the whole app and hands its shared objects to activities, fragments,
 * loaders, services and helpers. A Builder collects the two required modules. The constructor
 * wraps each module factory in a memoizing provider. Each inject overload copies the shared
 * objects its target needs into fields of the object passed in. The eleven provider fields are the
 * only state, so every target injected by one component gets the same instance of each object.
 * Nothing is created until a provider's get() first runs, so the first inject call or
 * provideBasemapService() call decides when each object is built. The network chain needs the
 * session manager, then Retrofit, then the API, so initialize() must set those providers in that
 * order.
 */
package com.mobile.basemap.api.components;

import android.app.Application;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.BaseMap_MembersInjector;
import com.mobile.basemap.BasemapFirebaseMessagingService;
import com.mobile.basemap.BasemapFirebaseMessagingService_MembersInjector;
import com.mobile.basemap.DataSynchronization.BasemapSyncAdapter;
import com.mobile.basemap.DataSynchronization.BasemapSyncAdapter_MembersInjector;
import com.mobile.basemap.LargePhotoActivity;
import com.mobile.basemap.LargePhotoActivity_MembersInjector;
import com.mobile.basemap.MainActivity;
import com.mobile.basemap.MainActivity_MembersInjector;
import com.mobile.basemap.activities.ActivityLogContainerFragment;
import com.mobile.basemap.activities.ActivityLogContainerFragment_MembersInjector;
import com.mobile.basemap.activities.DeleteAccountActivity;
import com.mobile.basemap.activities.DeleteAccountActivity_MembersInjector;
import com.mobile.basemap.activities.FriendProfileFragment;
import com.mobile.basemap.activities.GlobalRescueActivity;
import com.mobile.basemap.activities.GlobalRescueActivity_MembersInjector;
import com.mobile.basemap.activities.GlobalRescueEnrollFragment;
import com.mobile.basemap.activities.GlobalRescueEnrollFragment_MembersInjector;
import com.mobile.basemap.activities.GlobalRescueSubscribedFragment;
import com.mobile.basemap.activities.GlobalRescueSubscribedFragment_MembersInjector;
import com.mobile.basemap.activities.JournalSetupActivity;
import com.mobile.basemap.activities.JournalSetupActivity_MembersInjector;
import com.mobile.basemap.activities.LayersActivity;
import com.mobile.basemap.activities.LayersActivity_MembersInjector;
import com.mobile.basemap.activities.LoginActivity;
import com.mobile.basemap.activities.LoginActivity_MembersInjector;
import com.mobile.basemap.activities.SettingsActivity;
import com.mobile.basemap.activities.SettingsActivity_MembersInjector;
import com.mobile.basemap.activities.SubscriptionActivity;
import com.mobile.basemap.activities.SubscriptionActivity_MembersInjector;
import com.mobile.basemap.activities.TabbedFriendsFragment;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.interfaces.BasemapAPI_MembersInjector;
import com.mobile.basemap.api.modules.AppModule;
import com.mobile.basemap.api.modules.AppModule_ProvidesApplicationFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesBasemapDatamodelFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesConversionDataFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesGearDropCacheManagerFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesHarvestLogCacheManagerFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesOfflineMapsManagerFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesSessionManagerFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesVendorCacheManagerFactory;
import com.mobile.basemap.api.modules.AppModule_ProvidesWeatherCacheManagerFactory;
import com.mobile.basemap.api.modules.BasemapServiceModule;
import com.mobile.basemap.api.modules.BasemapServiceModule_ProvidesBasemapServiceFactory;
import com.mobile.basemap.api.modules.BasemapServiceModule_ProvidesRetrofitFactory;
import com.mobile.basemap.api.token.AccessTokenManager;
import com.mobile.basemap.api.token.AccessTokenManager_MembersInjector;
import com.mobile.basemap.backgroundprocess.BaseMapLocationService;
import com.mobile.basemap.backgroundprocess.BaseMapLocationService_MembersInjector;
import com.mobile.basemap.backgroundprocess.TrackingController;
import com.mobile.basemap.backgroundprocess.TrackingController_MembersInjector;
import com.mobile.basemap.common.ConversionDataCacheManager;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.common.OfflineMapsManager;
import com.mobile.basemap.common.OfflineMapsManager_MembersInjector;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.BasemapDataModel_MembersInjector;
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel;
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel_MembersInjector;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel_MembersInjector;
import com.mobile.basemap.dialogs.AppMessageFragmentDialog;
import com.mobile.basemap.dialogs.AppMessageFragmentDialog_MembersInjector;
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog;
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog_MembersInjector;
import com.mobile.basemap.dialogs.EnableLocationSharingDialog;
import com.mobile.basemap.dialogs.EnableLocationSharingDialog_MembersInjector;
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog;
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog_MembersInjector;
import com.mobile.basemap.fragments.AccountCreationFragment;
import com.mobile.basemap.fragments.AccountCreationFragment_MembersInjector;
import com.mobile.basemap.fragments.ActiveLayersFragment;
import com.mobile.basemap.fragments.ActiveLayersFragment_MembersInjector;
import com.mobile.basemap.fragments.ActivityLogFragment;
import com.mobile.basemap.fragments.ActivityLogFragment_MembersInjector;
import com.mobile.basemap.fragments.AddImageFragment;
import com.mobile.basemap.fragments.AddMarkerFragment;
import com.mobile.basemap.fragments.BaseAddMarkerFragment;
import com.mobile.basemap.fragments.BaseAddMarkerFragment_MembersInjector;
import com.mobile.basemap.fragments.BaseMapSearchFragment;
import com.mobile.basemap.fragments.BaseMapSearchFragment_MembersInjector;
import com.mobile.basemap.fragments.BiographicalInfoFragment;
import com.mobile.basemap.fragments.BiographicalInfoFragment_MembersInjector;
import com.mobile.basemap.fragments.ChooseYourAdventureAfterCancelTrialFragment;
import com.mobile.basemap.fragments.ContactInviteListFragment;
import com.mobile.basemap.fragments.ContactInviteListFragment_MembersInjector;
import com.mobile.basemap.fragments.CustomOfflineMapFragment;
import com.mobile.basemap.fragments.CustomOfflineMapFragment_MembersInjector;
import com.mobile.basemap.fragments.EditPasswordFragment;
import com.mobile.basemap.fragments.EditPasswordFragment_MembersInjector;
import com.mobile.basemap.fragments.FavoritesLayersFragment;
import com.mobile.basemap.fragments.FavoritesLayersFragment_MembersInjector;
import com.mobile.basemap.fragments.FollowersFragment;
import com.mobile.basemap.fragments.FollowersFragment_MembersInjector;
import com.mobile.basemap.fragments.FollowingFragment;
import com.mobile.basemap.fragments.FollowingFragment_MembersInjector;
import com.mobile.basemap.fragments.FriendsListFragment;
import com.mobile.basemap.fragments.FriendsListFragment_MembersInjector;
import com.mobile.basemap.fragments.GearDropMarkerDetailFragment;
import com.mobile.basemap.fragments.GearDropMarkerDetailFragment_MembersInjector;
import com.mobile.basemap.fragments.GlobalDataFragment;
import com.mobile.basemap.fragments.GlobalDataFragment_MembersInjector;
import com.mobile.basemap.fragments.GlobalRescueActivationFragment;
import com.mobile.basemap.fragments.GlobalRescueActivationFragment_MembersInjector;
import com.mobile.basemap.fragments.HarvestDataFragment;
import com.mobile.basemap.fragments.HarvestDataFragment_MembersInjector;
import com.mobile.basemap.fragments.HarvestLogDetailsFragment;
import com.mobile.basemap.fragments.HarvestLogDetailsFragment_MembersInjector;
import com.mobile.basemap.fragments.HuntResearchFragment;
import com.mobile.basemap.fragments.HuntResearchFragment_MembersInjector;
import com.mobile.basemap.fragments.InitiateLoginFragment;
import com.mobile.basemap.fragments.InitiateLoginFragment_MembersInjector;
import com.mobile.basemap.fragments.LayerFragmentHolder;
import com.mobile.basemap.fragments.LayerFragmentHolder_MembersInjector;
import com.mobile.basemap.fragments.LayersFragment;
import com.mobile.basemap.fragments.LayersFragment_MembersInjector;
import com.mobile.basemap.fragments.LegacyOfflineMapsFragment;
import com.mobile.basemap.fragments.LegacyOfflineMapsFragment_MembersInjector;
import com.mobile.basemap.fragments.LocationManagementFragment;
import com.mobile.basemap.fragments.LocationManagementFragment_MembersInjector;
import com.mobile.basemap.fragments.LocationViewingFragment;
import com.mobile.basemap.fragments.LocationViewingFragment_MembersInjector;
import com.mobile.basemap.fragments.MarkerFragment;
import com.mobile.basemap.fragments.MarkerFragment_MembersInjector;
import com.mobile.basemap.fragments.NonPersonalLogOptionsFragment;
import com.mobile.basemap.fragments.NonPersonalLogOptionsFragment_MembersInjector;
import com.mobile.basemap.fragments.ObjectDetailFragment;
import com.mobile.basemap.fragments.ObjectDetailFragment_MembersInjector;
import com.mobile.basemap.fragments.OfflineMapCreationFragment;
import com.mobile.basemap.fragments.OfflineMapCreationFragment_MembersInjector;
import com.mobile.basemap.fragments.OfflineMapsFragment;
import com.mobile.basemap.fragments.OfflineModeBottomDrawerFragment;
import com.mobile.basemap.fragments.OfflineModeBottomDrawerFragment_MembersInjector;
import com.mobile.basemap.fragments.ProfileFragmentContainer;
import com.mobile.basemap.fragments.ProfileFragmentContainer_MembersInjector;
import com.mobile.basemap.fragments.RelocateServerObjectFragment;
import com.mobile.basemap.fragments.RelocateServerObjectFragment_MembersInjector;
import com.mobile.basemap.fragments.ReportThisLogFragment;
import com.mobile.basemap.fragments.ReportThisLogFragment_MembersInjector;
import com.mobile.basemap.fragments.SaveAndShareFragment;
import com.mobile.basemap.fragments.SaveAndShareFragment_MembersInjector;
import com.mobile.basemap.fragments.SeasonDateFragment;
import com.mobile.basemap.fragments.SeasonDateFragment_MembersInjector;
import com.mobile.basemap.fragments.SeasonDateHolderFragment;
import com.mobile.basemap.fragments.SeasonDateHolderFragment_MembersInjector;
import com.mobile.basemap.fragments.SelectSpeciesFragment;
import com.mobile.basemap.fragments.SelectSpeciesFragment_MembersInjector;
import com.mobile.basemap.fragments.SelectYourHuntTypeFragment;
import com.mobile.basemap.fragments.SelectYourHuntTypeFragment_MembersInjector;
import com.mobile.basemap.fragments.SelectYourTrapFragment;
import com.mobile.basemap.fragments.SelectYourTrapFragment_MembersInjector;
import com.mobile.basemap.fragments.SettingsFragment;
import com.mobile.basemap.fragments.SettingsFragment_MembersInjector;
import com.mobile.basemap.fragments.ShapeBuilderFragment;
import com.mobile.basemap.fragments.ShapeBuilderFragment_MembersInjector;
import com.mobile.basemap.fragments.StandardOfflineMapFragment;
import com.mobile.basemap.fragments.StandardOfflineMapFragment_MembersInjector;
import com.mobile.basemap.fragments.SubscriptionsFragment;
import com.mobile.basemap.fragments.SubscriptionsFragment_MembersInjector;
import com.mobile.basemap.fragments.TrackDetailFragment;
import com.mobile.basemap.fragments.TrackDetailFragment_MembersInjector;
import com.mobile.basemap.fragments.TrackingFragment;
import com.mobile.basemap.fragments.TrackingFragment_MembersInjector;
import com.mobile.basemap.fragments.geardrop.GearDropFragment;
import com.mobile.basemap.fragments.geardrop.GearDropFragment_MembersInjector;
import com.mobile.basemap.fragments.geardrop.GearDropPastDropsFragment;
import com.mobile.basemap.fragments.geardrop.GearDropPastDropsFragment_MembersInjector;
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment;
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment;
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.AddAProfilePictureFragment;
import com.mobile.basemap.fragments.journalSetupFragments.AddAProfilePictureFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.AddYourLocationFragment;
import com.mobile.basemap.fragments.journalSetupFragments.AddYourLocationFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.AddYourNameFragment;
import com.mobile.basemap.fragments.journalSetupFragments.AddYourNameFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppLoginWithEmailFragment;
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppLoginWithEmailFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppSignUpWithEmailFragment;
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppSignUpWithEmailFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.ImportYourContactsFragment;
import com.mobile.basemap.fragments.journalSetupFragments.ImportYourContactsFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.JournalSetupWhoToFollowFragment;
import com.mobile.basemap.fragments.journalSetupFragments.JournalSetupWhoToFollowFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.LoginForAFreeAccountFragment;
import com.mobile.basemap.fragments.journalSetupFragments.LoginForAFreeAccountFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.ProfileSetupFragment;
import com.mobile.basemap.fragments.journalSetupFragments.ProfileSetupFragment_MembersInjector;
import com.mobile.basemap.fragments.journalSetupFragments.SignUpForAFreeAccountFragment;
import com.mobile.basemap.fragments.journalSetupFragments.SignUpForAFreeAccountFragment_MembersInjector;
import com.mobile.basemap.fragments.weatherSidebarFragments.MoonFragment;
import com.mobile.basemap.fragments.weatherSidebarFragments.MoonFragment_MembersInjector;
import com.mobile.basemap.fragments.weatherSidebarFragments.WeatherCenterSettingsFragment;
import com.mobile.basemap.fragments.weatherSidebarFragments.WeatherCenterSettingsFragment_MembersInjector;
import com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset.SunriseSunsetFragment;
import com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset.SunriseSunsetFragment_MembersInjector;
import com.mobile.basemap.loaders.AbstractLoader;
import com.mobile.basemap.loaders.AbstractLoader_MembersInjector;
import com.mobile.basemap.loaders.ConnectionsLoader;
import com.mobile.basemap.loaders.ConnectionsLoader_MembersInjector;
import com.mobile.basemap.loaders.ContactsLoader;
import com.mobile.basemap.loaders.ContactsLoader_MembersInjector;
import com.mobile.basemap.loaders.LayerLoader;
import com.mobile.basemap.loaders.LayerLoader_MembersInjector;
import com.mobile.basemap.loaders.MarkerFragmentLoader;
import com.mobile.basemap.loaders.MarkerFragmentLoader_MembersInjector;
import com.mobile.basemap.loaders.SingleLayerLoader;
import com.mobile.basemap.loaders.SingleLayerLoader_MembersInjector;
import com.mobile.basemap.loaders.SubscriptionPlanLoader;
import com.mobile.basemap.loaders.SubscriptionPlanLoader_MembersInjector;
import com.mobile.basemap.loaders.TermsOfUseLoader;
import com.mobile.basemap.loaders.TermsOfUseLoader_MembersInjector;
import com.mobile.basemap.loaders.WeaponLoader;
import com.mobile.basemap.loaders.WeaponLoader_MembersInjector;
import com.mobile.basemap.map.GoogleMapWrapper;
import com.mobile.basemap.map.GoogleMapWrapper_MembersInjector;
import com.mobile.basemap.services.DownLoadService;
import com.mobile.basemap.services.DownLoadService_MembersInjector;
import com.mobile.basemap.services.MapCacheService;
import com.mobile.basemap.services.MapCacheService_MembersInjector;
import com.mobile.basemap.utils.BaseMapLogUtil;
import com.mobile.basemap.utils.BaseMapLogUtil_MembersInjector;
import com.mobile.basemap.weathercenter.WeatherCenterActivity;
import com.mobile.basemap.weathercenter.WeatherCenterActivity_MembersInjector;
import com.mobile.basemap.whiteTail.CheckWindFragment;
import com.mobile.basemap.whiteTail.CheckWindFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Implements NetComponent by delegation: each interface method either returns a memoized object or
 * forwards to a private injector that writes fields on the given instance and returns it. Build
 * instances only through builder(), because the constructor is private.
 */
public final class DaggerNetComponent implements NetComponent {
  /**
   * Read only inside initialize(), where it is passed to the BasemapAPI factory. No injector takes
   * Retrofit directly, so the Retrofit instance is built only when the API is first requested,
   * through provideBasemapService() or any injector that asks for the API.
   */
  private Provider<Retrofit> providesRetrofitProvider;

  /**
   * Memoized API client, injected into most network-using targets. Its first get() asks the
   * Retrofit provider, which in turn asks the session manager provider, so one call can build
   * three objects. Later calls return the cached API without touching the others.
   */
  private Provider<BasemapAPI> providesBasemapServiceProvider;

  /**
   * Shared by the Retrofit factory and by targets that take the session manager directly. Because
   * the provider memoizes, the session manager wired into the network stack and the one injected
   * into MainActivity or TrackingFragment are the same object.
   */
  private Provider<SessionManager> providesSessionManagerProvider;

  /**
   * Supplied by AppModule and read by exactly three injectors: LoginActivity, BasemapAPI and
   * BasemapDataModel.
   */
  private Provider<Application> providesApplicationProvider;

  /**
   * The most widely injected object. Nearly every injector calls get() on it directly.
   * TrackingController instead receives a Lazy wrapper, so creation can be deferred until that
   * target first asks for it.
   */
  private Provider<BasemapDataModel> providesBasemapDatamodelProvider;

  /**
   * Read only by the LoginActivity, BaseMap and AccountCreationFragment injectors, so it is built
   * the first time one of those three is injected.
   */
  private Provider<ConversionDataCacheManager> providesConversionDataProvider;

  /**
   * Read by four injectors: LayersActivity, BasemapDataModel, LayersFragment and GoogleMapWrapper.
   * All four receive the same cache instance.
   */
  private Provider<VendorCacheManager> providesVendorCacheManagerProvider;

  /**
   * One weather cache serves several field names. BasemapSyncAdapter and CheckWindFragment receive
   * it as windCache, and WeatherCenterActivity receives it as mWeatherCache. Changing one name's
   * binding would split objects that currently share state.
   */
  private Provider<WeatherCacheManager> providesWeatherCacheManagerProvider;

  /**
   * Read by MainActivity, BasemapDataModel, GearDropStandingsFragment and WeatherCenterActivity. A
   * standings update made through one holder is visible to the others because they share the
   * instance.
   */
  private Provider<GearDropCacheManager> providesGearDropCacheManagerProvider;

  /**
   * Shared by MainActivity and the harvest log screens (species, trap, hunt type, details, save
   * and share, activity log, object and track detail, location viewing). The flow across those
   * screens relies on seeing one cache.
   */
  private Provider<HarvestLogCacheManager> providesHarvestLogCacheManagerProvider;

  /**
   * Read by MainActivity, BasemapSyncAdapter and SettingsActivity. It is separate from
   * inject(OfflineMapsManager), which fills fields on whatever manager instance the caller passes
   * in.
   */
  private Provider<OfflineMapsManager> providesOfflineMapsManagerProvider;

  /**
   * Reached only from Builder.build(), which has already rejected missing modules, so initialize()
   * can pass both modules to the factories without its own null checks.
   */
  private DaggerNetComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each call returns a fresh Builder. Building twice gives two components with separate
   * singletons, so objects injected from different components would not share caches or sessions.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only wires providers and creates no app objects; each DoubleCheck waits for its first get().
   * The first three assignments must stay in this order: a factory receives the provider field's
   * current value, so a dependency assigned later would be passed as null.
   */
  private void initialize(final Builder builder) {
    // Must come first because the Retrofit factory on the next statement takes this provider as an
    // argument.
    this.providesSessionManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesSessionManagerFactory.create(builder.appModule));
    // Depends on the session manager provider set just above. The resulting Retrofit is memoized,
    // so only one Retrofit ever exists per component.
    this.providesRetrofitProvider =
        DoubleCheck.provider(
            BasemapServiceModule_ProvidesRetrofitFactory.create(
                builder.basemapServiceModule, providesSessionManagerProvider));
    // Depends on the Retrofit provider. For example, the first get() here builds the session
    // manager, then Retrofit, then the API. A second get() returns the same API and builds
    // nothing.
    this.providesBasemapServiceProvider =
        DoubleCheck.provider(
            BasemapServiceModule_ProvidesBasemapServiceFactory.create(
                builder.basemapServiceModule, providesRetrofitProvider));
    // This and the following providers depend only on appModule and not on each other, so their
    // relative order does not matter.
    this.providesApplicationProvider =
        DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));
    this.providesBasemapDatamodelProvider =
        DoubleCheck.provider(AppModule_ProvidesBasemapDatamodelFactory.create(builder.appModule));
    this.providesConversionDataProvider =
        DoubleCheck.provider(AppModule_ProvidesConversionDataFactory.create(builder.appModule));
    this.providesVendorCacheManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesVendorCacheManagerFactory.create(builder.appModule));
    this.providesWeatherCacheManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesWeatherCacheManagerFactory.create(builder.appModule));
    this.providesGearDropCacheManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesGearDropCacheManagerFactory.create(builder.appModule));
    this.providesHarvestLogCacheManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesHarvestLogCacheManagerFactory.create(builder.appModule));
    this.providesOfflineMapsManagerProvider =
        DoubleCheck.provider(AppModule_ProvidesOfflineMapsManagerFactory.create(builder.appModule));
  }

  /**
   * Exposes the memoized API to callers that are not injected. If this is the component's first
   * API request, it triggers the session manager, Retrofit and API construction described in
   * initialize().
   */
  @Override
  public BasemapAPI provideBasemapService() {
    return providesBasemapServiceProvider.get();
  }

  /**
   * Each public overload forwards to a private injector and discards its return value. Injection
   * therefore works only by mutating the passed object, and calling it again just reassigns the
   * same singletons.
   */
  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(LayersActivity layersActivity) {
    injectLayersActivity(layersActivity);
  }

  @Override
  public void inject(ShapeBuilderFragment shapeBuilderFragment) {
    injectShapeBuilderFragment(shapeBuilderFragment);
  }

  @Override
  public void inject(AccountCreationViewModel accountCreationViewModel) {
    injectAccountCreationViewModel(accountCreationViewModel);
  }

  @Override
  public void inject(LoginViewModel loginViewModel) {
    injectLoginViewModel(loginViewModel);
  }

  @Override
  public void inject(DownLoadService downLoadService) {
    injectDownLoadService(downLoadService);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(MapCacheService mapCacheService) {
    injectMapCacheService(mapCacheService);
  }

  /**
   * Fills only the Application field of the given API object. It does not make that object the
   * component's API; provideBasemapService() still returns the instance from the module factory.
   */
  @Override
  public void inject(BasemapAPI basemapAPI) {
    injectBasemapAPI(basemapAPI);
  }

  /**
   * Like the API overload, this writes fields on the object passed in. The data model handed out
   * by the provider is a separate concern, decided by the module factory.
   */
  @Override
  public void inject(BasemapDataModel basemapDataModel) {
    injectBasemapDataModel(basemapDataModel);
  }

  @Override
  public void inject(BasemapSyncAdapter basemapSyncAdapter) {
    injectBasemapSyncAdapter(basemapSyncAdapter);
  }

  @Override
  public void inject(TrackingController trackingController) {
    injectTrackingController(trackingController);
  }

  @Override
  public void inject(LayersFragment layersFragment) {
    injectLayersFragment(layersFragment);
  }

  @Override
  public void inject(GoogleMapWrapper googleMapWrapper) {
    injectGoogleMapWrapper(googleMapWrapper);
  }

  @Override
  public void inject(LayerLoader layerLoader) {
    injectLayerLoader(layerLoader);
  }

  @Override
  public void inject(AbstractLoader abstractLoader) {
    injectAbstractLoader(abstractLoader);
  }

  /**
   * Overloads are chosen by the argument's static type at the call site. A subclass instance
   * passed through a MarkerFragment-typed variable gets only the fields set by the MarkerFragment
   * injector.
   */
  @Override
  public void inject(MarkerFragment markerFragment) {
    injectMarkerFragment(markerFragment);
  }

  @Override
  public void inject(MarkerFragmentLoader markerFragmentLoader) {
    injectMarkerFragmentLoader(markerFragmentLoader);
  }

  @Override
  public void inject(SubscriptionPlanLoader subscriptionPlanLoader) {
    injectSubscriptionPlanLoader(subscriptionPlanLoader);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  @Override
  public void inject(HuntResearchFragment huntResearchFragment) {
    injectHuntResearchFragment(huntResearchFragment);
  }

  @Override
  public void inject(WeaponLoader weaponLoader) {
    injectWeaponLoader(weaponLoader);
  }

  @Override
  public void inject(HarvestDataFragment harvestDataFragment) {
    injectHarvestDataFragment(harvestDataFragment);
  }

  @Override
  public void inject(SeasonDateFragment seasonDateFragment) {
    injectSeasonDateFragment(seasonDateFragment);
  }

  @Override
  public void inject(TermsOfUseLoader termsOfUseLoader) {
    injectTermsOfUseLoader(termsOfUseLoader);
  }

  @Override
  public void inject(SubscriptionsFragment subscriptionsFragment) {
    injectSubscriptionsFragment(subscriptionsFragment);
  }

  @Override
  public void inject(AppMessageFragmentDialog appMessageFragmentDialog) {
    injectAppMessageFragmentDialog(appMessageFragmentDialog);
  }

  @Override
  public void inject(CacheDownloadProgressDialog cacheDownloadProgressDialog) {
    injectCacheDownloadProgressDialog(cacheDownloadProgressDialog);
  }

  @Override
  public void inject(ActiveLayersFragment activeLayersFragment) {
    injectActiveLayersFragment(activeLayersFragment);
  }

  @Override
  public void inject(FavoritesLayersFragment favoritesLayersFragment) {
    injectFavoritesLayersFragment(favoritesLayersFragment);
  }

  @Override
  public void inject(LayerFragmentHolder layerFragmentHolder) {
    injectLayerFragmentHolder(layerFragmentHolder);
  }

  @Override
  public void inject(SingleLayerLoader singleLayerLoader) {
    injectSingleLayerLoader(singleLayerLoader);
  }

  @Override
  public void inject(SeasonDateHolderFragment seasonDateHolderFragment) {
    injectSeasonDateHolderFragment(seasonDateHolderFragment);
  }

  @Override
  public void inject(BaseMapLocationService baseMapLocationService) {
    injectBaseMapLocationService(baseMapLocationService);
  }

  @Override
  public void inject(AccessTokenManager accessTokenManager) {
    injectAccessTokenManager(accessTokenManager);
  }

  @Override
  public void inject(ContactsLoader contactsLoader) {
    injectContactsLoader(contactsLoader);
  }

  @Override
  public void inject(ContactInviteListFragment contactInviteListFragment) {
    injectContactInviteListFragment(contactInviteListFragment);
  }

  @Override
  public void inject(FriendsListFragment friendsListFragment) {
    injectFriendsListFragment(friendsListFragment);
  }

  @Override
  public void inject(ConnectionsLoader connectionsLoader) {
    injectConnectionsLoader(connectionsLoader);
  }

  @Override
  public void inject(BasemapFirebaseMessagingService basemapFirebaseMessagingService) {
    injectBasemapFirebaseMessagingService(basemapFirebaseMessagingService);
  }

  @Override
  public void inject(LargePhotoActivity largePhotoActivity) {
    injectLargePhotoActivity(largePhotoActivity);
  }

  @Override
  public void inject(LocationManagementFragment locationManagementFragment) {
    injectLocationManagementFragment(locationManagementFragment);
  }

  @Override
  public void inject(SubscriptionActivity subscriptionActivity) {
    injectSubscriptionActivity(subscriptionActivity);
  }

  @Override
  public void inject(MarkerSelectorGroupListDialog markerSelectorGroupListDialog) {
    injectMarkerSelectorGroupListDialog(markerSelectorGroupListDialog);
  }

  @Override
  public void inject(BaseMapSearchFragment baseMapSearchFragment) {
    injectBaseMapSearchFragment(baseMapSearchFragment);
  }

  @Override
  public void inject(EditPasswordFragment editPasswordFragment) {
    injectEditPasswordFragment(editPasswordFragment);
  }

  @Override
  public void inject(EnableLocationSharingDialog enableLocationSharingDialog) {
    injectEnableLocationSharingDialog(enableLocationSharingDialog);
  }

  @Override
  public void inject(ProfileFragmentContainer profileFragmentContainer) {
    injectProfileFragmentContainer(profileFragmentContainer);
  }

  @Override
  public void inject(JournalSetupActivity journalSetupActivity) {
    injectJournalSetupActivity(journalSetupActivity);
  }

  @Override
  public void inject(JournalSetupWhoToFollowFragment journalSetupWhoToFollowFragment) {
    injectJournalSetupWhoToFollowFragment(journalSetupWhoToFollowFragment);
  }

  @Override
  public void inject(ActivitiesFragment activitiesFragment) {
    injectActivitiesFragment(activitiesFragment);
  }

  @Override
  public void inject(ActivityLogContainerFragment activityLogContainerFragment) {
    injectActivityLogContainerFragment(activityLogContainerFragment);
  }

  @Override
  public void inject(LocationViewingFragment locationViewingFragment) {
    injectLocationViewingFragment(locationViewingFragment);
  }

  @Override
  public void inject(FollowingFragment followingFragment) {
    injectFollowingFragment(followingFragment);
  }

  @Override
  public void inject(FollowersFragment followersFragment) {
    injectFollowersFragment(followersFragment);
  }

  @Override
  public void inject(SignUpForAFreeAccountFragment signUpForAFreeAccountFragment) {
    injectSignUpForAFreeAccountFragment(signUpForAFreeAccountFragment);
  }

  @Override
  public void inject(
      FreeTrialInAppSignUpWithEmailFragment freeTrialInAppSignUpWithEmailFragment) {
    injectFreeTrialInAppSignUpWithEmailFragment(freeTrialInAppSignUpWithEmailFragment);
  }

  @Override
  public void inject(LoginForAFreeAccountFragment loginForAFreeAccountFragment) {
    injectLoginForAFreeAccountFragment(loginForAFreeAccountFragment);
  }

  @Override
  public void inject(
      FreeTrialInAppLoginWithEmailFragment freeTrialInAppLoginWithEmailFragment) {
    injectFreeTrialInAppLoginWithEmailFragment(freeTrialInAppLoginWithEmailFragment);
  }

  @Override
  public void inject(ProfileSetupFragment profileSetupFragment) {
    injectProfileSetupFragment(profileSetupFragment);
  }

  @Override
  public void inject(AddYourNameFragment addYourNameFragment) {
    injectAddYourNameFragment(addYourNameFragment);
  }

  @Override
  public void inject(AddAProfilePictureFragment addAProfilePictureFragment) {
    injectAddAProfilePictureFragment(addAProfilePictureFragment);
  }

  @Override
  public void inject(AddYourLocationFragment addYourLocationFragment) {
    injectAddYourLocationFragment(addYourLocationFragment);
  }

  @Override
  public void inject(ImportYourContactsFragment importYourContactsFragment) {
    injectImportYourContactsFragment(importYourContactsFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(ObjectDetailFragment objectDetailFragment) {
    injectObjectDetailFragment(objectDetailFragment);
  }

  @Override
  public void inject(AddMarkerFragment addMarkerFragment) {
    injectAddMarkerFragment(addMarkerFragment);
  }

  @Override
  public void inject(AddImageFragment addImageFragment) {
    injectAddImageFragment(addImageFragment);
  }

  @Override
  public void inject(NonPersonalLogOptionsFragment nonPersonalLogOptionsFragment) {
    injectNonPersonalLogOptionsFragment(nonPersonalLogOptionsFragment);
  }

  @Override
  public void inject(ReportThisLogFragment reportThisLogFragment) {
    injectReportThisLogFragment(reportThisLogFragment);
  }

  @Override
  public void inject(BiographicalInfoFragment biographicalInfoFragment) {
    injectBiographicalInfoFragment(biographicalInfoFragment);
  }

  @Override
  public void inject(ActivityLogFragment activityLogFragment) {
    injectActivityLogFragment(activityLogFragment);
  }

  @Override
  public void inject(GlobalDataFragment globalDataFragment) {
    injectGlobalDataFragment(globalDataFragment);
  }

  @Override
  public void inject(CustomOfflineMapFragment customOfflineMapFragment) {
    injectCustomOfflineMapFragment(customOfflineMapFragment);
  }

  @Override
  public void inject(StandardOfflineMapFragment standardOfflineMapFragment) {
    injectStandardOfflineMapFragment(standardOfflineMapFragment);
  }

  @Override
  public void inject(OfflineModeBottomDrawerFragment offlineModeBottomDrawerFragment) {
    injectOfflineModeBottomDrawerFragment(offlineModeBottomDrawerFragment);
  }

  @Override
  public void inject(TrackingFragment trackingFragment) {
    injectTrackingFragment(trackingFragment);
  }

  @Override
  public void inject(TrackDetailFragment trackDetailFragment) {
    injectTrackDetailFragment(trackDetailFragment);
  }

  @Override
  public void inject(MoonFragment moonFragment) {
    injectMoonFragment(moonFragment);
  }

  @Override
  public void inject(SunriseSunsetFragment sunriseSunsetFragment) {
    injectSunriseSunsetFragment(sunriseSunsetFragment);
  }

  @Override
  public void inject(WeatherCenterSettingsFragment weatherCenterSettingsFragment) {
    injectWeatherCenterSettingsFragment(weatherCenterSettingsFragment);
  }

  @Override
  public void inject(GearDropMarkerDetailFragment gearDropMarkerDetailFragment) {
    injectGearDropMarkerDetailFragment(gearDropMarkerDetailFragment);
  }

  @Override
  public void inject(RelocateServerObjectFragment relocateMarkerFragment) {
    injectRelocateServerObjectFragment(relocateMarkerFragment);
  }

  @Override
  public void inject(GearDropFragment gearDropFragment) {
    injectGearDropFragment(gearDropFragment);
  }

  /**
   * Sets a single field, the conversion data cache. It is one of three targets that cause that
   * cache to be built.
   */
  @Override
  public void inject(BaseMap baseMap) {
    injectBaseMap(baseMap);
  }

  @Override
  public void inject(AccountCreationFragment accountCreationFragment) {
    injectAccountCreationFragment(accountCreationFragment);
  }

  /**
   * Pass the most specific type available; the add-marker subclasses have their own overloads that
   * set the same fields.
   */
  @Override
  public void inject(BaseAddMarkerFragment baseAddMarkerFragment) {
    injectBaseAddMarkerFragment(baseAddMarkerFragment);
  }

  @Override
  public void inject(SelectYourTrapFragment selectYourTrapFragment) {
    injectSelectYourTrapFragment(selectYourTrapFragment);
  }

  @Override
  public void inject(SelectSpeciesFragment selectSpeciesFragment) {
    injectSelectSpeciesFragment(selectSpeciesFragment);
  }

  @Override
  public void inject(SelectYourHuntTypeFragment selectYourHuntTypeFragment) {
    injectSelectYourHuntTypeFragment(selectYourHuntTypeFragment);
  }

  @Override
  public void inject(HarvestLogDetailsFragment harvestLogDetailsFragment) {
    injectHarvestLogDetailsFragment(harvestLogDetailsFragment);
  }

  @Override
  public void inject(FriendProfileFragment friendProfileFragment) {
    //NA
  }

  @Override
  public void inject(TabbedFriendsFragment tabbedFriendsFragment) {
    //NA
  }

  @Override
  public void inject(SaveAndShareFragment saveAndShareFragment) {
    injectSaveAndShareFragment(saveAndShareFragment);
  }

  @Override
  public void inject(InitiateLoginFragment initiateLoginFragment) {
    injectInitiateLoginFragment(initiateLoginFragment);
  }

  @Override
  public void inject(GearDropPastDropsFragment gearDropPastDropsFragment) {
    injectGearDropPastDropsFragment(gearDropPastDropsFragment);
  }

  @Override
  public void inject(GearDropStandingsFragment gearDropStandingsFragment) {
    injectGearDropStandingsFragment(gearDropStandingsFragment);
  }

  @Override
  public void inject(CheckWindFragment checkWindFragment) {
    injectCheckWindFragment(checkWindFragment);
  }

  @Override
  public void inject(WeatherCenterActivity weatherCenterActivity) {
    injectWeatherCenterActivity(weatherCenterActivity);
  }

  @Override
  public void inject(WeatherCacheManager weatherCacheManager) {
    //NA
  }

  @Override
  public void inject(
      ChooseYourAdventureAfterCancelTrialFragment chooseYourAdventureAfterCancelTrialFragment) {
    //NA
  }

  /**
   * Writes data model and API fields on the given manager. This is independent of the offline maps
   * provider, whose instance comes from AppModule.
   */
  @Override
  public void inject(OfflineMapsManager offlineMapsManager) {
    injectOfflineMapsManager(offlineMapsManager);
  }

  @Override
  public void inject(LegacyOfflineMapsFragment legacyOfflineMapsFragment) {
    injectLegacyOfflineMapsFragment(legacyOfflineMapsFragment);
  }

  @Override
  public void inject(OfflineMapsFragment offlineMapsFragment) {
    //NA
  }

  @Override
  public void inject(OfflineMapCreationFragment offlineMapCreationFragment) {
    injectOfflineMapCreationFragment(offlineMapCreationFragment);
  }

  @Override
  public void inject(GlobalRescueActivity globalRescueActivity) {
    injectGlobalRescueActivity(globalRescueActivity);
  }

  @Override
  public void inject(GlobalRescueSubscribedFragment globalRescueSubscribedFragment) {
    injectGlobalRescueSubscribedFragment(globalRescueSubscribedFragment);
  }

  @Override
  public void inject(GlobalRescueEnrollFragment globalRescueEnrollFragment) {
    injectGlobalRescueEnrollFragment(globalRescueEnrollFragment);
  }

  @Override
  public void inject(DeleteAccountActivity deleteAccountActivity) {
    injectDeleteAccountActivity(deleteAccountActivity);
  }

  @Override
  public void inject(BaseMapLogUtil baseMapLogUtil) {
    injectBaseMapLogUtil(baseMapLogUtil);
  }

  @Override
  public void inject(GlobalRescueActivationFragment globalRescueActivationFragment) {
    injectGlobalRescueActivationFragment(globalRescueActivationFragment);
  }

  /**
   * Each get() is evaluated before its injector call. On a new component, the first line here
   * builds session manager, Retrofit and API, the second builds the Application, and the session
   * manager get() four steps later returns the already built instance.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    LoginActivity_MembersInjector.injectMApplication(instance, providesApplicationProvider.get());
    LoginActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    LoginActivity_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    LoginActivity_MembersInjector.injectConversionDataCacheManager(instance, providesConversionDataProvider.get());
    return instance;
  }

  /**
   * Gives the activity the data model and the vendor cache. Both are shared with LayersFragment,
   * so both layer screens see the same vendor data.
   */
  private LayersActivity injectLayersActivity(LayersActivity instance) {
    LayersActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    LayersActivity_MembersInjector.injectMVendorCacheManager(instance, providesVendorCacheManagerProvider.get());
    return instance;
  }

  /**
   * Needs only the data model. Building it here does not start the network chain, since no API
   * get() is made.
   */
  private ShapeBuilderFragment injectShapeBuilderFragment(ShapeBuilderFragment instance) {
    ShapeBuilderFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Sets the API and data model on a view model object. These fields are assigned only when this
   * runs, so the caller must inject before the view model uses them.
   */
  private AccountCreationViewModel injectAccountCreationViewModel(
      AccountCreationViewModel instance) {
    AccountCreationViewModel_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    AccountCreationViewModel_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Same pair as the account creation view model. Login and sign-up therefore talk to one API
   * client and one data model.
   */
  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    LoginViewModel_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    LoginViewModel_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The API is fetched first, so injecting this service into a fresh component builds the network
   * chain before the data model.
   */
  private DownLoadService injectDownLoadService(DownLoadService instance) {
    DownLoadService_MembersInjector.injectMBasemapApi(instance, providesBasemapServiceProvider.get());
    DownLoadService_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Sets seven fields, the most of any target: data model, API, session manager, and the weather,
   * gear drop, harvest log and offline maps managers. Injecting it first creates all of those
   * except Application and the vendor and conversion caches.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MainActivity_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    MainActivity_MembersInjector.injectSessionManager(instance, providesSessionManagerProvider.get());
    MainActivity_MembersInjector.injectWeatherCacheManager(instance, providesWeatherCacheManagerProvider.get());
    MainActivity_MembersInjector.injectGearDropCacheManager(instance, providesGearDropCacheManagerProvider.get());
    MainActivity_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    MainActivity_MembersInjector.injectOfflineMapsManager(instance, providesOfflineMapsManagerProvider.get());
    return instance;
  }

  /**
   * Gives the map cache service the data model and the API. Each call reassigns the same memoized
   * instances.
   */
  private MapCacheService injectMapCacheService(MapCacheService instance) {
    MapCacheService_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MapCacheService_MembersInjector.injectMBaseMapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Writes only the Application. Fetching it does not touch the network providers, so no Retrofit
   * or API is created by this call.
   */
  private BasemapAPI injectBasemapAPI(BasemapAPI instance) {
    BasemapAPI_MembersInjector.injectApplication(instance, providesApplicationProvider.get());
    return instance;
  }

  /**
   * Gives the data model five collaborators: API, Application, session manager, gear drop cache
   * and vendor cache. The API get() comes first, so the network chain is built before the
   * Application on a fresh component.
   */
  private BasemapDataModel injectBasemapDataModel(BasemapDataModel instance) {
    BasemapDataModel_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    BasemapDataModel_MembersInjector.injectMApplication(instance, providesApplicationProvider.get());
    BasemapDataModel_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    BasemapDataModel_MembersInjector.injectGearDropCacheManager(instance, providesGearDropCacheManagerProvider.get());
    BasemapDataModel_MembersInjector.injectVendorCacheManager(instance, providesVendorCacheManagerProvider.get());
    return instance;
  }

  /**
   * The sync adapter receives the weather cache under the name windCache, plus offline maps and
   * session manager, all shared with MainActivity.
   */
  private BasemapSyncAdapter injectBasemapSyncAdapter(BasemapSyncAdapter instance) {
    BasemapSyncAdapter_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    BasemapSyncAdapter_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    BasemapSyncAdapter_MembersInjector.injectWindCache(instance, providesWeatherCacheManagerProvider.get());
    BasemapSyncAdapter_MembersInjector.injectOfflineMapsManager(instance, providesOfflineMapsManagerProvider.get());
    BasemapSyncAdapter_MembersInjector.injectSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  /**
   * Passes a Lazy built from the data model provider instead of an instance. No data model is
   * created until the controller calls get(), and repeated get() calls return the same singleton
   * the other targets hold.
   */
  private TrackingController injectTrackingController(TrackingController instance) {
    TrackingController_MembersInjector.injectSetMDataModel$basemap_prodRelease(instance, DoubleCheck.lazy(providesBasemapDatamodelProvider));
    return instance;
  }

  /**
   * Shares the data model and vendor cache with LayersActivity.
   */
  private LayersFragment injectLayersFragment(LayersFragment instance) {
    LayersFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    LayersFragment_MembersInjector.injectVendorCacheManager(instance, providesVendorCacheManagerProvider.get());
    return instance;
  }

  /**
   * Sets four fields: session manager, data model, API and vendor cache. The session manager is
   * fetched first, so a fresh component builds it before the API needs it for Retrofit.
   */
  private GoogleMapWrapper injectGoogleMapWrapper(GoogleMapWrapper instance) {
    GoogleMapWrapper_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    GoogleMapWrapper_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    GoogleMapWrapper_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    GoogleMapWrapper_MembersInjector.injectVendorCacheManager(instance, providesVendorCacheManagerProvider.get());
    return instance;
  }

  /**
   * Loader targets each take only the data model. Building them never starts the network chain
   * directly.
   */
  private LayerLoader injectLayerLoader(LayerLoader instance) {
    LayerLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The abstract loader's own overload sets the same single field. Concrete loaders have their own
   * overloads, chosen by static type.
   */
  private AbstractLoader injectAbstractLoader(AbstractLoader instance) {
    AbstractLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Sets the data model and session manager. The add-marker injectors further down repeat these
   * two calls before setting their own field.
   */
  private MarkerFragment injectMarkerFragment(MarkerFragment instance) {
    MarkerFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  private MarkerFragmentLoader injectMarkerFragmentLoader(MarkerFragmentLoader instance) {
    MarkerFragmentLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Subscription plans are read through the data model only. This loader receives no API.
   */
  private SubscriptionPlanLoader injectSubscriptionPlanLoader(SubscriptionPlanLoader instance) {
    SubscriptionPlanLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Fetches offline maps before the API. A fresh component therefore builds the offline maps
   * manager first, then the network chain.
   */
  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    SettingsActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    SettingsActivity_MembersInjector.injectOfflineMaps(instance, providesOfflineMapsManagerProvider.get());
    SettingsActivity_MembersInjector.injectBasemapApi(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private HuntResearchFragment injectHuntResearchFragment(HuntResearchFragment instance) {
    HuntResearchFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private WeaponLoader injectWeaponLoader(WeaponLoader instance) {
    WeaponLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private HarvestDataFragment injectHarvestDataFragment(HarvestDataFragment instance) {
    HarvestDataFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private SeasonDateFragment injectSeasonDateFragment(SeasonDateFragment instance) {
    SeasonDateFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private TermsOfUseLoader injectTermsOfUseLoader(TermsOfUseLoader instance) {
    TermsOfUseLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Takes both the data model and the API, so the fragment can use either path.
   */
  private SubscriptionsFragment injectSubscriptionsFragment(SubscriptionsFragment instance) {
    SubscriptionsFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    SubscriptionsFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * This dialog receives only the API, so injecting it on a fresh component builds the network
   * chain and no data model.
   */
  private AppMessageFragmentDialog injectAppMessageFragmentDialog(
      AppMessageFragmentDialog instance) {
    AppMessageFragmentDialog_MembersInjector.injectBasemapApi(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private CacheDownloadProgressDialog injectCacheDownloadProgressDialog(
      CacheDownloadProgressDialog instance) {
    CacheDownloadProgressDialog_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Active and favorites layer fragments each get the single data model. They share its state with
   * the holder fragment injected below.
   */
  private ActiveLayersFragment injectActiveLayersFragment(ActiveLayersFragment instance) {
    ActiveLayersFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private FavoritesLayersFragment injectFavoritesLayersFragment(FavoritesLayersFragment instance) {
    FavoritesLayersFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private LayerFragmentHolder injectLayerFragmentHolder(LayerFragmentHolder instance) {
    LayerFragmentHolder_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Mirrors the other loaders: one data model field, no network objects.
   */
  private SingleLayerLoader injectSingleLayerLoader(SingleLayerLoader instance) {
    SingleLayerLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private SeasonDateHolderFragment injectSeasonDateHolderFragment(
      SeasonDateHolderFragment instance) {
    SeasonDateHolderFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The location service gets the data model and API. The TrackingController it may work with gets
   * only a lazy data model, but both resolve to one instance.
   */
  private BaseMapLocationService injectBaseMapLocationService(BaseMapLocationService instance) {
    BaseMapLocationService_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    BaseMapLocationService_MembersInjector.injectMBaseMapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * The token manager gets the same API instance every other target uses. A change it makes to
   * that object is seen everywhere.
   */
  private AccessTokenManager injectAccessTokenManager(AccessTokenManager instance) {
    AccessTokenManager_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    AccessTokenManager_MembersInjector.injectBasemapApi(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Fetches the API before the data model, the reverse of most injectors. On a fresh component
   * this decides which object is built first.
   */
  private ContactsLoader injectContactsLoader(ContactsLoader instance) {
    ContactsLoader_MembersInjector.injectMBaseMapApi(instance, providesBasemapServiceProvider.get());
    ContactsLoader_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private ContactInviteListFragment injectContactInviteListFragment(
      ContactInviteListFragment instance) {
    ContactInviteListFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private FriendsListFragment injectFriendsListFragment(FriendsListFragment instance) {
    FriendsListFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private ConnectionsLoader injectConnectionsLoader(ConnectionsLoader instance) {
    ConnectionsLoader_MembersInjector.injectMBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The messaging service gets data model, API and session manager. Because those are memoized, a
   * background message handler and the visible screens share one session.
   */
  private BasemapFirebaseMessagingService injectBasemapFirebaseMessagingService(
      BasemapFirebaseMessagingService instance) {
    BasemapFirebaseMessagingService_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    BasemapFirebaseMessagingService_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    BasemapFirebaseMessagingService_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  private LargePhotoActivity injectLargePhotoActivity(LargePhotoActivity instance) {
    LargePhotoActivity_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private LocationManagementFragment injectLocationManagementFragment(
      LocationManagementFragment instance) {
    LocationManagementFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    LocationManagementFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Same trio as the messaging service (data model, API, session manager), so subscription state
   * changes reach other holders through the shared objects.
   */
  private SubscriptionActivity injectSubscriptionActivity(SubscriptionActivity instance) {
    SubscriptionActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    SubscriptionActivity_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    SubscriptionActivity_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  private MarkerSelectorGroupListDialog injectMarkerSelectorGroupListDialog(
      MarkerSelectorGroupListDialog instance) {
    MarkerSelectorGroupListDialog_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private BaseMapSearchFragment injectBaseMapSearchFragment(BaseMapSearchFragment instance) {
    BaseMapSearchFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The data model goes into a field named dataModel rather than mDataModel. The name differs but
   * the object is the same shared instance.
   */
  private EditPasswordFragment injectEditPasswordFragment(EditPasswordFragment instance) {
    EditPasswordFragment_MembersInjector.injectDataModel(instance, providesBasemapDatamodelProvider.get());
    EditPasswordFragment_MembersInjector.injectMBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private EnableLocationSharingDialog injectEnableLocationSharingDialog(
      EnableLocationSharingDialog instance) {
    EnableLocationSharingDialog_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Sets data model, API and session manager, the same set JournalSetupActivity receives below in
   * a different fetch order.
   */
  private ProfileFragmentContainer injectProfileFragmentContainer(
      ProfileFragmentContainer instance) {
    ProfileFragmentContainer_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    ProfileFragmentContainer_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    ProfileFragmentContainer_MembersInjector.injectSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  /**
   * Fetches the session manager before the API. The later API get() then reuses it rather than
   * building a new one.
   */
  private JournalSetupActivity injectJournalSetupActivity(JournalSetupActivity instance) {
    JournalSetupActivity_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    JournalSetupActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    JournalSetupActivity_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private JournalSetupWhoToFollowFragment injectJournalSetupWhoToFollowFragment(
      JournalSetupWhoToFollowFragment instance) {
    JournalSetupWhoToFollowFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private ActivitiesFragment injectActivitiesFragment(ActivitiesFragment instance) {
    ActivitiesFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    ActivitiesFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private ActivityLogContainerFragment injectActivityLogContainerFragment(
      ActivityLogContainerFragment instance) {
    ActivityLogContainerFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Adds the harvest log cache to the data model, so locations and harvest entries read from the
   * shared cache.
   */
  private LocationViewingFragment injectLocationViewingFragment(LocationViewingFragment instance) {
    LocationViewingFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    LocationViewingFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private FollowingFragment injectFollowingFragment(FollowingFragment instance) {
    FollowingFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private FollowersFragment injectFollowersFragment(FollowersFragment instance) {
    FollowersFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private SignUpForAFreeAccountFragment injectSignUpForAFreeAccountFragment(
      SignUpForAFreeAccountFragment instance) {
    SignUpForAFreeAccountFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The free-trial sign-up and login fragments take data model and API. The plain sign-up and
   * login fragments take only the data model.
   */
  private FreeTrialInAppSignUpWithEmailFragment injectFreeTrialInAppSignUpWithEmailFragment(
      FreeTrialInAppSignUpWithEmailFragment instance) {
    FreeTrialInAppSignUpWithEmailFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    FreeTrialInAppSignUpWithEmailFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private LoginForAFreeAccountFragment injectLoginForAFreeAccountFragment(
      LoginForAFreeAccountFragment instance) {
    LoginForAFreeAccountFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private FreeTrialInAppLoginWithEmailFragment injectFreeTrialInAppLoginWithEmailFragment(
      FreeTrialInAppLoginWithEmailFragment instance) {
    FreeTrialInAppLoginWithEmailFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    FreeTrialInAppLoginWithEmailFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private ProfileSetupFragment injectProfileSetupFragment(ProfileSetupFragment instance) {
    ProfileSetupFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private AddYourNameFragment injectAddYourNameFragment(AddYourNameFragment instance) {
    AddYourNameFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    AddYourNameFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private AddAProfilePictureFragment injectAddAProfilePictureFragment(
      AddAProfilePictureFragment instance) {
    AddAProfilePictureFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    AddAProfilePictureFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private AddYourLocationFragment injectAddYourLocationFragment(AddYourLocationFragment instance) {
    AddYourLocationFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    AddYourLocationFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private ImportYourContactsFragment injectImportYourContactsFragment(
      ImportYourContactsFragment instance) {
    ImportYourContactsFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private ObjectDetailFragment injectObjectDetailFragment(ObjectDetailFragment instance) {
    ObjectDetailFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    ObjectDetailFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  /**
   * Calls two injectors on one instance: the MarkerFragment one first, then the
   * BaseAddMarkerFragment one. The data model is passed twice, but both calls return the same
   * memoized object.
   */
  private AddMarkerFragment injectAddMarkerFragment(AddMarkerFragment instance) {
    MarkerFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    BaseAddMarkerFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Identical sequence to the add-marker injector. Any field added to either parent's injector
   * must also be added here.
   */
  private AddImageFragment injectAddImageFragment(AddImageFragment instance) {
    MarkerFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    BaseAddMarkerFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private NonPersonalLogOptionsFragment injectNonPersonalLogOptionsFragment(
      NonPersonalLogOptionsFragment instance) {
    NonPersonalLogOptionsFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private ReportThisLogFragment injectReportThisLogFragment(ReportThisLogFragment instance) {
    ReportThisLogFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private BiographicalInfoFragment injectBiographicalInfoFragment(BiographicalInfoFragment instance) {
    BiographicalInfoFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The activity log gets data model and harvest log cache, the same pair as the object detail
   * screen.
   */
  private ActivityLogFragment injectActivityLogFragment(ActivityLogFragment instance) {
    ActivityLogFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    ActivityLogFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private GlobalDataFragment injectGlobalDataFragment(GlobalDataFragment instance) {
    GlobalDataFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private CustomOfflineMapFragment injectCustomOfflineMapFragment(
      CustomOfflineMapFragment instance) {
    CustomOfflineMapFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private StandardOfflineMapFragment injectStandardOfflineMapFragment(
      StandardOfflineMapFragment instance) {
    StandardOfflineMapFragment_MembersInjector.injectDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private OfflineModeBottomDrawerFragment injectOfflineModeBottomDrawerFragment(
      OfflineModeBottomDrawerFragment instance) {
    OfflineModeBottomDrawerFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The only field set is the session manager. Injecting this fragment on a fresh component builds
   * the session manager but no API.
   */
  private TrackingFragment injectTrackingFragment(TrackingFragment instance) {
    TrackingFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  /**
   * Runs the ObjectDetailFragment injector steps first, then sets TrackDetailFragment's own
   * session manager field. This is the same layering as the add-marker injectors.
   */
  private TrackDetailFragment injectTrackDetailFragment(TrackDetailFragment instance) {
    ObjectDetailFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    ObjectDetailFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    TrackDetailFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    return instance;
  }

  /**
   * Moon and sunrise/sunset fragments share the data model and weather cache with
   * WeatherCenterActivity.
   */
  private MoonFragment injectMoonFragment(MoonFragment instance) {
    MoonFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    MoonFragment_MembersInjector.injectWeatherCacheManager(instance, providesWeatherCacheManagerProvider.get());
    return instance;
  }

  private SunriseSunsetFragment injectSunriseSunsetFragment(SunriseSunsetFragment instance) {
    SunriseSunsetFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    SunriseSunsetFragment_MembersInjector.injectWeatherCacheManager(instance, providesWeatherCacheManagerProvider.get());
    return instance;
  }

  /**
   * Receives only the weather cache, so its settings and the weather center read the same
   * instance.
   */
  private WeatherCenterSettingsFragment injectWeatherCenterSettingsFragment(
      WeatherCenterSettingsFragment instance) {
    WeatherCenterSettingsFragment_MembersInjector.injectWeatherCacheManager(instance, providesWeatherCacheManagerProvider.get());
    return instance;
  }

  private GearDropMarkerDetailFragment injectGearDropMarkerDetailFragment(
      GearDropMarkerDetailFragment instance) {
    GearDropMarkerDetailFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private RelocateServerObjectFragment injectRelocateServerObjectFragment(
      RelocateServerObjectFragment instance) {
    RelocateServerObjectFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private GearDropFragment injectGearDropFragment(GearDropFragment instance) {
    GearDropFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The one field set is the conversion data cache. It is built here if LoginActivity or
   * AccountCreationFragment has not already built it.
   */
  private BaseMap injectBaseMap(BaseMap instance) {
    BaseMap_MembersInjector.injectConversionDataCache(instance, providesConversionDataProvider.get());
    return instance;
  }

  /**
   * Sets the conversion cache before the data model. Both come from AppModule factories with no
   * cross-dependency, so the order only affects which is built first.
   */
  private AccountCreationFragment injectAccountCreationFragment(AccountCreationFragment instance) {
    AccountCreationFragment_MembersInjector.injectConversionDataCacheManager(instance, providesConversionDataProvider.get());
    AccountCreationFragment_MembersInjector.injectDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Same two-injector sequence as AddMarkerFragment, used when the static type is the base
   * add-marker fragment.
   */
  private BaseAddMarkerFragment injectBaseAddMarkerFragment(BaseAddMarkerFragment instance) {
    MarkerFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, providesSessionManagerProvider.get());
    BaseAddMarkerFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * The trap, species and hunt type fragments each get data model and harvest log cache, so
   * choices made on one screen are visible to the next through the shared cache.
   */
  private SelectYourTrapFragment injectSelectYourTrapFragment(SelectYourTrapFragment instance) {
    SelectYourTrapFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    SelectYourTrapFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private SelectSpeciesFragment injectSelectSpeciesFragment(SelectSpeciesFragment instance) {
    SelectSpeciesFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    SelectSpeciesFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private SelectYourHuntTypeFragment injectSelectYourHuntTypeFragment(
      SelectYourHuntTypeFragment instance) {
    SelectYourHuntTypeFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    SelectYourHuntTypeFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private HarvestLogDetailsFragment injectHarvestLogDetailsFragment(
      HarvestLogDetailsFragment instance) {
    HarvestLogDetailsFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    HarvestLogDetailsFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private SaveAndShareFragment injectSaveAndShareFragment(SaveAndShareFragment instance) {
    SaveAndShareFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    SaveAndShareFragment_MembersInjector.injectHarvestLogCacheManager(instance, providesHarvestLogCacheManagerProvider.get());
    return instance;
  }

  private InitiateLoginFragment injectInitiateLoginFragment(InitiateLoginFragment instance) {
    InitiateLoginFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  private GearDropPastDropsFragment injectGearDropPastDropsFragment(
      GearDropPastDropsFragment instance) {
    GearDropPastDropsFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Sets three fields: data model, session manager and gear drop cache. The cache is the one
   * MainActivity and BasemapDataModel also hold.
   */
  private GearDropStandingsFragment injectGearDropStandingsFragment(
      GearDropStandingsFragment instance) {
    GearDropStandingsFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    GearDropStandingsFragment_MembersInjector.injectSessionManager(instance, providesSessionManagerProvider.get());
    GearDropStandingsFragment_MembersInjector.injectGearDropCacheManager(instance, providesGearDropCacheManagerProvider.get());
    return instance;
  }

  /**
   * Gets the weather cache as windCache, the same object the sync adapter holds under that name.
   */
  private CheckWindFragment injectCheckWindFragment(CheckWindFragment instance) {
    CheckWindFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    CheckWindFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    CheckWindFragment_MembersInjector.injectWindCache(instance, providesWeatherCacheManagerProvider.get());
    return instance;
  }

  /**
   * Sets four fields, the API last. On a fresh component the caches are built before the network
   * chain.
   */
  private WeatherCenterActivity injectWeatherCenterActivity(WeatherCenterActivity instance) {
    WeatherCenterActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    WeatherCenterActivity_MembersInjector.injectMWeatherCache(instance, providesWeatherCacheManagerProvider.get());
    WeatherCenterActivity_MembersInjector.injectGearDropCacheManager(instance, providesGearDropCacheManagerProvider.get());
    WeatherCenterActivity_MembersInjector.injectMApi(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Writes fields on the passed manager. The instance handed out by the offline maps provider is
   * not touched here unless that same object is passed in.
   */
  private OfflineMapsManager injectOfflineMapsManager(OfflineMapsManager instance) {
    OfflineMapsManager_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    OfflineMapsManager_MembersInjector.injectBaseMapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private LegacyOfflineMapsFragment injectLegacyOfflineMapsFragment(
      LegacyOfflineMapsFragment instance) {
    LegacyOfflineMapsFragment_MembersInjector.injectBasemapDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Stores the data model in a field named dataModel, alongside the API.
   */
  private OfflineMapCreationFragment injectOfflineMapCreationFragment(
      OfflineMapCreationFragment instance) {
    OfflineMapCreationFragment_MembersInjector.injectDataModel(instance, providesBasemapDatamodelProvider.get());
    OfflineMapCreationFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Gives the activity the data model and API. The two fragments below reuse the same instances.
   */
  private GlobalRescueActivity injectGlobalRescueActivity(GlobalRescueActivity instance) {
    GlobalRescueActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    GlobalRescueActivity_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private GlobalRescueSubscribedFragment injectGlobalRescueSubscribedFragment(
      GlobalRescueSubscribedFragment instance) {
    GlobalRescueSubscribedFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    GlobalRescueSubscribedFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  private GlobalRescueEnrollFragment injectGlobalRescueEnrollFragment(
      GlobalRescueEnrollFragment instance) {
    GlobalRescueEnrollFragment_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Fetches the API before the data model, so this activity and the token manager work against the
   * same client.
   */
  private DeleteAccountActivity injectDeleteAccountActivity(DeleteAccountActivity instance) {
    DeleteAccountActivity_MembersInjector.injectMBasemapApi(instance, providesBasemapServiceProvider.get());
    DeleteAccountActivity_MembersInjector.injectMDataModel(instance, providesBasemapDatamodelProvider.get());
    return instance;
  }

  /**
   * Passes a Lazy over the API provider. No session manager, Retrofit or API is built until the
   * utility first calls get().
   */
  private BaseMapLogUtil injectBaseMapLogUtil(BaseMapLogUtil instance) {
    BaseMapLogUtil_MembersInjector.injectSetMBaseMapAPI$basemap_prodRelease(instance, DoubleCheck.lazy(providesBasemapServiceProvider));
    return instance;
  }

  /**
   * Sets the same API and data model pair as the activity, through a field named dataModel.
   */
  private GlobalRescueActivationFragment injectGlobalRescueActivationFragment(
      GlobalRescueActivationFragment instance) {
    GlobalRescueActivationFragment_MembersInjector.injectDataModel(instance, providesBasemapDatamodelProvider.get());
    GlobalRescueActivationFragment_MembersInjector.injectBasemapAPI(instance, providesBasemapServiceProvider.get());
    return instance;
  }

  /**
   * Collects the two modules. Both setters reject null at once, and build() rejects a module that
   * was never set.
   */
  public static final class Builder {
    private AppModule appModule;

    private BasemapServiceModule basemapServiceModule;

    /**
     * Private so that instances come only from DaggerNetComponent.builder().
     */
    private Builder() {
    }

    /**
     * Can be called more than once. Each call returns an independent component with new memoized
     * providers over the same module objects.
     */
    public NetComponent build() {
      if (appModule == null) {
        // The message uses the module's canonical class name, for example
        // "com.mobile.basemap.api.modules.AppModule must be set".
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Checked after AppModule, so when both are missing only the AppModule error is reported.
      if (basemapServiceModule == null) {
        throw new IllegalStateException(BasemapServiceModule.class.getCanonicalName() + " must be set");
      }
      // Passes this builder so initialize() can read both modules; later setter calls do not
      // affect an already built component.
      return new DaggerNetComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails here
     * rather than at build(). A second call replaces the stored module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Same null rule as appModule(). This module supplies the Retrofit and API factories, so it
     * decides how the network chain is built.
     */
    public Builder basemapServiceModule(BasemapServiceModule basemapServiceModule) {
      this.basemapServiceModule = Preconditions.checkNotNull(basemapServiceModule);
      return this;
    }
  }
}
