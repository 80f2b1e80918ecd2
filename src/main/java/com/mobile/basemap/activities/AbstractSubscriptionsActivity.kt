/*
 * Base for activities that open the subscription screen and react when it returns.
 * startSubscriptionsActivity launches SubscriptionActivity with request code 0, and
 * onActivityResult matches that code to call the subclass hook and then broadcast
 * ACTION_SUBSCRIPTIONS_CHANGED locally.
 */
package com.mobile.basemap.activities

import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mobile.basemap.baseclass.BaseActivity

abstract class AbstractSubscriptionsActivity : BaseActivity() {

    companion object {
        const val ACTION_SUBSCRIPTIONS_CHANGED = "action_subscriptions_changed"
    }

    // called after the subscriptions screen returns,
    // data and data model need to be refreshed
    abstract fun onSubscriptionPurchased()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked, so the hook and the broadcast run on any return from the
        // subscription screen, including a cancel.
        if (requestCode == 0) {
            onSubscriptionPurchased()

            LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent(ACTION_SUBSCRIPTIONS_CHANGED))
        }
    }
    fun startSubscriptionsActivity() {
        val intent = Intent(applicationContext, SubscriptionActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("has_season_date_info", false)
        intent.putExtras(bundle)
        startActivityForResult(intent, 0)
    }
}
