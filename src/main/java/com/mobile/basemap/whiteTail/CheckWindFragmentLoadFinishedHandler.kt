/*
 * Called after each successful load, it acts only once both daily and hourly flags are cleared, so
 * the first success does nothing. It then switches to detail mode; values and animation follow
 * only when hourly casts are non-null.
 */
package com.mobile.basemap.whiteTail

import kotlin.jvm.internal.Ref

internal class CheckWindFragmentLoadFinishedHandler(
    private val fragment: CheckWindFragment,
    private val dailyCastLoading: Ref.BooleanRef,
    private val hourlyCastLoading: Ref.BooleanRef
) :
    Function0<Unit> {
    override fun invoke() {
        if (!dailyCastLoading.element && !hourlyCastLoading.element) {
        fragment.mode = CheckWindFragment.FragmentMode.DETAIL
            fragment.hideBusyProgress()
            fragment.showDetailUI()
        fragment.hourlyWindCasts?.let {
            fragment.attachWindCastValues(it)
                fragment.moveAnimation()
            }
        }
    }

}
