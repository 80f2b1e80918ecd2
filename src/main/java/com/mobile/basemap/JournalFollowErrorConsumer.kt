package com.mobile.basemap

import android.widget.Toast
import com.mobile.basemap.utils.BaseMapToast
import io.reactivex.functions.Consumer

class JournalFollowErrorConsumer(private val owner: MainActivityIntentListener) : Consumer<Throwable> {
    /**
     * A failed follow leaves the journal closed; every failure shows the same toast.
     */
    override fun accept(t: Throwable) {
        BaseMapToast.makeText(
            owner.activity.applicationContext,
            R.string.follow_unfollow_error,
            Toast.LENGTH_SHORT
        )
    }
}
