/*
 * Background loader that produces the subscription plan types, first filling the local store from
 * the server when no plans are stored locally. The constructor injects the data model, and
 * loadInBackground checks the local plans, may fetch and insert remote ones, then loads plans and
 * features before reading the plan types.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.UserSubscriptions;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes;
import com.mobile.basemap.utils.LogUtil;

import java.io.IOException;

import javax.inject.Inject;

public class SubscriptionPlanLoader extends AsyncTaskLoader<SubscriptionPlanTypes> {
    public static final int ID = 6;

    @Inject
    BasemapDataModel mBasemapDataModel;

    /**
     * Injection runs here, so the data model is set before any load starts; the application
     * context must be a BaseMap or the cast throws ClassCastException.
     */
    public SubscriptionPlanLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }

    @Override
    public SubscriptionPlanTypes loadInBackground() {

        //Check if user subscription plans exist locally or not.
        final UserSubscriptions userSubscriptions = mBasemapDataModel.getLocalUserSubscriptionPlans();
        // A null list and an empty list both count as nothing stored; for example, zero local
        // plans triggers the server fetch.
        if (userSubscriptions.subscriptions() == null || userSubscriptions.subscriptions().size() == 0) {
            //It doesn't exist so retrieve it from the server
            try {
                LogUtil.d("UserSubscriptions did not exist locally. Retrieving from server...");
                UserSubscriptions userSubs = mBasemapDataModel.getUserSubscriptions();
                //If we were able to fetch it, insert it into the database
                if (userSubs != null) {
                    LogUtil.d("UserSubscriptions fetched successfully. Inserting...");
                    mBasemapDataModel.insertUserSubscripitonPlans(userSubs);
                }

            } catch (IOException e) {
                // A failed fetch is only printed, and execution continues to the load calls below.
                e.printStackTrace();
            } catch (BasemapError basemapError) {
                basemapError.printStackTrace();
            }

        }

        mBasemapDataModel.loadUserSubscriptionPlans();
        mBasemapDataModel.loadSubscriptionPlanFeatures();
        return mBasemapDataModel.getSubscriptionPlanTypes();
    }
}
