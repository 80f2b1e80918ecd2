/*
 * A full-screen dialog that counts down to the trial's expiry date and closes from either of two
 * controls. The caller must supply the date through setExpirationDate before show(), because
 * onCreate reads it once to start the ticking countdown, and onStop disposes of that countdown.
 */
package com.mobile.basemap.freetrial

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mobile.basemap.R
import com.mobile.basemap.formatFreeWeekTimeRemaining
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.ui.TopAlignedTextView
import com.mobile.basemap.utils.CountDownTo
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import org.joda.time.DateTime

class FreeWeekTrialDialog(context: Context) : Dialog(context, R.style.vendor_dialog_full_screen) {
    /**
     * Read only in onCreate, so a date set after the dialog has been created has no effect.
     */
    private var expirationDate: Date? = null

    private lateinit var mCountdownTimer: CountDownTo
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_free_week_trial)
        val gotItButton =
            findViewById<TopAlignedTextView>(R.id.fragment_free_week_trial_got_it_label)
        gotItButton.setSafeOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.fragment_free_week_trial_exit).setSafeOnClickListener {
            dismiss()
        }

        // With no date set, the dialog still shows, but its time-remaining label is never filled
        // in.
        if(expirationDate != null) {
            val expDate = DateTime(expirationDate)
            // Uses the same zone-offset shift as the controller's banner countdown, so both
            // display the same remaining time.
            mCountdownTimer = CountDownTo(expDate.zone.convertUTCToLocal(expDate.millis))
            compositeDisposable.add(
                mCountdownTimer.tickTime
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { }
                .subscribe({ originalTime ->
                    findViewById<TextView>(R.id.fragment_free_week_trial_time_remaining).text = originalTime.formatFreeWeekTimeRemaining()
                }) {
                    LogUtil.d("Unable to set countdown time remaining.")
                })
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops label updates once the dialog is no longer visible, so ticks never reach a view
        // that is off screen.
        compositeDisposable.clear()
    }

    fun setExpirationDate(date: Date) {
        expirationDate = date
    }
}
