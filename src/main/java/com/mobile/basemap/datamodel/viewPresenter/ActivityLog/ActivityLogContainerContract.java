/*
 * Declares the view and presenter pair for the screen that hosts activity logs. The presenter
 * loads the elevation at a coordinate and follows, unfollows, blocks or unblocks a user by id, and
 * each finished action has a matching view callback.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

public class ActivityLogContainerContract {

    public interface View extends BaseView<Presenter> {

        void onLocationLoaded(Integer elevation);

        void onUserFollowSuccessfull();

        void onUserUnFollowSuccess();

        void onBlockSuccessful();

        void onUnblockSuccess();
    }

    public interface Presenter extends BasePresenter  {

        void loadElevation(double latitude, double longitude);

        void follow(long userid);

        void unFollow(long userId);

        void blockUser(long userId);

        void unBlockUser(long userId);

        BasemapDataModel getDataModel();
    }
}
