package com.mobile.basemap

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

/**
 * A [SimpleTooltip.OnDismissListener] that dismisses a tooltip when called.
 */
object DismissTooltipDefaultListener : SimpleTooltip.OnDismissListener {
    /**
     * One shared stateless instance can serve every tooltip it is attached to.
     */
    override fun onDismiss(tooltip: SimpleTooltip) {
        tooltip.dismiss()
    }
}
