/*
 * Logs the throwable's message, or "Error" when it is missing, then hides the busy indicator and
 * shows the server-error string as an alert.
 */
package com.mobile.basemap.whiteTail

import com.mobile.basemap.R
import com.mobile.basemap.utils.LogUtil

internal class CheckWindFragmentLoadErrorHandler(private val fragment: CheckWindFragment) :
    Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        LogUtil.d(e?.message?: "Error")
        fragment.hideBusyProgress()
        val message = fragment.getString(R.string.fragment_check_wind_server_error)
        fragment.displayAlert(message)
    }

}
