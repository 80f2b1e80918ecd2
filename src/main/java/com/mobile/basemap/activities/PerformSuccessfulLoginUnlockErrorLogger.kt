/*
 * RxJava error consumer that passes LogUtil.d a fixed unlock-failure prefix followed by the
 * throwable's message.
 */
package com.mobile.basemap.activities

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

internal object PerformSuccessfulLoginUnlockErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // The string template renders a null message as the text "null".
        LogUtil.d("Unable to permanently unlock marker: ${t.message}")
    }
}
