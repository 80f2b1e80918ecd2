/*
 * Wraps MainActivity's mBottomSheetBehavior as a KMutableProperty0: get and set go straight to the
 * activity's field on every call, and the remaining property members are delegated to the bound
 * reference.
 */
package com.mobile.basemap

import android.view.View
import com.mobile.basemap.ui.CustomBottomSheetBehavior

import kotlin.reflect.KMutableProperty0

class BottomSheetBehaviorProperty(private val activity: MainActivity) :
        KMutableProperty0<CustomBottomSheetBehavior<View>> by activity::mBottomSheetBehavior {

    override fun get(): CustomBottomSheetBehavior<View> {
        return activity.mBottomSheetBehavior
    }

    override fun set(value: CustomBottomSheetBehavior<View>) {
        activity.mBottomSheetBehavior = value
    }

    override val name: String
        get() = "mBottomSheetBehavior"
}
