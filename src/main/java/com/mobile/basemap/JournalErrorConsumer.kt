/*
 * Error handler for a user-profile load that ignores the throwable and passes the
 * cannot_load_user_profile text, at short duration, to BaseMapToast.makeText.
 */
package com.mobile.basemap

import android.widget.Toast

import com.mobile.basemap.utils.BaseMapToast

import io.reactivex.functions.Consumer

class JournalErrorConsumer(private val owner: MainActivityEventListener) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        BaseMapToast.makeText(
            owner.activity.applicationContext,
            owner.activity.getString(R.string.cannot_load_user_profile),
            Toast.LENGTH_SHORT
        )
    }
}
