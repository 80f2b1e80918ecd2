package com.mobile.basemap.controllers

import android.animation.ValueAnimator

import com.mobile.basemap.map.MapWrapperLayout

/** Applies each animated height to the map holder. */
class MapHeightUpdateListener(private val mapHolder: MapWrapperLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val params = mapHolder.layoutParams ?: return
        params.height = animation.animatedValue as Int
        mapHolder.layoutParams = params
    }
}
