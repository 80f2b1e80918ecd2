/*
 * On a confirmed unfollow with a current Basemap user, it sends the request on the IO scheduler
 * and delivers the outcome on the main thread to the success and error consumers, which read
 * activity and success from here; otherwise nothing happens.
 */
package com.mobile.basemap

import com.mobile.basemap.dialogs.BaseMapUnfollowDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UnfollowDialogListener(
    val activity: MainActivity,
    val success: () -> Unit
) : BaseMapUnfollowDialog.Listener {

    override fun onConfirmationUnfollow() {
        activity.mBaseMapUser?.let {
            activity.mDataModel.unfollowUnparsed(it.remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    UnfollowSuccessConsumer(this),
                    UnfollowErrorConsumer(this)
                )
        }
    }

    override fun onConfirmationDoNotUnfollow() {
        // Do nothing.
    }
}
