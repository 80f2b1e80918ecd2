/*
 * Pairs a View and a Presenter for viewing one location. The Presenter loads elevation for a
 * latitude/longitude and follows or unfollows a user by id. The View receives weather for an
 * IBasemapObject, the loaded elevation, and follow and unfollow success callbacks.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;

public interface LocationViewingContract {
  interface View extends BaseView<LocationViewingContract.Presenter> {

    public void setWeather(WeatherFullInfo weatherFullInfo, IBasemapObject location);
    void onFollowSuccess();
    /**
     * The parameter is a boxed Integer, not int, so an implementation may receive null.
     */
    void onLocationLoaded(Integer elevation);
    void onUnfollowSuccess();
  }

  interface Presenter extends BasePresenter {
    void loadElevation(double lat, double lng);
    void getNewUserToFollow(long userId);
    void unfollow(long userId);
  }
}
