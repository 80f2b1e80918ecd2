/*
 * Pairs a View and a Presenter for choosing an activity and working with map objects. The
 * Presenter keeps a current activity id that callers read and set. It looks activities up by id,
 * updates or upserts server objects, and creates logs. The View receives the activity list and the
 * privacy and activity strings.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.ILogUploadListener;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.datamodel.BasemapActivity;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

import java.util.List;

public interface LayersPresenterContract {
  interface View extends BaseView<LayersPresenterContract.Presenter> {

    void setActivities(List<BasemapActivity> activities);
    void setPrivacy(String string);
    void setActivity(String string);
  }

  interface Presenter extends BasePresenter {

    /**
     * Pass the id from getCurrentActivityId to resolve the currently selected activity.
     */
    BasemapActivity getActivity(int currentActivityId);
    void getActivities();
    void updateServerObject(IServerObject iServerObject);
    void upsertServerObject(IServerObject iServerObject);
    int getCurrentActivityId();
    /**
     * Returns nothing, so the result reaches the caller only through the listener passed in.
     */
    void createLog(IBasemapObject iBasemapObject, ILogUploadListener logUploadListener);
    void setCurrentActivityId(int id);
  }
}
