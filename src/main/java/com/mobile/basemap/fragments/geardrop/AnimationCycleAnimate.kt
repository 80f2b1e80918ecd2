/*
 * Runs animateToStart and passes it a new AnimationCycleCounter that shares the same counter,
 * completion callback and fragment, so each finished cycle feeds back into the count.
 */
package com.mobile.basemap.fragments.geardrop

import kotlin.jvm.internal.Ref

/** Runs one cycle of the pulse animation. */
internal class AnimationCycleAnimate(
    private val animationCount: Ref.IntRef,
    private val complete: () -> Unit,
    private val fragment: GearDropStandingsFragment
): () -> Unit {
    /** Animates back to the start, then counts the finished cycle. */
    override operator fun invoke() {
        fragment.animateToStart(
            AnimationCycleCounter(
                animationCount,
                complete,
                fragment
            )
        )
    }
}
