/*
 * Tracks which subscription plans the user holds, turns them into limits and feature switches, and
 * handles Play Billing purchases. On construction it loads the plan catalog from a raw JSON
 * resource and, in the background, from the listener, and fills a map from plan id to plan. It
 * also builds a BillingClient whose update listener acknowledges new purchases. syncSubscriptions
 * connects, queries existing subscriptions, acknowledges them and reports them to the listener.
 * setUserSubscriptions looks each held plan up in the catalog map to derive the cache and object
 * limits, the KML rights and the highest plan id that the check methods read.
 */
package com.mobile.basemap.datamodel.subscriptions

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.gson.reflect.TypeToken
import com.mobile.basemap.R
import com.mobile.basemap.api.JSONUtils
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.UserSubscriptions
import com.mobile.basemap.utils.LogUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscriptionPlanController(context: Context, internal val listener: ISubscriptionsListener) {
    private var userSubscriptions: UserSubscriptions? = null
    /**
     * Highest id among the held, unexpired plans found in the catalog, or -1 when none match.
     */
    var subscriptionId = -1
        private set
    /**
     * A limit of 0 means unlimited in canCreateNewObjects. A value of -1, left when no plan
     * matches, blocks all creation.
     */
    private var mObjectLimit: Int = 0
    private var mCanExportKml: Boolean = false
    private var mCanImportKml: Boolean = false
    var cacheLimit: Int = 0
        private set
    var subscriptionPlanTypes: SubscriptionPlanTypes? = null
        private set
    /**
     * Maps plan id to plan, filled from both the raw resource and the server copy.
     * setUserSubscriptions resolves held plans through it.
     */
    private val hmSubscriptionPlans = HashMap<Int, SubscriptionPlan>()

    internal val mBillingClient: BillingClient

    interface ISubscriptionsListener {
        fun onActiveSubscriptionsReturned(subscriptions: MutableList<Purchase>?)
        fun loadSubscriptionTypesFromServer(): SubscriptionPlanTypes?
    }

    init {
        loadSubscriptionPlanTypes(context)

        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    purchases?.let {
                        // Purchases delivered to this listener are acknowledged right away.
                        processPurchases(it.toList())
                    }
                    LogUtil.d("billingResult message: ${billingResult.debugMessage}, Purchases updated: ${purchases?.joinToString()}")

                }
                .build()
    }

    fun syncSubscriptions(context: Context) {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // queryPurchasesAsync is a suspend call, so it runs in a coroutine on the IO
                // dispatcher, and the listener is called from that background thread.
                GlobalScope.launch(Dispatchers.IO) {

                    mBillingClient.queryPurchasesAsync("subs") { _, purchasesList ->

                    // The listener is not called when the account has no subscriptions.
                    if (purchasesList.isNotEmpty()) {
                        LogUtil.d("Billing. ${purchasesList.size}  existing subscriptions for phone account")
                        processPurchases(purchasesList)
                        listener.onActiveSubscriptionsReturned(purchasesList.toMutableList())
                    } else {
                        LogUtil.d("Billing. purchasesResult.getPurchasesList() is empty. No purchases have been made")
                    }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                LogUtil.e("onBillingServiceDisconnected")
            }
        })
    }


    fun processPurchases(purchaseList: List<Purchase>) {
        for (purchase in purchaseList) {
            // Only unacknowledged purchases are sent. The result is logged and not retried.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                    val responseCode = it.responseCode
                    val debugMessage = it.debugMessage
                    LogUtil.d("acknowledgePurchase: $responseCode $debugMessage")

                }
            }
        }
    }

    fun getUserSubscriptions(): UserSubscriptions? {
        return userSubscriptions
    }

    fun setUserSubscriptions(userSubscriptions: UserSubscriptions) {
        // Everything is reset first so that the limits come only from the plans passed in this
        // call. A -1 limit makes canCreateCache and canCreateNewObjects return false until a
        // matching plan sets it.
        cacheLimit = -1
        mObjectLimit = -1
        mCanImportKml = false
        mCanExportKml = false
        subscriptionId = -1
        this.userSubscriptions = userSubscriptions

        // subscriptions() must not return null here, or the !! throws.
        val subscriptions = userSubscriptions.subscriptions()!!.filterNotNull()
        for (userSubscriptionPlan in subscriptions) {
            val subscriptionPlan = hmSubscriptionPlans[userSubscriptionPlan.subscriptionPlanId]
            // Plans missing from the catalog or expired add nothing.
            if (subscriptionPlan != null && !userSubscriptionPlan.isExpired) {
                if (subscriptionPlan.id > subscriptionId) {
                    subscriptionId = subscriptionPlan.id
                }

                // A plan limit of 0 means unlimited and stays once taken, because the max step
                // below is skipped while the limit is 0. Example: held plans with limits 5, 0 and
                // 20 move the limit from -1 to 5, then to 0, then leave it at 0.
                if (subscriptionPlan.cacheLimit == 0) {
                    cacheLimit = subscriptionPlan.cacheLimit
                }
                if (cacheLimit != 0) {
                    cacheLimit = if (cacheLimit < subscriptionPlan.cacheLimit) subscriptionPlan.cacheLimit else cacheLimit
                }

                // The object limit follows the same rule as the cache limit.
                if (subscriptionPlan.objectLimit == 0) {
                    mObjectLimit = subscriptionPlan.objectLimit
                }
                if (mObjectLimit != 0) {
                    mObjectLimit = if (mObjectLimit < subscriptionPlan.objectLimit) subscriptionPlan.objectLimit else mObjectLimit
                }

                mCanImportKml = !mCanImportKml && subscriptionPlan.importKml
                mCanExportKml = !mCanExportKml && subscriptionPlan.exportKml
            }
        }
    }

    fun canCreateCache(localCacheCount: Int): Boolean {
        // Creation is allowed while the count is below the limit, and 0 means unlimited. With a
        // limit of 10, a count of 9 passes and a count of 10 fails.
        return cacheLimit == 0 || cacheLimit > localCacheCount
    }

    fun isCacheLimitExceeded(localCacheCount: Int): Boolean {
        // The limit counts as exceeded only when the count is strictly above it. A count equal to
        // the limit is not exceeded, although canCreateCache already refuses a new cache at that
        // count.
        return cacheLimit != 0 && localCacheCount > cacheLimit
    }

    fun canCreateNewObjects(localObjectCount: Int): Boolean {
        return mObjectLimit == 0 || mObjectLimit > localObjectCount
    }

    fun canExportKml(): Boolean {
        return mCanExportKml
    }

    fun canImportKml(): Boolean {
        return mCanImportKml
    }

    fun isUpgradable(): Boolean {
        // Returns false only when the plan id is above 2 and the user holds flag 22.
        return !(subscriptionId > 2 && userSubscriptions!!.isSubscribedForFlag(22))
    }

    fun hasPro(): Boolean {
        // hasPro is the inverse of isUpgradable.
        return !isUpgradable()
    }

    fun hasGlobalRescue(): Boolean? {
        // These flag checks return null until setUserSubscriptions has run.
        return userSubscriptions?.isSubscribedForFlag(32)
    }

    fun hasHuntResearch(): Boolean? {
        return userSubscriptions?.isSubscribedForFlag(8)
    }

    fun hasFreeTrial(): Boolean? {
        return userSubscriptions?.isSubscribedForFlag(16)
    }

    fun hasProSubscription(): Boolean? {
        return userSubscriptions?.isSubscribedForFlag(4)
    }


    private fun loadSubscriptionPlanTypes(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            // This runs on the IO dispatcher alongside the resource parsing below, so either
            // source may set subscriptionPlanTypes last. A null server result leaves it unchanged,
            // and both sources add their plans to the map.
            val planTypesFromServer = listener.loadSubscriptionTypesFromServer()
            if (planTypesFromServer != null) {
                subscriptionPlanTypes = planTypesFromServer
            }
            subscriptionPlanTypes?.plans?.forEach {
                hmSubscriptionPlans[it.id] = it
            }
        }


        // The bundled resource is read line by line into one string. On an IOException the stack
        // trace is printed and the text read so far is still parsed.
        val inputStream = context.resources.openRawResource(R.raw.subscription_types)

        val reader = BufferedReader(InputStreamReader(inputStream))

        val sb = StringBuilder()
        var line: String?
        try {
            line = reader.readLine()
            while (line != null) {
                sb.append(line).append('\n')
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val json = sb.toString()
        val type = object : TypeToken<MutableList<SubscriptionPlan>>() {}.type
        // The resource holds a bare JSON array of plans, which is wrapped here in
        // SubscriptionPlanTypes.
        subscriptionPlanTypes = SubscriptionPlanTypes(JSONUtils.GSON.fromJson(json, type))

        subscriptionPlanTypes?.plans?.forEach {
            hmSubscriptionPlans[it.id] = it
        }

    }

    companion object {

        const val ACTION_SUBSCRIPTION_STATUS_CHANGED = "action_subscription_status_changed"

        @JvmStatic
        fun hasPro(userSubscriptions: Array<UserSubscriptionPlan>?): Boolean {
            if (userSubscriptions != null) {
                for (userSubscriptionPlan in userSubscriptions) {
                    if (!userSubscriptionPlan.isExpired && userSubscriptionPlan.subscriptionPlanId == 4) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun getSubscriptionStatusText(context: Context, subscriptionID: Int): String {
            var sStatus = ""
            // Any other id, including -1, falls back to the basic user text.
            when (subscriptionID) {
                4 -> sStatus = context.getString(R.string.pro_user)
                8 -> sStatus = context.getString(R.string.hunt_research_user)
                2 -> sStatus = context.getString(R.string.trial_user)
                else -> sStatus = context.getString(R.string.basic_user)
            }
            return sStatus
        }
    }
}
