/*
 * Once following a user succeeds, records the follow in the data model and opens the journal at
 * the given display date ticks.
 */
package com.mobile.basemap

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

class JournalFollowSuccessConsumer constructor(val activity: MainActivity, private val userId: Long, private val displayDateTicks: String): Consumer<ResponseBody> {

    override fun accept(responseBody: ResponseBody?) {
        activity.mDataModel.updateFollowing(userId.toString(), true)
        activity.executeJournalIntentEvent(0, 0, displayDateTicks)
    }
}
