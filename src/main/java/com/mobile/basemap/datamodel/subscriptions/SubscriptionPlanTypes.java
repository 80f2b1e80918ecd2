/*
 * Indexes every duration of a list of plans into a map keyed "<planId>_<durationId>". getPlan then
 * finds a duration by that key and gives null when it is absent. The constructor fills the map
 * when the list is non-null, and getPlans fills it again whenever the map is still empty. getPlan
 * never triggers a fill by itself.
 */
package com.mobile.basemap.datamodel.subscriptions;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionPlanTypes {

    @Expose
    private List<SubscriptionPlan> allPossiblePlans = new ArrayList<>();

    @Expose
    private HashMap<String,SubscriptionPlanDuration> hmPlansById = new HashMap<>();

    /**
     * The list is kept by reference. With a null list the map stays empty and getPlans returns
     * null.
     */
    public SubscriptionPlanTypes(List<SubscriptionPlan> plans) {
        allPossiblePlans = plans;
        if (plans != null)
            load();
    }

    public SubscriptionPlanDuration getPlan(String planCode) {
        return hmPlansById.get(planCode);
    }

    // keys are "<planId>_<durationId>"; plan 44 is filed under plan 4
    private void load() {
        for (SubscriptionPlan plan: allPossiblePlans) {
            // Each plan's duration list must be non-null here. Plan 44 with duration id "7" is
            // stored under "4_7", so it shares keys with plan 4 and the later entry wins on a
            // clash.
            for(SubscriptionPlanDuration d: plan.getSubscriptionPlanDuration()){
                if(plan.getId() == 44){
                    hmPlansById.put("4_"+d.getId(),d);
                }else{
                    hmPlansById.put(plan.getId()+"_"+d.getId(),d);
                }
            }
        }
    }

    public List<SubscriptionPlan> getPlans(){
        // The map is also empty when the plans have no durations; load then just runs again on
        // each call.
        if(hmPlansById.size() == 0 && allPossiblePlans != null){
            load();
        }
        return allPossiblePlans;
    }

}
