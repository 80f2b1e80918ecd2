/*
 * Declares the presenter and view sides of the alerts and notifications page. The presenter loads
 * a first list, pages further, reports paging and loading state, and handles selecting or deleting
 * all notifications. The view receives the first list and each later page.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.JournalNotification;
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract;

import java.util.List;

public class AlertsAndNotificationContract
{

    public interface Presenter extends BasemapActivitiesPresenterContract.Presenter
    {

        void loadAlertsAndNotifications();

        void loadNextPageOfItems();

        boolean hasMorePages();

        boolean isLoading();

        BasemapDataModel getDataModel();

        void selectNotification(JournalNotification notification);

        void deleteAllNotifications();

    }

    public interface View extends BasemapActivitiesPresenterContract.View
    {

        /**
         * Both callbacks take a notification list plus a boolean flag that the view receives with
         * each batch.
         */
        void initAlertsAndNotifications(List<JournalNotification> notifications, boolean isLoading);
        void onNextAlertsAndNotificationsLoaded(List<JournalNotification> notifications, boolean isLoading);
        void selectNotification(JournalNotification notification);
    }

}
