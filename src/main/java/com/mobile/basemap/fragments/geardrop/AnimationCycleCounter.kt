/*
 * Called at the end of each animation cycle, it advances a counter that lives in a Ref.IntRef
 * shared with AnimationCycleAnimate.
 */
package com.mobile.basemap.fragments.geardrop

import kotlin.jvm.internal.Ref

/** Used for deciding whether to trigger an additional pulse or stop the animation. */
internal class AnimationCycleCounter(
    private val animationCount: Ref.IntRef,
    private val complete: () -> Unit,
    private val fragment: GearDropStandingsFragment
) : () -> Unit {
    /**
     * Counts finished cycles: calls the completion callback on the third one
     * and starts another cycle while fewer than 3 have run.
     */
    override fun invoke() {
        // Starting from 0, the first two calls start another cycle and the third calls complete
        // without restarting. A count already at 3 or above does neither.
        animationCount.element++
        if (animationCount.element == 3) {
            complete()
        }
        if (animationCount.element < 3) {
            AnimationCycleAnimate(animationCount, complete, fragment)()
        }
    }
}
