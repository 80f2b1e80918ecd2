/*
 * Keeps the user's unexpired subscription plans in a list and in an id-keyed map, and ORs their
 * ids into one bit mask so membership checks take a single AND. The constructor fills all three
 * from the given plans, add appends more later, and the getters and checks only read them.
 */
package com.mobile.basemap.datamodel

class UserSubscriptions(userSubscriptionPlans: List<UserSubscriptionPlan>?) {
    private val userSubscriptionPlans: MutableList<UserSubscriptionPlan?>? = ArrayList()
    private val hmPlansById: HashMap<Int, UserSubscriptionPlan?> = HashMap()

    /*
        flags caching overall subscription info
     */
    var flags: Int = 0
        private set

    fun getPlan(id: Int): UserSubscriptionPlan? {
        return hmPlansById[id]
    }

    fun subscriptions(): List<UserSubscriptionPlan?>? {
        return userSubscriptionPlans
    }

    fun add(newPlan: UserSubscriptionPlan) {
        userSubscriptionPlans?.add(newPlan)
        hmPlansById[newPlan.subscriptionPlanId] = newPlan
            flags = flags or newPlan.subscriptionPlanId
    }

    fun isSubscribedForFlag(flag: Int): Boolean {
        // Any shared bit counts: with flags 5 (ids 1 and 4), flag 4 gives true and flag 2 gives
        // false.
        return (flag and flags) > 0
    }

    fun getUserSubscriptionPlanById(subscriptionPlanId: Int?): UserSubscriptionPlan? {
        var userSubscriptionPlan: UserSubscriptionPlan? = null
        if (subscriptionPlanId != null) {
            userSubscriptionPlan = hmPlansById[subscriptionPlanId]
        }
        return userSubscriptionPlan
    }

    fun hasProBundle(): Boolean {
        val subscriptionTypeId = hmPlansById[44]
        return subscriptionTypeId != null
    }

    /**
     * Runs after the fields above are initialised. Inside it the bare name is the constructor
     * parameter and this. is the property. Expired plans are skipped, so they never reach the
     * list, the map or flags.
     */
    init {
        if (userSubscriptionPlans != null) {
            for (userSubscriptionPlan in userSubscriptionPlans) {
                if (!userSubscriptionPlan.isExpired()) {
                    this.userSubscriptionPlans?.add(userSubscriptionPlan)
                    hmPlansById[userSubscriptionPlan.subscriptionPlanId] = userSubscriptionPlan
                    flags = flags or userSubscriptionPlan.subscriptionPlanId
                    //extra flag for plans with duration id 2
                    if (userSubscriptionPlan.subscriptionPlanDurationId == 2) {
                        flags = flags or 8
                    }
                }
            }
        }
    }
}
