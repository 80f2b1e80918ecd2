/*
 * Pairs a presenter that also hands out its BasemapDataModel with a view that adds nothing to the
 * activities view contract.
 */
package com.mobile.basemap.datamodel.viewPresenter.objectDetails;

import com.mobile.basemap.datamodel.BasemapDataModel;

public interface ObjectDetailPresenterContract {

    interface Presenter extends BasemapActivitiesPresenterContract.Presenter {

        BasemapDataModel getDataModel();
    }

    interface View extends BasemapActivitiesPresenterContract.View {

    }
}
