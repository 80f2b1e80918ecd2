/*
 * On a failed unfollow request, passes the activity, the follow_unfollow_error string and a long
 * duration to BaseMapToast.makeText, ignoring the throwable itself.
 */
package com.mobile.basemap

import android.widget.Toast
import com.mobile.basemap.utils.BaseMapToast
import io.reactivex.functions.Consumer

internal class UnfollowErrorConsumer(private val listener: UnfollowDialogListener) :
    Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        BaseMapToast.makeText(
            listener.activity,
            R.string.follow_unfollow_error,
            Toast.LENGTH_LONG
        )
    }
}
