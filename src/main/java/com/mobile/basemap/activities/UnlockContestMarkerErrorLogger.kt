/*
 * RxJava error consumer that passes only the throwable's message, which may be null, to LogUtil.d.
 */
package com.mobile.basemap.activities

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

internal object UnlockContestMarkerErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogUtil.d(t.message)
    }
}
