package com.mobile.basemap.datamodel.subscriptions;

import com.google.gson.annotations.Expose;

/**
 * One line of a subscription plan's feature list; the data model groups them by plan id.
 */
public class SubscriptionPlanFeature {
    @Expose
    private int id;
    @Expose
    private int subscriptionPlanId;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private int order;

    public int getId() {
        return id;
    }

    public int getSubscriptionPlanId() {
        return subscriptionPlanId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }
}
